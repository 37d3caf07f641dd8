/*
 * A LinearLayout that acts as a button with a press effect: it shrinks to 90% on touch-down and
 * grows back on release or cancel. It reports a click through ClickListener only if the finger is
 * lifted inside its bounds. The view size needed for that check is cached in onSizeChanged.
 */
package com.example.auto.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * 有缩放效果的按钮
 * @package com.example.auto.view
 */
public class MyLinearLayout extends LinearLayout{

	/**
	 * Animations are posted to this handler rather than started directly inside onTouchEvent.
	 */
	private Handler mHandler;								// 用于运行anim动画的handler
	/**
	 * Both stay zero until the first layout, so a release before then only counts at the point
	 * (0,0).
	 */
	private int mHeight,mWidth;
	private Animator anim1,anim2;							// 属性动画一 二
	private ClickListener listener;
	
	// 通过监听器实现点击事件
	public interface ClickListener {						// 接口
		public void onClick();
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler();
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The release hit test checks against the whole view, padding included, as touch
		// coordinates are relative to the view's own edges.
		mHeight = getHeight();
		mWidth = getWidth();
	}
	
	// 初始化属性动画
	private void init() {
		
		// anim1：长宽0.9
		PropertyValuesHolder valueHolder_1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f);
		PropertyValuesHolder valuesHolder_2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f);

		// Shrinks the view to 90% in both directions over 200 ms.
		anim1 = ObjectAnimator.ofPropertyValuesHolder(this, valueHolder_1,valuesHolder_2);
		anim1.setDuration(200);		
		anim1.setInterpolator(new LinearInterpolator());
		
		// anim2：0.9 + 0.1
		PropertyValuesHolder valueHolder_3 = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f);	
		PropertyValuesHolder valuesHolder_4 = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f);		
		
		// The reverse of anim1, returning from 90% to full size.
		anim2 = ObjectAnimator.ofPropertyValuesHolder(this, valueHolder_3,valuesHolder_4);
		anim2.setDuration(200);		
		anim2.setInterpolator(new LinearInterpolator());
	}
	
	// 设置监听器
	public void setClickListener(ClickListener clickListener){
		this.listener = clickListener;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		
		// 按下:缩小
		case MotionEvent.ACTION_DOWN:		
			mHandler.post(new Runnable() {			
				@Override
				public void run() {
					// Ending the restore animation first snaps the view to full size, so the
					// shrink always starts from 1.0 even after a fast re-tap.
					anim2.end();
					anim1.start();
				}
			});
			break;
		
		// 撤销:还原
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture restores the size but never fires a click.
			mHandler.post(new Runnable() {			
				@Override
				public void run() {
					anim1.end();
					anim2.start();
				}
			});		
			break;
		
		// 释放：还原
		case MotionEvent.ACTION_UP:
			mHandler.post(new Runnable() {			
				@Override
				public void run() {
					anim1.end();
					anim2.start();
				}
			});		
			
			// 判断当手指释放的时候，这个点是否在这个按钮上面
			if(listener !=null && innerImageView(event.getX(),event.getY())){
				listener.onClick();
			}			
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what keeps the later UP and CANCEL
		// events coming to this view.
		return true;
	}
	
	/**
	 * The bounds are inclusive, from 0 up to the view's width and height.
	 */
	protected boolean innerImageView(float x, float y) {  
        return x >= 0 && x <= mWidth && y >= 0 && y <= mHeight;  
    } 
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
