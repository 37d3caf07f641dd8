/*
 * Shows the details of one GPS work order and lets the user submit it as finished, view its photos
 * or call its owner. onCreate reads the order from intent extras, binds the views, then posts
 * billid to the server and repaints every field from the reply. mItem is shared by all steps: it
 * is first parsed from the intent JSON, then replaced by the server copy, and the click handlers
 * read whichever copy is current. Finishing opens GPSSubmitActivity02 with request code 201, and a
 * RESULT_OK from it closes this screen with RESULT_OK as well.
 */
package com.example.auto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.qike.ImgView;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 待进场/在施 => GPS详情02
 *
 */

public class GPSInfoActivity02 extends Base implements View.OnClickListener{

	/**
	 * code, billid and json come from the launching intent and are forwarded unchanged to the
	 * submit screen.
	 */
	private String json, code, billid, time;
	private TextView mTxtType,			// 订单类型（安装，维修，拆装）
					 mTxtTypetime,		// 预约时间
					 mTxtGPSType,		// GPS类型
					 mTxtCarnum,		// 车牌号
					 mTxtCarType,		// 车型
					 mTxtCarStyle,		// 型号
					 mTxtCartis,		// 车辆识别码（车架号）
					 mTxtCarYrar,		// 车年
					 mTxtCarPay,		// 车费用
					 mTxtPayTime,		// 付款时间
					 mTxtOCar,			// 定单车主
					 mTxtOPhone,		// 定单车主电话
					 mTxtCity,			// 城市
					 mTxtAddr,			// 安装位置
					 mTxtMemo,			// 备注
					 mTxtFk,			// 返款
					 mTxtGetcared;		// 安装完成按钮
	private WaitTakeInActivity.GPSItem mItem;
	
	
	@Override
	protected int $getLayout() {
		return R.layout.gps_info02;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because load posts billid, and the views must be bound before
		// the async reply reaches paint.
		initData();
		initView();
		load();
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String URL = Pref.url(GPSInfoActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Bill/sigpsbill");
		RequestParams params = new RequestParams();
		params.put("billid", billid);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// The dialog is also kept in mDlg, a field inherited from Base.
		mDlg = dlg;
		client.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				dlg.dismiss();
				// The reply bytes are decoded with the platform default charset and passed through
				// Parser.parse before fastjson maps them onto GPSItem.
				String json = Parser.parse(new String(result));
				mItem = JSON.parseObject(json, WaitTakeInActivity.GPSItem.class);
				paint();
			}
		});
	}
	
	private void paint() {
		mTxtType.setText(mItem.opt);
		mTxtTypetime.setText(mItem.ytime);
		// The label colour is chosen by order type: "安装" is green, "维修" is orange, and any other
		// value, including null, is red.
		if ("安装".equals(mItem.opt)) {
			mTxtType.setTextColor(0xff319c1f);
		} else if ("维修".equals(mItem.opt)) {
			mTxtType.setTextColor(0xffff9844);
		} else {
			mTxtType.setTextColor(0xffff0000);
		}
		mTxtGPSType.setText(mItem.flag);
		mTxtCarnum.setText(mItem.carnum);
		mTxtCarType.setText(mItem.cartyp);
		mTxtCarStyle.setText(mItem.carstyle);
		mTxtCartis.setText(mItem.cartsi);
		mTxtCarYrar.setText(mItem.year);
		mTxtCarPay.setText(mItem.carpay);
		mTxtPayTime.setText(mItem.cartime);
		mTxtOCar.setText(mItem.ocar);
		mTxtOPhone.setText(mItem.ophone);
		mTxtCity.setText(mItem.city);
		mTxtAddr.setText(mItem.addr);
		mTxtMemo.setText(mItem.memo);
		mTxtFk.setText(mItem.fk);
	}
	
	private void initView() {
		mTxtGetcared = (TextView) findViewById(R.id.gps_info02_Txt_getcated);
		mTxtGetcared.setOnClickListener(this);
		mTxtType = (TextView) findViewById(R.id.Txt_Type);
		mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
		mTxtGPSType = (TextView) findViewById(R.id.Txt_GPS_Type);
		mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
		mTxtCarType = (TextView) findViewById(R.id.Txt_CarType);
		mTxtCarStyle = (TextView) findViewById(R.id.Txt_CarStyle);
		mTxtCartis = (TextView) findViewById(R.id.Txt_CarCartsi);
		mTxtCarYrar = (TextView) findViewById(R.id.Txt_CarTear);
		mTxtCarPay = (TextView) findViewById(R.id.Txt_CarPay);
		mTxtPayTime = (TextView) findViewById(R.id.Txt_payTime);
		mTxtOCar = (TextView) findViewById(R.id.Txt_Ocar);
		mTxtOPhone = (TextView) findViewById(R.id.Txt_OPhone);
		mTxtOPhone.setOnClickListener(this);
		// ORing in the underline flag keeps the paint flags already set on the phone label.
		mTxtOPhone.setPaintFlags(mTxtOPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mTxtCity = (TextView) findViewById(R.id.Txt_City);
		mTxtAddr = (TextView) findViewById(R.id.Txt_Addr);
		mTxtMemo = (TextView) findViewById(R.id.Txt_Memo);
		mTxtFk = (TextView) findViewById(R.id.Txt_fk);
	}
	
	private void initData() {
		Intent mIntent = this.getIntent();
		code = mIntent.getStringExtra("code");
		billid = mIntent.getStringExtra("billid");
		json = mIntent.getStringExtra("json");
		mItem = JSON.parseObject(json, WaitTakeInActivity.GPSItem.class);
		// time is taken from the intent JSON, so the server reply never changes the appointment
		// time sent to the submit screen.
		time = mItem.ytime;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 安装完成
		case R.id.gps_info02_Txt_getcated:
			Intent intent = new Intent(this, GPSSubmitActivity02.class);
			intent.putExtra("billid", billid);
			intent.putExtra("code", code);
			intent.putExtra("time", time);
			intent.putExtra("json", json);
			// Request code 201 is the one onActivityResult checks to close this screen after a
			// successful submit.
			startActivityForResult(intent, 201);
			break;
		case R.id.gps_info02_Txt_weixiu:
			
			// An empty image string shows the "no photo uploaded" toast instead of opening the
			// viewer.
			if (mItem.imga.length() > 0) {
				ImgView viewer = new ImgView(this, mItem.imga, "1");
				viewer.viewimg();
			}else{
				toast("未上传照片");
			}
			break;
		case R.id.gps_info02_Txt_anzhuang:
		
			if (mItem.imgb.length() > 0) {
				ImgView viewer = new ImgView(this, mItem.imgb, "1");
				viewer.viewimg();
			}else{
				toast("未上传照片");
			}
			
			
			break;
		case R.id.Txt_OPhone:
			Intent i = new Intent(Intent.ACTION_CALL);
			i.setData(Uri.parse("tel:"+mItem.ophone));
			// The call intent is only started when canCall returns true; otherwise the tap does
			// nothing.
			if (canCall()) {
				startActivity(i);
			}
			break;
		}			
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, or any other request code, leaves this screen open.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 201:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void back(View v) {
		// Every exit path, including the back button below, reports RESULT_OK whether or not the
		// order was submitted.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected String $getTitle() {
		// The title is read straight from the "code" extra, so a missing extra shows the text
		// "null" after the label.
		return "订单编号："+getIntent().getStringExtra("code");
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	
}
