/*
 * An Android screen for entering GPS device details for one order and posting them to a backend
 * service. The screen reads a JSON item from the launching Intent and uses its flag to choose
 * which of the A, B and C input panels stay visible. When the item's opt is "维修", it first fetches
 * the stored values for the car number and prefills every panel. Tapping a date field opens a
 * picker that writes yyyy-MM-dd text. Submit checks the required fields for some flags, sends
 * every field whatever its visibility, and closes the screen with RESULT_OK when the server
 * reports result "1".
 */
package com.example.auto.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Every exit path, including back and a successful submit, sets RESULT_OK, so the caller cannot
 * tell them apart by result code.
 */
public class GPSSubmitActivity02 extends Base implements View.OnClickListener {
	
	private LinearLayout gps_A;
	private LinearLayout gps_B;
	private LinearLayout gps_C;
	private EditText mET01;
	private EditText mET02;
	private EditText mET03;
	private TextView mET04;
	private EditText mET05;
	private EditText mET06;
	private EditText mET07;
	private TextView mET08;
	private EditText mET09;
	
	// GPS加C
	private EditText gps_c1;
	private EditText gps_c2;
	private EditText gps_c3;
	private TextView gps_c4;
	private EditText gps_c5;
	
	/**
	 * Raw Intent extra that initData parses into mItem; billid is kept to be sent as-is with the
	 * submit request.
	 */
	private String json;
	private String billid;

	private WaitTakeInActivity.GPSItem mItem;
	
	private TextView mTxtSubmit;
	
	/**
	 * Replaced wholesale by each successful initVal response; only element 0 is ever read.
	 */
	private List<infovals_in> mList=new ArrayList<infovals_in>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because initView reads mItem.opt, mItem.carnum and
		// mItem.flag.
		initData();
		initView();
	}
	
	private void initView() {
		gps_A=(LinearLayout) findViewById(R.id.gps_A);
		gps_B=(LinearLayout) findViewById(R.id.gps_B);
		gps_C=(LinearLayout) findViewById(R.id.gps_C);
		mET01=(EditText) findViewById(R.id.gps_submit02_ET01);
		mET02=(EditText) findViewById(R.id.gps_submit02_ET02);
		mET03=(EditText) findViewById(R.id.gps_submit02_ET03);
		mET04=(TextView) findViewById(R.id.gps_submit02_ET04);
		mET05=(EditText) findViewById(R.id.gps_submit02_ET05);
		mET06=(EditText) findViewById(R.id.gps_submit02_ET06);
		mET07=(EditText) findViewById(R.id.gps_submit02_ET07);
		mET08=(TextView) findViewById(R.id.gps_submit02_ET08);
		mET09=(EditText) findViewById(R.id.gps_submit02_ET09);
		
		// GPS加C
		gps_c1=(EditText) findViewById(R.id.gps_c1);
		gps_c2=(EditText) findViewById(R.id.gps_c2);
		gps_c3=(EditText) findViewById(R.id.gps_c3);
		gps_c4=(TextView) findViewById(R.id.gps_c4);
		gps_c5=(EditText) findViewById(R.id.gps_c5);
		// The prefill request runs only for this exact opt value; for any other value the fields
		// start empty.
		if("维修".equals(mItem.opt)){
			 this.initVal(mItem.carnum);
		}
		mTxtSubmit=(TextView) findViewById(R.id.TxtSubmit);
		mTxtSubmit.setOnClickListener(this);
		
		mET04.setOnClickListener(this);
		mET08.setOnClickListener(this);
		// GPS加C
		gps_c4.setOnClickListener(this);
		
		// Each flag hides the panels it does not name: "A+C" hides only B, "C" hides A and B, and
		// so on. A flag outside these six values leaves all three panels visible.
		if(mItem.flag.equals("A")){
			gps_B.setVisibility(View.GONE);
			gps_C.setVisibility(View.GONE);
		}else if(mItem.flag.equals("B")){
			gps_A.setVisibility(View.GONE);
			gps_C.setVisibility(View.GONE);
		}else if(mItem.flag.equals("A+C")){
			gps_B.setVisibility(View.GONE);
		}else if(mItem.flag.equals("B+C")){
			gps_A.setVisibility(View.GONE);
		}else if(mItem.flag.equals("C")){
			gps_A.setVisibility(View.GONE);
			gps_B.setVisibility(View.GONE);
		}else if(mItem.flag.equals("A+B")){
			gps_C.setVisibility(View.GONE);
		}
	}
	/**
	 * Posts carnum and fills the form from the reply asynchronously, so user edits made before the
	 * reply arrives are overwritten.
	 */
	private void initVal(String num){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(GPSSubmitActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Action/gps_info");
		RequestParams params = new RequestParams();
		params.put("carnum", num);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				dlg.dismiss();
				// 对返回数据进行解析
				String json = Parser.parse(new String(responseBody));
			 	// The reply is wrapped twice: an outer object whose data field is itself a JSON
			 	// array string, decoded in a second step below.
			 	infovals info = JSON.parseObject(json, infovals.class);
			 	if (info == null || !"success".equals(info.resMsg)) {
					toast("未获取后台GPS信息");
				} else {
					mList=JSON.parseArray(info.data, infovals_in.class);
					if (mList == null || mList.isEmpty()) {
						toast("未获取后台GPS信息");
						return;
					}
			        // Only the first record is used. gps1* fields go to the A panel, gps2* to B
			        // and gps3* to C. gps1 has no address field, so mET09 and gps_c5 are the only
			        // address inputs.
			        mET01.setText(mList.get(0).gps1);
					mET02.setText(mList.get(0).gps1r);
					mET03.setText(mList.get(0).gps1b);
					mET04.setText(mList.get(0).gps1time);
					mET05.setText(mList.get(0).gps2);
					mET06.setText(mList.get(0).gps2r);
					mET07.setText(mList.get(0).gps2b);
					mET08.setText(mList.get(0).gps2time);
					mET09.setText(mList.get(0).gps2addr);
					gps_c1.setText(mList.get(0).gps3);
					gps_c2.setText(mList.get(0).gps3r);
					gps_c3.setText(mList.get(0).gps3b);
					gps_c4.setText(mList.get(0).gps3time);
					gps_c5.setText(mList.get(0).gps3addr);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				if(!CheckNetworkConnectState.isNetworkConnected(GPSSubmitActivity02.this)){
					toast("网络异常，请检查网络配置！");
				}else{
					toast("未请求到数据！");
				}
			}
		});
	}
	private void initData() {
		Intent mIntent=getIntent();
		this.billid=mIntent.getStringExtra("billid");
		this.json=mIntent.getStringExtra("json");
		// No null check here; a missing json extra makes mItem null before initView dereferences
		// it.
		this.mItem=JSON.parseObject(json, WaitTakeInActivity.GPSItem.class);
	}
	
	@Override
	protected String $getTitle() {
		// The title comes from the "code" extra, not from billid.
		return "订单编号："+getIntent().getStringExtra("code");
	}

	@Override
	protected int $getLayout() {
		return R.layout.gps_submit02;
	}
	
	@Override
	protected boolean needTitle() {
		return true;
	}
	
	/**
	 * One Calendar shared by all three pickers; each onDateSet overwrites only year, month and
	 * day, and the format ignores the time part.
	 */
	protected Calendar start = Calendar.getInstance();
	private void showDatePicker(final TextView tv){
		Calendar today = Calendar.getInstance();
		
		// Existing text must be empty or three hyphen-separated integers in year-month-day order,
		// otherwise Integer.parseInt throws. Zero marks "no value", and the dialog arguments below
		// then fall back to today.
		String exsits_time = tv.getText().toString().trim();
		int year=0;
		int month=0;
		int day=0;
		if(exsits_time.length()>0){
			year=Integer.parseInt(exsits_time.split("-")[0]);
			month=Integer.parseInt(exsits_time.split("-")[1]);
			day=Integer.parseInt(exsits_time.split("-")[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						start.set(Calendar.YEAR, year);
						// DatePicker months are zero-based, matching Calendar.MONTH, so
						// monthOfYear is stored without adjustment.
						start.set(Calendar.MONTH, monthOfYear);
						start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps the digits ASCII and zero-padded, so the text parses
						// back cleanly when the picker is reopened on the same field.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(start.getTime());
						tv.setText(date);
					}
				}, year==0 ? today.get(Calendar.YEAR):year, 
				month==0 ? today.get(Calendar.MONTH):month-1, 
				day==0 ? today.get(Calendar.DAY_OF_MONTH):day);
		dlg.show();
	}

	/**
	 * Validation covers only flags "A", "B" and "A+B", and is skipped entirely when opt is "拆除".
	 * Flags containing C, and the C fields, are never checked. The first empty field stops the
	 * submit with the same toast.
	 */
	private void submit(){
		if(mItem.flag.equals("A")&&!mItem.opt.equals("拆除")){
			if(TextUtils.isEmpty(mET01.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET02.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET03.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET04.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
		}
		if(mItem.flag.equals("B")&&!mItem.opt.equals("拆除")){
			if(TextUtils.isEmpty(mET05.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET06.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET07.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET08.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET09.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
		}
		if(mItem.flag.equals("A+B")&&!mItem.opt.equals("拆除")){
			if(TextUtils.isEmpty(mET01.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET02.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET03.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET04.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET05.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET06.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET07.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET08.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
			if(TextUtils.isEmpty(mET09.getText().toString().trim())){
				toast("请填写完成GPS信息");return;
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(GPSSubmitActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Action/gps_doneb");
		RequestParams params = new RequestParams();
		// Every panel's fields are sent even when that panel is hidden, so hidden fields go out
		// empty or with prefilled text.
		params.put("billid", billid);
		// Falls back to "0" when no PHONE value has been stored.
		params.put("phone", Pref.getString(this, "PHONE", "0"));
		params.put("gpsapp", mET01.getText().toString().trim());
		params.put("gpsdev", mET02.getText().toString().trim());
		params.put("gpssim", mET03.getText().toString().trim());
		params.put("gpssimtime", mET04.getText().toString().trim());
		params.put("gpsbpp", mET05.getText().toString().trim());
		params.put("gpsddev", mET06.getText().toString().trim());
		params.put("gpsbsim", mET07.getText().toString().trim());
		params.put("gpsbsimtime", mET08.getText().toString().trim());
		params.put("gpsbloc", mET09.getText().toString().trim());
		// GPS加C
		params.put("gpsc1", gps_c1.getText().toString().trim());
		params.put("gpsc2", gps_c2.getText().toString().trim());
		params.put("gpsc3", gps_c3.getText().toString().trim());
		params.put("gpsc4", gps_c4.getText().toString().trim());
		params.put("gpsc5", gps_c5.getText().toString().trim());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// Both requests store their dialog in the inherited mDlg field as well as dismissing it
		// themselves in the callbacks.
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				dlg.dismiss();
				String jsonstr=Parser.parse(new String(responseBody));
				// Only result "1" counts as success; any other value keeps the screen open so the
				// user can retry.
				Response resp=JSON.parseObject(jsonstr, Response.class);
				if("1".equals(resp.result)){
					toast("提交完成");
					setResult(RESULT_OK);
					finish();
				}else{
					toast("提交失败，请重新操作！");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// A network check after the failure picks the message: no connection versus a
				// request that simply failed.
				if(!CheckNetworkConnectState.isNetworkConnected(GPSSubmitActivity02.this)){
					toast("网络异常，请检查网络配置！");
				}else{
					toast("未请求到数据！");
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Each date field passes itself to showDatePicker, so the picker reads and writes that
		// field's own text.
		switch (view.getId()) {
		case R.id.gps_submit02_ET04:
			showDatePicker(mET04);
			break;
		case R.id.gps_submit02_ET08:
			showDatePicker(mET08);
			break;
		// GPS加C
		case R.id.gps_c4:
			showDatePicker(gps_c4);
			break;	
		case R.id.TxtSubmit:
			submit();
			break;
		default:
			break;
		}
	}
	@Override
	public void back(View v) {
		// Uses the same result as a successful submit, so the caller's handling for RESULT_OK runs
		// on every exit.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Outer reply wrapper; only resMsg equal to "success" is accepted, and resCode is never read.
	 */
	public static class infovals{
		public String resMsg;
		public String resCode;
		public String data;
	}
	/**
	 * One stored GPS record; the 1, 2 and 3 groups line up with the A, B and C panels in the order
	 * initVal fills them.
	 */
	public static class infovals_in{
		public String gps1;
		public String gps1r;
		public String gps1b;
		public String gps1time;
		public String gps2;
		public String gps2r;
		public String gps2b;
		public String gps2time;
		public String gps2addr;
		// GPS加C
		public String gps3;
		public String gps3r;
		public String gps3b;
		public String gps3time;
		public String gps3addr;
	}
}
