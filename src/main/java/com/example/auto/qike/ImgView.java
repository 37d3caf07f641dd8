/*
 * Holds '#'-separated image addresses and a 1-based start position. viewimg passes both unchanged
 * as the url and location extras of an intent that opens ViewFullImg.
 */
package com.example.auto.qike;

import android.content.Context;
import android.content.Intent;

import com.example.auto.util.ViewFullImg;

/**
 * 查看图片：urls为#分隔的图片地址，location为从1开始的初始位置
 */
public class ImgView {

	private Context mContext;
	private String mUrls;
	private String mLocation;

	public ImgView(Context context, String urls, String location) {
		mContext = context;
		mUrls = urls;
		mLocation = location;
	}

	public void viewimg() {
		Intent intent = new Intent(mContext, ViewFullImg.class);
		intent.putExtra("url", mUrls);
		intent.putExtra("location", mLocation);
		mContext.startActivity(intent);
	}
}
