/*
 * Collects a reschedule or cancel reason and a yes/no upload answer for one order, posts them to
 * the own_donea endpoint, and decides where the user goes next. The reason dialog fills mET01 and
 * derives the status text in mET02; submit turns the reason into a p_info02c020_ code and sends it
 * with the status, the answer and the stored phone. If the server accepts and the status is "完成",
 * OwnerInfoActivity02 opens with request code 201, and only its RESULT_OK closes this screen; any
 * other accepted status closes it at once. Every exit returns RESULT_OK to the caller.
 */
package com.example.auto.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class OnwSubmitActivity extends Base implements View.OnClickListener {

	/**
	 * These TextViews act as pickers: mET01 shows the chosen reason, mET02 the status derived from
	 * it, and mET03 the upload answer.
	 */
	private TextView mTxtSubmit, mET01, mET02, mET03;
	/**
	 * Both values are read once from the launching intent, and json is passed on unchanged to the
	 * next screen.
	 */
	private String billid, json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initView() {
		mET01 = (TextView) findViewById(R.id.gps_submit02_ET01);
		mET02 = (TextView) findViewById(R.id.gps_submit02_ET02);
		mET03 = (TextView) findViewById(R.id.gps_submit02_ET03);
		mTxtSubmit = (TextView) findViewById(R.id.TxtSubmit);
		mTxtSubmit.setOnClickListener(this);
		mET01.setOnClickListener(this);
		mET02.setOnClickListener(this);
		mET03.setOnClickListener(this);
	}

	private void initData() {
		Intent mIntent = getIntent();
		billid = mIntent.getStringExtra("billid");
		json = mIntent.getStringExtra("json");

	}

	/**
	 * Shows the R.array.work_01 reasons; picking one fills mET01 and maps it to a status in mET02,
	 * and any reason not matched below falls through to "车主原因取消".
	 */
	private void ChooseReason() {

		// The same array resource backs the dialog, so `which` indexes the label the user tapped.
		final String[] Reason = getResources()
				.getStringArray(R.array.work_01);
		new AlertDialog.Builder(this).setItems(R.array.work_01, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mET01.setText(Reason[which]);
				if ("车管家订单冲突，车主不愿改约".equals(Reason[which])) {
					mET02.setText("车管家原因取消");
				} else if ("车主今天有事，改约有具体时间".equals(Reason[which])||"车管家订单冲突，改约有具体时间".equals(Reason[which])) {
					mET02.setText("车管家改约");
				} else if ("缺身份证或行驶证或交强险".equals(Reason[which])) {
					mET02.setText("缺资料");
				} else if ("车辆今天无法提供，改约有具体时间".equals(Reason[which])) {
					mET02.setText("车主改约");
				} else if ("照片资料齐全".equals(Reason[which])) {
					// This status is what makes a successful submit open OwnerInfoActivity02
					// rather than finishing.
					mET02.setText("完成");
				}else{
					mET02.setText("车主原因取消");
				}
			}
		}).create().show();

	}

	private void UploadYesNo() {

		// Same array as the dialog items, so Reason[which] is the tapped answer.
		final String[] Reason = getResources().getStringArray(
				R.array.dialog_yesno);

		new AlertDialog.Builder(this).setItems(R.array.dialog_yesno,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						mET03.setText(Reason[which]);
					}
				}).create().show();

	}

	/**
	 * Only mET01 and mET03 are checked, because mET02 is filled whenever a reason is picked.
	 */
	private void submit() {

		if (TextUtils.isEmpty(mET01.getText().toString().trim())) {
			toast("请选择改约及取消原因");
			return;
		}

		if (TextUtils.isEmpty(mET03.getText().toString().trim())) {
			toast("请选择车辆信息是否在APP端上传成功");
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(OnwSubmitActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/own_donea");
		RequestParams params = new RequestParams();
		params.put("billid", billid);
		// tv1 is sent as a code and not as the displayed text, while tv2 and tv3 go as the visible
		// labels.
		params.put("tv1", SelectNameFromVal(mET01.getText().toString().trim()));
		params.put("tv2", mET02.getText().toString().trim());
		params.put("tv3", mET03.getText().toString().trim());
		// Falls back to "0" when no phone is stored under "PHONE".
		params.put("phone", Pref.getString(this, "PHONE", "0"));

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				dlg.dismiss();
				// The body is decoded with the platform default charset and run through
				// Parser.parse before fastjson maps it; result "1" counts as accepted.
				String st = new String(bytes);
				st = Parser.parse(st);
				Response mResponse = JSON.parseObject(st, Response.class);
				if ("1".equals(mResponse.result)) {
					if (mET02.getText().toString().equalsIgnoreCase("完成")) {
						Intent intent = new Intent();
						intent.setClass(OnwSubmitActivity.this, OwnerInfoActivity02.class);
						intent.putExtra("billid", billid);
						intent.putExtra("json", json);
						// The order code is forwarded so the next screen can show the same title.
						intent.putExtra("code", getIntent().getStringExtra("code"));
						startActivityForResult(intent,
								201);
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					toast("提交失败，请重新操作！");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				dlg.dismiss();
				// Splits failures into no connectivity versus a server-side or other error.
				if (!CheckNetworkConnectState.isNetworkConnected(OnwSubmitActivity.this)) {
					toast("网络异常，请检查网络配置！");
				} else {
					toast("未请求到数据！");
				}
			}
		});

	}

	// 车主详细状态说明表
	// p_info02c020_01-车主家人不同意
	// p_info02c020_02-车辆不符合要求
	// p_info02c020_03-车主不想出租
	// p_info02c020_04-车主出租意愿不强烈
	// p_info02c020_05-车主电话无人接听

	// p_info02c020_07车主需再考虑一下
	// p_info02c020_08车主最近没时间
	// p_info02c020_10车主今天有事 改约有具体时间
	// p_info02c020_11车辆今天无法提供 改约有具体时间
	// p_info02c020_12车管家订单冲突 改约有具体时间

	// p_info02c020_13照片资料齐全
	// p_info02c020_14缺身份证或行驶证或交强险

	private String SelectNameFromVal(String val) {
		// Appends a two-digit suffix to the fixed prefix; for example "车主电话无人接听" yields
		// "p_info02c020_05", and a label matching no branch yields suffix 16.
		String toVal = "p_info02c020_";
		if ("车主家人不同意".equals(val)) {
			toVal = toVal + "01";
		} else if ("车辆不符合要求".equals(val)) {
			toVal = toVal + "02";
		} else if ("车主不想出租".equals(val)) {
			toVal = toVal + "03";
		} else if ("车主出租意愿不强烈".equals(val)) {
			toVal = toVal + "04";
		} else if ("车主电话无人接听".equals(val)) {
			toVal = toVal + "05";
		} else if ("电话空号或号码错误".equals(val)) {
			toVal = toVal + "06";
		} else if ("车主需再考虑一下".equals(val)) {
			toVal = toVal + "07";
		} else if ("车主最近没时间".equals(val)) {
			toVal = toVal + "08";
		} else if ("车主最近没时间".equals(val)) {
			toVal = toVal + "09";
		} else if ("车主今天有事，改约有具体时间".equals(val)) {
			toVal = toVal + "10";
		} else if ("车管家订单冲突，改约有具体时间".equals(val)) {
			toVal = toVal + "12";
		} else if ("照片资料齐全".equals(val)) {
			toVal = toVal + "13";
		} else if ("缺身份证或行驶证或交强险".equals(val)) {
			toVal = toVal + "14";
		} else if ("车辆今天无法提供，改约有具体时间".equals(val)) {
			toVal = toVal + "11";
		}else if ("车主地址不在派单范围内".equals(val)) {
			toVal = toVal + "15";
		}else {
			toVal = toVal + "16";
		}
		return toVal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from request 201 ends this screen; any other result leaves the user
		// here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 201:// 返回
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.gps_submit02_ET01:
			ChooseReason();
			break;
		case R.id.gps_submit02_ET03:
			UploadYesNo();
			break;
		case R.id.TxtSubmit:

			submit();
			break;
		}
	}

	@Override
	public void back(View v) {
		// The caller gets RESULT_OK whether or not anything was submitted.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "订单编号：" + getIntent().getStringExtra("code");
	}

	@Override
	protected int $getLayout() {
		return R.layout.owner_submit;
	}

}
