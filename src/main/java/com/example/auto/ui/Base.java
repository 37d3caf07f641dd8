package com.example.auto.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.auto.R;

/**
 * 界面基类：needTitle()时在界面上方显示标题栏（返回、标题、右侧按钮）
 */
public abstract class Base extends Activity {

	protected abstract String $getTitle();

	protected abstract int $getLayout();

	protected abstract boolean needTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (needTitle()) {
			setContentView(R.layout.base);
			((TextView) findViewById(R.id.menu_bar_title)).setText($getTitle());
			LayoutInflater.from(this).inflate($getLayout(), (ViewGroup) findViewById(R.id.base_content));
		} else {
			setContentView($getLayout());
		}
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void back(View v) {
		finish();
	}
}
