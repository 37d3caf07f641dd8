/*
 * Main screen whose five tiles each open one screen: orders waiting to be taken, orders in hand,
 * finished orders, information and workflow. Base.onCreate sets up the layout before initView
 * runs, so each tile view already exists when it is looked up.
 */
package com.example.auto.ui;

import android.content.Intent;
import android.os.Bundle;

import com.example.auto.R;
import com.example.auto.view.MyLinearLayout;

/**
 * 主界面：待接单、待处理、已完成、信息中心、工作流程
 */
public class AutoMainActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setTile(R.id.main_LL_waittakein, WaitTakeInActivity.class);
		setTile(R.id.main_LL_waitdoing, WaitDoingActivity.class);
		setTile(R.id.main_LL_donedoing, DoneDoingActivity.class);
		setTile(R.id.main_LL_info, GetInfoActivity.class);
		setTile(R.id.main_LL_workflow, WorkFlowActivity.class);
	}

	/**
	 * Each id must be a MyLinearLayout in auto_main, or the cast fails. A tap starts the given
	 * activity class with no extras.
	 */
	private void setTile(int id, final Class<?> screen) {
		MyLinearLayout tile = (MyLinearLayout) findViewById(id);
		tile.setClickListener(new MyLinearLayout.ClickListener() {
			@Override
			public void onClick() {
				startActivity(new Intent(AutoMainActivity.this, screen));
			}
		});
	}

	@Override
	protected String $getTitle() {
		return "首页";
	}

	@Override
	protected int $getLayout() {
		return R.layout.auto_main;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
