/*
 * Shows one order's details, fetched by bill id, and leads on to the amount-entry screen. onCreate
 * reads the "code" and "billid" extras, binds the views, then posts billid to the sigbill service.
 * On success the reply is run through Parser, mapped into mItem and drawn by paint. Taps on the
 * two phone numbers dial, taps on the photo views open an ImgView, and the getcared view starts
 * GetCarSubmitActivity02 with request code 201. When that returns RESULT_OK, and on every back
 * action, this screen also finishes with RESULT_OK.
 */
package com.example.auto.ui;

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
 * 订单详情，可进入填写金额界面
 */
public class GetCarInfoActivity02 extends Base implements View.OnClickListener {
	/**
	 * Stays null until the sigbill reply has been parsed; onClick relies on that to ignore phone
	 * and photo taps before then.
	 */
	private WaitDoingActivity.Item mItem;
	private TextView mTxtGetcared, mTxtType, mTxtTypetime, mTxtTime, mTxtFlag,
			mTxtCarnum, mTxtCartype, mTxtTregion, mTxtTaddr, mTxtSregion,
			mTxtSaddr, mTxtOcar, mTxtOphone, mTxtPcar, mTxtPphone, mTxtMemo,
			mTxtOil, mTxtKm;
	private TextView img_waiguan1, img_neishi1, img_oilkm1;
	/**
	 * Both come from the launching Intent in initData and are passed on unchanged to
	 * GetCarSubmitActivity02.
	 */
	private String billid, code;

	@Override
	protected String $getTitle() {
		return "订单编号：" + getIntent().getStringExtra("code");
	}

	@Override
	protected int $getLayout() {
		return R.layout.getcar_info02;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before load, because load sends billid; initView must run before
		// load's callback reaches paint, which writes to the bound views.
		initData();
		initView();
		load();
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(GetCarInfoActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Bill/sigbill");
		RequestParams params = new RequestParams();
		params.put("billid", billid);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// The dialog is kept in the inherited mDlg field as well as in the final local that each
		// callback dismisses first.
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				// The body is decoded with the platform default charset and unwrapped by Parser
				// before fastjson maps it onto the Item fields.
				String json = Parser.parse(new String(responseBody));
				mItem = JSON.parseObject(json, WaitDoingActivity.Item.class);
				paint();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	private void initView() {
		mTxtGetcared = (TextView) findViewById(R.id.getcar_Txt_getcated);
		// Only this view gets its listener here; the two phone views get theirs in paint, once
		// data has arrived.
		mTxtGetcared.setOnClickListener(this);
		mTxtType = (TextView) findViewById(R.id.Txt_Type);
		mTxtTypetime = (TextView) findViewById(R.id.Txt_TypeTime);
		img_waiguan1 = (TextView) findViewById(R.id.img_waiguan1);
		img_neishi1 = (TextView) findViewById(R.id.img_neishi1);
		img_oilkm1 = (TextView) findViewById(R.id.img_oilkm1);
		mTxtTime = (TextView) findViewById(R.id.Txt_Time);
		mTxtFlag = (TextView) findViewById(R.id.Txt_Flag);
		mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
		mTxtCartype = (TextView) findViewById(R.id.Txt_CarType);
		mTxtTregion = (TextView) findViewById(R.id.Txt_Tregion);
		mTxtTaddr = (TextView) findViewById(R.id.Txt_Taddr);
		mTxtSregion = (TextView) findViewById(R.id.Txt_Sregion);
		mTxtSaddr = (TextView) findViewById(R.id.Txt_Saddr);
		mTxtOcar = (TextView) findViewById(R.id.Txt_Ocar);
		mTxtOphone = (TextView) findViewById(R.id.Txt_OPhone);
		mTxtPcar = (TextView) findViewById(R.id.Txt_Pcar);
		mTxtPphone = (TextView) findViewById(R.id.Txt_PPhone);
		mTxtMemo = (TextView) findViewById(R.id.Txt_Memo);
		mTxtOil = (TextView) findViewById(R.id.Txt_Oil);
		mTxtKm = (TextView) findViewById(R.id.Txt_Km);
	}

	private void paint() {
		mTxtType.setText(mItem.type);
		// The type text decides the label and colour. "还车服务" shows "还车时间", uses 0xFF319c1f and
		// reveals the three second-photo views. Any other value, null included, shows "取车时间" with
		// 0xFFff9844.
		if ("还车服务".equals(mItem.type)) {
			mTxtTypetime.setText("还车时间");
			mTxtType.setTextColor(0xFF319c1f);
			// Only this branch changes these views' visibility; the else branch leaves them as
			// they are.
			img_waiguan1.setVisibility(View.VISIBLE);
			img_neishi1.setVisibility(View.VISIBLE);
			img_oilkm1.setVisibility(View.VISIBLE);
		} else {
			mTxtTypetime.setText("取车时间");
			mTxtType.setTextColor(0xFFff9844);
		}
		mTxtTime.setText(mItem.qtime);
		mTxtFlag.setText(mItem.flag);
		mTxtCarnum.setText(mItem.carnum);
		mTxtCartype.setText(mItem.cartyp);
		mTxtTregion.setText(mItem.tregion);
		mTxtTaddr.setText(mItem.taddr);
		mTxtSregion.setText(mItem.sregion);
		mTxtSaddr.setText(mItem.saddr);
		mTxtOcar.setText(mItem.ocar);
		mTxtOphone.setText(mItem.ophone);
		mTxtOphone.setOnClickListener(this);
		// OR-ing the flag keeps the paint flags already set and adds the underline.
		mTxtOphone.setPaintFlags(mTxtOphone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);// 下划线
		mTxtPcar.setText(mItem.pcar);
		mTxtPphone.setText(mItem.pphone);
		mTxtPphone.setOnClickListener(this);
		mTxtPphone.setPaintFlags(mTxtPphone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mTxtMemo.setText(mItem.memo);
		mTxtOil.setText(mItem.oil);
		mTxtKm.setText(mItem.km);
	}

	private void initData() {
		Intent mIntent = getIntent();
		code = mIntent.getStringExtra("code");
		billid = mIntent.getStringExtra("billid");
	}

	@Override
	public void onClick(View v) {
		// 订单未加载成功时没有电话和照片可看
		if (mItem == null && v.getId() != R.id.getcar_Txt_getcated) {
			return;
		}
		switch (v.getId()) {
		case R.id.getcar_Txt_getcated:
			// 进入填写金额界面
			{
				Intent intent = new Intent(this, GetCarSubmitActivity02.class);
				intent.putExtra("billid", billid);
				intent.putExtra("code", code);
				// Request code 201 is the one onActivityResult matches to close this screen.
				startActivityForResult(intent, 201);
			}
			break;
		case R.id.Txt_OPhone:
		// 拨号
		{
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mItem.ophone));
			// startActivity runs only when canCall() returns true; otherwise the tap does nothing.
			if (canCall()) {
				startActivity(intent);
			}
		}
			break;
		case R.id.Txt_PPhone:
			// 拨号
		{
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mItem.pphone));
			if (canCall()) {
				startActivity(intent);
			}
		}
			break;

		case R.id.img_waiguan:
			// 图片地址以 @ 分隔，按序号取对应图片
			if (mItem.imga.split("@")[0].length() > 0) {
				new ImgView(this, mItem.imga.split("@")[0], "1").viewimg();
			} else {
				toast("未上传照片");
			}
			break;
		case R.id.img_waiguan1:
			// The length check guards index 1, because String.split drops trailing empty strings.
			// Both "a.jpg" and "a.jpg@" give one element, so this view toasts "未上传照片" instead of
			// throwing. "@b.jpg" gives ["", "b.jpg"], so the first view toasts and this one opens
			// b.jpg.
			if (mItem.imga.split("@").length > 1 && mItem.imga.split("@")[1].length() > 0) {
				new ImgView(this, mItem.imga.split("@")[1], "1").viewimg();
			} else {
				toast("未上传照片");
			}
			break;
		case R.id.img_neishi:
			if (mItem.imgb.split("@")[0].length() > 0) {
				new ImgView(this, mItem.imgb.split("@")[0], "1").viewimg();
			} else {
				toast("未上传照片");
			}
			break;
		case R.id.img_neishi1:
			if (mItem.imgb.split("@").length > 1 && mItem.imgb.split("@")[1].length() > 0) {
				new ImgView(this, mItem.imgb.split("@")[1], "1").viewimg();
			} else {
				toast("未上传照片");
			}
			break;
		case R.id.img_oilkm:
			if (mItem.imgc.split("@")[0].length() > 0) {
				new ImgView(this, mItem.imgc.split("@")[0], "1").viewimg();
			} else {
				toast("未上传照片");
			}
			break;
		case R.id.img_oilkm1:
			if (mItem.imgc.split("@").length > 1 && mItem.imgc.split("@")[1].length() > 0) {
				new ImgView(this, mItem.imgc.split("@")[1], "1").viewimg();
			} else {
				toast("未上传照片");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GetCarSubmitActivity02 sets RESULT_OK both on a successful submit and on every back
		// action, so returning from it by any of those paths closes this screen too.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 201:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void back(View v) {
		// Back reports RESULT_OK to the caller even though nothing was submitted from this screen.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

}
