/*
 * Base activity that builds each screen's content. When needTitle() is true, it shows the shared
 * base layout, writes $getTitle() into its title and inflates $getLayout() into base_content;
 * otherwise the subclass layout is used alone. It also dismisses the current wait dialog on
 * destroy, and offers a call-permission check, a short toast and a back handler.
 */
package com.example.auto.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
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
			// Inflating with a parent attaches the subclass layout inside base_content, so its
			// views are found through this activity's findViewById.
			LayoutInflater.from(this).inflate($getLayout(), (ViewGroup) findViewById(R.id.base_content));
		} else {
			setContentView($getLayout());
		}
	}

	// 当前的等待框：界面销毁时关闭，不留在已结束的界面上
	protected ProgressDialog mDlg;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDlg != null) {
			mDlg.dismiss();
		}
	}

	/**
	 * 拨打电话需要CALL_PHONE权限：已授予时返回true，否则申请权限并返回false
	 */
	protected boolean canCall() {
		if (checkPermission(Manifest.permission.CALL_PHONE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The user's answer arrives later with request code 0. Callers get false now and have to
		// try the call again once permission is granted.
		requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 0);
		return false;
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Public and taking a View so that a layout's onClick attribute can name it.
	 */
	public void back(View v) {
		finish();
	}
}
