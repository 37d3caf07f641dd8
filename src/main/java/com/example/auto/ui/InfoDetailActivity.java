/*
 * Shows one information-centre message passed in as the "json" extra. initView parses it into a
 * GetInfoActivity.Item and binds four text views, and paint fills them. The type label is coloured
 * by the same "政策公告" rule the list uses.
 */
package com.example.auto.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;

public class InfoDetailActivity extends Base{
	private GetInfoActivity.Item mItem;
	private TextView fTitle,fType,fTime,fNote;
	@Override
	protected String $getTitle() {
		return "信息中心";
	}
	@Override
	protected int $getLayout() {
		return R.layout.info_detail;
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first, since it both parses mItem and binds the views that paint
		// writes to.
		initView();
		paint();
	}
	
	private void initView() {
		String json = getIntent().getStringExtra("json");
		mItem = JSON.parseObject(json,GetInfoActivity.Item.class);
		fTitle = (TextView) findViewById(R.id.finfo_title);
		fType = (TextView) findViewById(R.id.finfo_type);
		fTime = (TextView) findViewById(R.id.finfo_time);
		fNote = (TextView) findViewById(R.id.finfo_note);
	}
	
	private void paint() {
		fTitle.setText(mItem.title);
		fType.setText("【"+mItem.type+"】");
		fTime.setText(mItem.time);
		fNote.setText(mItem.note);
		
		if ("政策公告".equals(mItem.type)) {
			fType.setTextColor(0xFF319c1f);
		} else {
			fType.setTextColor(0xFFff9844);
		}
	}
}
