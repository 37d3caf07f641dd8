/*
 * Shows two entries that each open WebViewActivity on a fixed process page, one for
 * pickup/delivery service and one for GPS installation.
 */
package com.example.auto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.auto.R;

public class WorkFlowActivity extends Base implements View.OnClickListener{

	/**
	 * Both rows share this activity as their click listener, and onClick tells them apart by view
	 * id.
	 */
	private LinearLayout mLL01,mLL02;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		mLL01 = (LinearLayout) findViewById(R.id.workflow_LL01);
		mLL01.setOnClickListener(this);
		mLL02 = (LinearLayout) findViewById(R.id.workflow_LL02);
		mLL02.setOnClickListener(this);
	}

	@Override
	protected String $getTitle() {
		
		return "工作流程";
	}

	@Override
	protected int $getLayout() {

		return R.layout.workflow;
	}

	@Override
	protected boolean needTitle() {
	
		return true;
	}

	public void onClick(View v) {
		// One Intent serves both branches; the "URL" and "Title" extra keys must match what
		// WebViewActivity reads in onCreate and $getTitle.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.workflow_LL01:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("URL", "http://wx.carservice.example/SERVICE_WEIXIN/service/carbook.jsp");
			intent.putExtra("Title", "取送车服务流程");
			startActivity(intent);
			break;
		case R.id.workflow_LL02:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("URL", "http://wx.carservice.example/SERVICE_WEIXIN/service/gpsbook.jsp");
			intent.putExtra("Title", "GPS安装服务流程");
			startActivity(intent);
			break;

		// Clicks from any other view fall through without starting anything.
		default:
			break;
		}
	}
	
	
}
