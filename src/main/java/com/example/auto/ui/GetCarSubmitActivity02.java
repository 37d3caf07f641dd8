/*
 * Collects five fee amounts for an order and posts them to the carfinal service. onCreate reads
 * the "code", "billid" and "json" extras and binds the five fields and the submit view. Tapping
 * submit calls submit, which trims each field, turns blanks into "0" and sends them with billid
 * and the stored "PHONE" preference. A result of "1" finishes with RESULT_OK, which
 * GetCarInfoActivity02 takes as its cue to close as well. Any other result keeps this screen open
 * for another try.
 */
package com.example.auto.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.util.CheckNetworkConnectState;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.example.auto.util.Response;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 填写金额-确认完成
 */
public class GetCarSubmitActivity02 extends Base implements View.OnClickListener {
	private WaitDoingActivity.Item mItem;
	private EditText mET01,mET02,mET03,mET04,mET05;
	private TextView mTxtSubmit;
	private String billid, code;
    ImageView okimg;
	@Override
	protected String $getTitle() {
		return "订单编号：" + getIntent().getStringExtra("code");
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.getcar_submit02;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initData() {
		Intent mIntent = getIntent();
		code = mIntent.getStringExtra("code");
		billid = mIntent.getStringExtra("billid");
		String json = mIntent.getStringExtra("json");
		mItem = JSON.parseObject(json, WaitDoingActivity.Item.class);

	}

	private void initView() {
		mET01 = (EditText)findViewById(R.id.getcar_submit02_ET_01);
		mET02 = (EditText)findViewById(R.id.getcar_submit02_ET_02);
		mET03 = (EditText)findViewById(R.id.getcar_submit02_ET_03);
		mET04 = (EditText)findViewById(R.id.getcar_submit02_ET_04);
		mET05 = (EditText)findViewById(R.id.getcar_submit02_ET_05);
		mTxtSubmit = (TextView)findViewById(R.id.getcar_submit02_TxtSubmit);
		mTxtSubmit.setOnClickListener(this);
		
	}

	private void submit() {
		String str01 = mET01.getText().toString().trim();
		String str02 = mET02.getText().toString().trim();
		String str03 = mET03.getText().toString().trim();
		String str04 = mET04.getText().toString().trim();
		String str05 = mET05.getText().toString().trim();
		
		// A blank field is sent as "0", so a form left empty posts zero for each fee; any other
		// text is sent exactly as typed after trimming.
		if("".equals(str01)){  str01 ="0";}
		if("".equals(str02)){  str02 ="0";}
		if("".equals(str03)){  str03 ="0";}
		if("".equals(str04)){  str04 ="0";}
		if("".equals(str05)){  str05 ="0";}
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(GetCarSubmitActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Bill/carfinal");
		RequestParams params = new RequestParams();
		params.put("billid", billid);
		params.put("aoil", str01);
		params.put("parkfee", str02);
		params.put("traf", str03);
		params.put("wash", str04);
		params.put("brige", str05);
		// Comes from the "PHONE" preference that LoginActivity writes; "0" is sent when none is
		// stored.
		params.put("phone",Pref.getString(this, "PHONE", "0"));
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				String jsonstr = Parser.parse(new String(arg2));
				// This local shadows the mItem field; only its result string is checked.
				Response mItem = JSON.parseObject(jsonstr, Response.class);
				if ("1".equals(mItem.result) ) {
					toast("提交成功");
					setResult(RESULT_OK);
					finish();
				} else {
					toast("提交失败，请重新操作！");
				}

			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				// The failure is reported as a network problem only when there is no connection;
				// otherwise the generic "no data" toast is shown.
				if (!CheckNetworkConnectState.isNetworkConnected(GetCarSubmitActivity02.this)) {
					toast("网络异常，请检查网络配置！");
				} else {
					toast("未请求到数据！");
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcar_submit02_TxtSubmit:
			submit();
			break;

		default:
			break;
		}
	}

	@Override
	public void back(View v) {
		// Back also returns RESULT_OK, so the details screen that started this one finishes too.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

}
