/*
 * Shows a splash image that bounces into place. After three seconds it opens the main screen if
 * the stored flag is "YES", or the login screen otherwise, and then closes itself. Leaving the
 * screen cancels the pending jump, and returning restarts the full three-second wait.
 */
package com.example.auto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auto.R;
import com.example.auto.util.Pref;

import java.util.Timer;
import java.util.TimerTask;

public class Welcome_Activity extends Activity {
    String Islogin ;
	private ImageView mImageView;
	private TextView mTextView;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		// 初始化所有:这里获得控件
		initViews();
		
		// Reads the preference stored under key "NO" with default "NO", so when nothing is stored
		// the timer task opens the login screen.
		Islogin = Pref.getString(this, "NO", "NO");
		// 3秒后跳转界面,Timer:定时器,Task:任务
		Mytask timetask = new Mytask();
		mTimer = new Timer();
		mTimer.schedule(timetask, 3000);

	}

	// 离开欢迎界面时取消跳转，回来后重新计时
	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled Timer cannot schedule again, which is why onRestart builds a new one.
		mTimer.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mTimer = new Timer();
		mTimer.schedule(new Mytask(), 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAnim();
	}

	// 欢迎图片的反弹动画
	private void startAnim() {
		// The image starts half the parent's height above its place and falls back to its laid-out
		// position.
		TranslateAnimation animation01 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_PARENT, -0.5f,
				Animation.RELATIVE_TO_SELF, 0f);
		// 设置动画插值器(动画效果):这里设定的是反弹
		animation01.setDuration(3000);
		animation01.setInterpolator(new BounceInterpolator());
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation01.setDuration(3000);
		mImageView.startAnimation(animation01);
	}

	/**
	 * 初始化所有控件
	 * **/
	private void initViews() {

		mImageView = (ImageView) findViewById(R.id.welcome_Img);
	}

	class Mytask extends TimerTask {
		@Override
		public void run() {
			starttiao();
			// Finishing right after the start keeps the splash out of the back stack.
			Welcome_Activity.this.finish();
		}

		private void starttiao() {
			Intent intent= new Intent();
			if ("YES".equals(Islogin)) {
				intent.setClass(Welcome_Activity.this, AutoMainActivity.class);
			} else {
				intent.setClass(Welcome_Activity.this, LoginActivity.class);
			}
			startActivity(intent);
			
		}
	}
}
