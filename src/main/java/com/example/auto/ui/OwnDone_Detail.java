/*
 * Shows a finished owner order and lets the user view its photos or call the owner. initData
 * parses the json extra into a WaitTakeInActivity.CarOwner before initView fills the text fields
 * from it. load then posts the billid to own_photo and turns the '#'-separated paths into full-URL
 * lists in img_a and img_b. The response also reveals the matching photo panels. Tapping a panel
 * hands its list to ImgView, or shows a toast while the list is still empty.
 */
package com.example.auto.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

public class OwnDone_Detail extends Base implements View.OnClickListener {

	/**
	 * Filled from the json extra in initData, so initView must run after it.
	 */
	private WaitTakeInActivity.CarOwner mItem;
	private TextView mTxtName, mTxtCarnum, mTxtCarPhone, mTxtArea,
			mTxtAddress, mTxtCarType, mTxtPdtime, mTxtHistory, mTxtMemo,
			mTxtTypetime;
	/**
	 * Holds the "billid" extra and is the only parameter sent to own_photo.
	 */
	private String flwid;
	/**
	 * Empty means no photos; load appends to these, and it runs once from onCreate.
	 */
	private String img_a = "", img_b = "";
	private LinearLayout pic_01, pic_02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		load();
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(OwnDone_Detail.this, "http://203.0.113.10:8888/axis2/services/At_Action/own_photo");
		RequestParams params = new RequestParams();
		params.put("flwid", flwid);
		// No progress dialog is shown, so the text is visible at once and the panels appear when
		// the response arrives.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String st = new String(bytes);
				st = Parser.parse(st);
				// This local mItem shadows the CarOwner field of the same name inside the
				// callback.
				ImgItem mItem = JSON.parseObject(st, ImgItem.class);
				if (mItem.imga.length() > 0) {
					pic_01.setVisibility(View.VISIBLE);
					// Example: imga "a.jpg#b.jpg" becomes "<prefix>a.jpg#<prefix>b.jpg#" after the
					// loop.
					for (int i1 = 0; i1 < mItem.imga.split("#").length; i1++) {
						img_a = img_a + Pref.url(OwnDone_Detail.this, "http://203.0.113.10:8888/HRM3_WEB_AOTU/")
								+ mItem.imga.split("#")[i1] + "#";
					}
					// Drops the trailing '#' the loop adds after the last path.
					img_a = img_a.substring(0, img_a.length() - 1);
				}
				if (mItem.imgb.length() > 0) {
					pic_02.setVisibility(View.VISIBLE);
					for (int i1 = 0; i1 < mItem.imgb.split("#").length; i1++) {
						img_b = img_b + Pref.url(OwnDone_Detail.this, "http://203.0.113.10:8888/HRM3_WEB_AOTU/")
								+ mItem.imgb.split("#")[i1] + "#";
					}
					img_b = img_b.substring(0, img_b.length() - 1);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {
				toast("网络出错");
			}
		});

	}

	private void initView() {
		pic_01 = (LinearLayout) findViewById(R.id.pic_01);
		pic_02 = (LinearLayout) findViewById(R.id.pic_02);
		pic_01.setOnClickListener(this);
		pic_02.setOnClickListener(this);

		mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
		mTxtTypetime.setText(mItem.yytime);

		mTxtName = (TextView) findViewById(R.id.Txt_Type);
		mTxtName.setText(mItem.name);

		mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
		mTxtCarnum.setText(mItem.name);

		mTxtCarPhone = (TextView) findViewById(R.id.Txt_CarPhone);
		mTxtCarPhone.setOnClickListener(this);
		// Underlined to mark the number as tappable for a call.
		mTxtCarPhone.setPaintFlags(mTxtCarPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mTxtCarPhone.setText(mItem.ophone);

		mTxtArea = (TextView) findViewById(R.id.Txt_CarStyle);
		mTxtArea.setText(mItem.area);

		mTxtAddress = (TextView) findViewById(R.id.Txt_CarCartsi);
		mTxtAddress.setText(mItem.address);

		mTxtCarType = (TextView) findViewById(R.id.Txt_CarTear);
		mTxtCarType.setText(mItem.cartype);

		mTxtPdtime = (TextView) findViewById(R.id.Txt_CarPay);
		mTxtPdtime.setText(mItem.pdtime);

		mTxtMemo = (TextView) findViewById(R.id.Txt_payTime);
		// Turns literal backslash-r-backslash-n sequences in the memo into real newlines, and
		// shows an empty field when the memo is null.
		mTxtMemo.setText(mItem.cmemeo == null ? "" : mItem.cmemeo.replace("\\r\\n","\n"));

		mTxtHistory = (TextView) findViewById(R.id.Txt_Ocar);
		mTxtHistory.setText(mItem.history);

	}

	private void initData() {
		Intent mIntent = getIntent();
		flwid = mIntent.getStringExtra("billid");
		String json = mIntent.getStringExtra("json");
		mItem = JSON.parseObject(json, WaitTakeInActivity.CarOwner.class);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// The panel and its image id share one handler, and pic_02 opens the imgb list.
		case R.id.pic_02:
		case R.id.img_waiguan:
			if (img_b.length() > 0) {
				new ImgView(this, img_b, "1").viewimg();
			} else {
				toast("图片未上传");
			}
			break;
		case R.id.pic_01:
		case R.id.img_carinfo:
			if (img_a.length() > 0) {
				new ImgView(this, img_a, "1").viewimg();
			} else {
				toast("图片未上传");
			}
			break;
		case R.id.Txt_CarPhone:
			// ACTION_CALL dials without a confirmation screen, so it is started only when
			// canCall() returns true.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mItem.ophone));
			if (canCall()) {
				startActivity(intent);
			}
			break;
		}

	}

	@Override
	public void back(View v) {
		// The caller gets RESULT_OK on every exit from this screen.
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
		return R.layout.owndone_detail;
	}

	/**
	 * Target of the own_photo response; each field is a '#'-separated list of relative image
	 * paths.
	 */
	public static class ImgItem{

		public String imga;
		public String imgb;

	}
	
}
