/*
 * Shows an order that has already been accepted, from a JSON extra parsed as
 * WaitDoingActivity.Item, with the state and picked-up panels shown and the accept/reject selector
 * hidden. Tapping picked-up does two things at once: changeTime posts the pickup to the server in
 * the background, and GetCarSubmitActivity opens right away with billid, code and the raw JSON.
 * When that activity returns RESULT_OK under request code 201, this one also sets RESULT_OK and
 * finishes. The phone numbers dial through ACTION_CALL, gated by canCall().
 */
package com.example.auto.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.example.auto.util.Response;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 待办细节activity
 * 
 */
public class GetCarInfoActivity01 extends Base implements OnClickListener {
	private WaitDoingActivity.Item mItem;

	private String code, billid;// 订单编号,单号id
	/**
	 * Kept unparsed so it can be forwarded unchanged to GetCarSubmitActivity.
	 */
	private String json;// 列表时的json数据

	private TextView mTxtFlag,mTxtTypetime;// 标签
	private TextView mTxtType;// 类型:还车服务,代驾
	private TextView mTxtTime;// 取车时间(20:00)
	private TextView mTxtCarnum;// 车牌号
	private TextView mTxtCartype;// 车类型

	private TextView mTxtTregion;// 目的地地址描述
	private TextView mTxtTaddr;// 目的地地址

	private TextView mTxtSregion;// 始发地地址描述
	private TextView mTxtSaddr;// 始发地地址

	private TextView mTxtOcar;// 原车主名称
	private TextView mTxtOphone;// 原车主电话

	private TextView mTxtPcar;// 现车主名称
	private TextView mTxtPphone;// 现车主电话

	private TextView mTxtMemo;// 备注

	private LinearLayout mLLDownSelect;// 接拒单选择器
	private LinearLayout mLLState;// 接单后才有

	private LinearLayout mLLGetcared;// 取车按钮
	private TextView mTxtGetcared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initView because initView dereferences mItem.
		initData();
		initView();
	}

	private void initView() {
		mTxtGetcared = (TextView) findViewById(R.id.getcar_Txt_getcated);
		mTxtGetcared.setOnClickListener(this);
		
		//类型:还车服务,代驾
		mTxtType = (TextView) findViewById(R.id.Txt_Type);
		mTxtType.setText(mItem.type);
		//取车时间
		mTxtTypetime = (TextView) findViewById(R.id.Txt_TypeTime);
		// Null or any other type takes the else branch and the pickup-time label.
		if("还车服务".equals(mItem.type)){
			mTxtTypetime.setText("还车时间");
			mTxtType.setTextColor(0xff319c1f);
		}else{
			mTxtTypetime.setText("取车时间");
			mTxtType.setTextColor(0xffff9844);
		}
		
		// 取车时间
		mTxtTime = (TextView) findViewById(R.id.Txt_Time);
		mTxtTime.setText(mItem.qtime);
		
		// 标签
		mTxtFlag = (TextView) findViewById(R.id.Txt_Flag);
		mTxtFlag.setText(mItem.flag);
		
		// 车牌号
		mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
		mTxtCarnum.setText(mItem.carnum);
		
		// 车类型
		mTxtCartype = (TextView) findViewById(R.id.Txt_CarType);
		mTxtCartype.setText(mItem.cartyp);
		
		// 目的地地址描述
		mTxtTregion = (TextView) findViewById(R.id.Txt_Tregion);
		mTxtTregion.setText(mItem.tregion);
		
		// 目的地地址
		mTxtTaddr = (TextView) findViewById(R.id.Txt_Taddr);
		mTxtTaddr.setText(mItem.taddr);
		
		// 始发地地址描述
		mTxtSregion = (TextView) findViewById(R.id.Txt_Sregion);
		mTxtSregion.setText(mItem.sregion);
		
		// 始发地地址
		mTxtSaddr = (TextView) findViewById(R.id.Txt_Saddr);
		mTxtSaddr.setText(mItem.saddr);
		
		// 原车主名称
		mTxtOcar = (TextView) findViewById(R.id.Txt_Ocar);
		mTxtOcar.setText(mItem.ocar);
		
		// 原车主电话
		mTxtOphone = (TextView) findViewById(R.id.Txt_OPhone);
		mTxtOphone.setOnClickListener(this);
		mTxtOphone.setPaintFlags(mTxtOphone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mTxtOphone.setText(mItem.ophone);
		
		// 现车主名称
		mTxtPcar = (TextView) findViewById(R.id.Txt_Pcar);
		mTxtPcar.setText(mItem.pcar);
		
		// 现车主电话
		mTxtPphone = (TextView) findViewById(R.id.Txt_PPhone);
		mTxtPphone.setOnClickListener(this);//点击拨打电话
		mTxtPphone.setPaintFlags(mTxtPphone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);//下划线
		mTxtPphone.setText(mItem.pphone);
		
		// 备注
		mTxtMemo = (TextView) findViewById(R.id.Txt_Memo);
		mTxtMemo.setText(mItem.memo);
		
		//接拒单选择器
		mLLState = (LinearLayout) findViewById(R.id.getcar_LL_State);
		// Visibility is fixed here because an accepted order never shows the accept/reject
		// selector.
		mLLState.setVisibility(View.VISIBLE);
		mLLDownSelect = (LinearLayout) findViewById(R.id.getcar_LL_DownSelect);
		mLLDownSelect.setVisibility(View.GONE);
		
		mLLGetcared = (LinearLayout) findViewById(R.id.getcar_LL_getcated);
		mLLGetcared.setVisibility(View.VISIBLE);
	}

	private void initData() {
		Intent mIntent = getIntent();
		code = mIntent.getStringExtra("code");
		billid = mIntent.getStringExtra("billid");
		json = mIntent.getStringExtra("json");
		mItem = JSON.parseObject(json, WaitDoingActivity.Item.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Txt_OPhone:
			// 点击原车主电话打电话
			Intent Ointent = new Intent(Intent.ACTION_CALL);
			Ointent.setData(Uri.parse("tel:" + mItem.ophone));
			if (canCall()) {
				startActivity(Ointent);
			}
			break;
		case R.id.Txt_PPhone:
			// 点击现车主电话打电话
			Intent Pintent = new Intent(Intent.ACTION_CALL);
			Pintent.setData(Uri.parse("tel:" +  mItem.pphone));
			if (canCall()) {
				startActivity(Pintent);
			}
			break;
		case R.id.getcar_Txt_getcated:
			//已取车
			changeTime();
			Intent intent = new Intent(this, GetCarSubmitActivity.class);
			intent.putExtra("billid", billid);
			intent.putExtra("code", code);
			intent.putExtra("json", json);
			// Request code 201 is the one onActivityResult reacts to.
			startActivityForResult(intent, 201);
			break;
		}
	}
	
	private void changeTime(){
		AsyncHttpClient client = new AsyncHttpClient();
		// Pref.url gets the activity and a default service address; only billid is sent.
		String url = Pref.url(GetCarInfoActivity01.this, "http://203.0.113.10:8888/axis2/services/At_Action/changeCarTime");
		RequestParams params = new RequestParams();
		params.put("billid", billid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				String json = Parser.parse(str);
				Response r = JSON.parseObject(json, Response.class);
				// Success is only printed to standard output; the user sees a toast only on
				// failure.
				if("1".equals(r.result)){
					System.out.println(r.result);
				}else{
					toast("取车时间提交失败");
				}
			}

			// Network or HTTP errors land here; nothing is retried.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toast("网络出错");
			}
			
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled submit screen, leaves this activity open.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 201:
				// Passes success up to the caller so it can react the same way it does after the
				// back button.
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
		// Returns RESULT_OK on every back navigation, not only after a pickup was submitted.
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
		// A missing "code" extra shows as "null" through string concatenation.
		return "订单编号：" + getIntent().getStringExtra("code");
	}

	@Override
	protected int $getLayout() {
		return R.layout.getcar_info;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

}
