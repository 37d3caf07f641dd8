/*
 * Logs the user in by phone and password and opens the main screen on success. login first checks
 * that both fields are non-empty after trimming, then posts them to the Atlogin service. The
 * Parser-unwrapped reply is mapped onto Item. Only a result of "succeed" stores the session in
 * preferences and replaces this screen with AutoMainActivity. Any other result, or a request
 * failure, leaves the user here with a toast.
 */
package com.example.auto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mETPhone,mETPwd;
	private Button mBtnLogin; 
	private ProgressDialog mDlg;// 界面销毁时关闭
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		initViews();
	}
	private void initViews() {
		mETPhone = (EditText) findViewById(R.id.login_ET_phone);
		mETPwd = (EditText) findViewById(R.id.login_ET_password);
		mBtnLogin = (Button) findViewById(R.id.login_Btn_login);
		mBtnLogin.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDlg != null) {
			mDlg.dismiss();
		}
	}
	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	private void login() {
		// Final because the success callback stores it as the "PHONE" preference that
		// GetCarSubmitActivity02 later sends.
		final String phone = mETPhone.getText().toString().trim();
		String pwd = mETPwd.getText().toString().trim();
		// The checks run in order, so only the first missing field is reported.
		if(TextUtils.isEmpty(phone)){
			toast("请输入手机号码");
		} else if(TextUtils.isEmpty(pwd)){
			toast("请输入密码");
		} else{
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Pref.url(LoginActivity.this, "http://203.0.113.10:8888/axis2/services/AtLoginAction/Atlogin");
			RequestParams params = new RequestParams();
			params.put("loginName", phone);
			params.put("password", pwd);
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			mDlg = dlg;
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					dlg.dismiss(); 
					toast("网络出错");
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					String json = Parser.parse( new String(arg2));
					Item item = JSON.parseObject(json, Item.class);
					if ("succeed".equals(item.result)) {
					    // The first argument goes under the key "NO" and the user name under
					    // "USERID"; GetInfoActivity later reads "STFID" and GetCarSubmitActivity02
					    // reads "PHONE".
					    putUserInfo("YES",item.stfid,item.userName,phone);
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, AutoMainActivity.class);
						startActivity(intent);
						// Finishing removes the login screen from the back stack, so back from the
						// main screen does not return here.
						finish();
					} else {
						toast("用户名或密码错误！");
					}
				}
			}); 
		}
		
	}
	private void putUserInfo(String islogin,String stfid,String username,String phone){
		Pref.putString(this, "NO", islogin);
		Pref.putString(this, "USERID", username);
		Pref.putString(this, "STFID", stfid);
		Pref.putString(this, "PHONE", phone);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_Btn_login:
			login();
			break;
		default:
			break;
		}
	}

	public static class Item {
		/**
		 * Compared with "succeed" exactly, so any other value, null included, counts as a failed
		 * login.
		 */
		public String result;// succeed 表示成功
		public String stfid;
		public String userName;
 
	}
}
