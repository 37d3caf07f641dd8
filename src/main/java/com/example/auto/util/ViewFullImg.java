/*
 * Shows a row of full-size images in a swipeable pager, one fragment per image, with a row of up
 * to ten position dots underneath. The intent supplies a "#"-separated path string and a 1-based
 * starting position. initData splits the paths into preset bundles and fragments and marks the
 * starting dot. initView then hands those fragments to the pager and re-marks the dots on every
 * page change. Because initView reads the list and dot fields that initData fills, the two must
 * run in that order, after the layout is set.
 */
package com.example.auto.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.auto.R;
import com.example.auto.adapter.MyPagerAdapter;

import java.util.ArrayList;

/**
 * 查看大图类
 * @package com.example.auto.util
 */
public class ViewFullImg extends FragmentActivity{

	/**
	 * Set to its view only in initView, after initData has run.
	 */
	private ViewPager mViewPager;												// 显示大图的控件
	/**
	 * 1-based position read from the intent, so the pager index is this value minus one.
	 */
	private int mCurrentImg = 0;												// 当前图片的位置
	/**
	 * Holds only the fragments that actually have a path, in path order; this is the list the
	 * adapter pages through.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();		// 用于显示的Fragment
	/**
	 * Ten prebuilt fragments; the first n are used for n paths, and the rest stay unused.
	 */
	private ArrayList<Fragment> mFragment = new ArrayList<Fragment>();			// 所有图片容器
	private ArrayList<Bundle> mBundle = new ArrayList<Bundle>();				// 所有bundle容器
	private Bundle argu0,argu1,argu2,argu3,argu4,
				   argu5,argu6,argu7,argu8,argu9;
	private ArrayList<ImageView> mIv = new ArrayList<ImageView>();				// 所有imageView容器
	private ImageView mImg1,mImg2,mImg3,mImg4,mImg5,
					  mImg6,mImg7,mImg8,mImg9,mImg10;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because initData looks up the dot views in it.
		setContentView(R.layout.view_full_img);
		initData();
		initView();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Swaps in the back-navigation transition whenever this screen is paused.
		overridePendingTransition(R.anim.animations_back_in, R.anim.animations_back_out);
	}
	

	/**
	 * 加载相应图片数据
	 */
	private void initData() {
		String url = getIntent().getStringExtra("url");					// 要查看的图片的全部信息
		String loc = getIntent().getStringExtra("location");			// 要查看的图片的位置
		// Integer.valueOf throws if the extra is missing or not a number, so callers must always
		// pass "location".
		mCurrentImg = Integer.valueOf(loc);
		// For example, "a#b#c" gives three paths, and so three pages and three dots.
		String[] pathList = url.split("#");
		int length = pathList.length;
		
		// 如果要查看图片个数大于1，显示图片位置提示标志
		mImg1 = (ImageView)findViewById(R.id.img1);
		mImg2 = (ImageView)findViewById(R.id.img2);
		mImg3 = (ImageView)findViewById(R.id.img3);
		mImg4 = (ImageView)findViewById(R.id.img4);
		mImg5 = (ImageView)findViewById(R.id.img5);
		mImg6 = (ImageView)findViewById(R.id.img6);
		mImg7 = (ImageView)findViewById(R.id.img7);
		mImg8 = (ImageView)findViewById(R.id.img8);
		mImg9 = (ImageView)findViewById(R.id.img9);
		mImg10 = (ImageView)findViewById(R.id.img10);
		
		mIv.add(mImg1);
		mIv.add(mImg2);
		mIv.add(mImg3);
		mIv.add(mImg4);
		mIv.add(mImg5);
		mIv.add(mImg6);
		mIv.add(mImg7);
		mIv.add(mImg8);
		mIv.add(mImg9);
		mIv.add(mImg10);
		

		  argu0 = new Bundle();
		  argu1 = new Bundle();
		  argu2 = new Bundle();
		  argu3 = new Bundle();
		  argu4 = new Bundle();
		  argu5 = new Bundle();
		  argu6 = new Bundle();
		  argu7 = new Bundle();
		  argu8 = new Bundle();
		  argu9 = new Bundle();
		  
		  mBundle.add(argu0);
		  mBundle.add(argu1);
		  mBundle.add(argu2);
		  mBundle.add(argu3);
		  mBundle.add(argu4);
		  mBundle.add(argu5);
		  mBundle.add(argu6);
		  mBundle.add(argu7);
		  mBundle.add(argu8);
		  mBundle.add(argu9);
		  
		  // Clearing keeps a repeated initData call from adding the same fragments twice.
		  mFragmentList.clear();						// 初始显示前先将mFragmentList清空
		  Fragment_Big_Image fragment01 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment02 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment03 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment04 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment05 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment06 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment07 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment08 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment09 = new Fragment_Big_Image();
		  Fragment_Big_Image fragment10 = new Fragment_Big_Image();

		  mFragment.add(fragment01);
		  mFragment.add(fragment02);
		  mFragment.add(fragment03);
		  mFragment.add(fragment04);
		  mFragment.add(fragment05);
		  mFragment.add(fragment06);
		  mFragment.add(fragment07);
		  mFragment.add(fragment08);
		  mFragment.add(fragment09);
		  mFragment.add(fragment10);
		  
		  // The loop indexes into the ten prebuilt bundles, fragments and dots, so it relies on
		  // the split producing at most ten paths.
		  for(int i =0; i < length; i++)
		  {
			  // Each fragment reads its image from its own bundle under the key "path".
			  mBundle.get(i).putString("path", pathList[i]);
			  mFragment.get(i).setArguments(mBundle.get(i));
			  mFragmentList.add(mFragment.get(i));					// 添加要现实的碎片
			  // With a single image no dots are shown, since there is nothing to page through.
			  if (length > 1) {
				  mIv.get(i).setVisibility(View.VISIBLE);
			  }
		}
		
		  
		  // Cases run from 1 to 10 because the position is 1-based; with "a#b#c" and location "2",
		  // the second dot is checked. Zero or any out-of-range value leaves every dot unchecked.
		  switch (mCurrentImg) {
		case 1:
			mImg1.setImageResource(R.drawable.img_checked_flag);
			break;
		case 2:
			mImg2.setImageResource(R.drawable.img_checked_flag);
			break;
		case 3:
			mImg3.setImageResource(R.drawable.img_checked_flag);
			break;
		case 4:
			mImg4.setImageResource(R.drawable.img_checked_flag);
			break;
		case 5:
			mImg5.setImageResource(R.drawable.img_checked_flag);
			break;
		case 6:
			mImg6.setImageResource(R.drawable.img_checked_flag);
			break;
		case 7:
			mImg7.setImageResource(R.drawable.img_checked_flag);
			break;
		case 8:
			mImg8.setImageResource(R.drawable.img_checked_flag);
			break;
		case 9:
			mImg9.setImageResource(R.drawable.img_checked_flag);
			break;
		case 10:
			mImg10.setImageResource(R.drawable.img_checked_flag);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化ViewPages
	 */
	private void initView() {
		mViewPager = (ViewPager)findViewById(R.id.iv);
		
		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);
		// Keeps one page on each side of the current one alive while swiping.
		mViewPager.setOffscreenPageLimit(1);
		// Turns the 1-based position into the pager's 0-based index, so location "2" opens page 1.
		mViewPager.setCurrentItem(mCurrentImg-1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int arg0) {
				// Clearing every dot first leaves exactly one checked once the case below runs.
				resetImg();
				// Unlike the startup switch, page indexes here are 0-based, so page 0 checks the
				// first dot.
				switch (arg0) {
				case 0:
					mImg1.setImageResource(R.drawable.img_checked_flag);
					break;
				case 1:
					mImg2.setImageResource(R.drawable.img_checked_flag);
					break;
				case 2:
					mImg3.setImageResource(R.drawable.img_checked_flag);
					break;
				case 3:
					mImg4.setImageResource(R.drawable.img_checked_flag);
					break;
				case 4:
					mImg5.setImageResource(R.drawable.img_checked_flag);
					break;
				case 5:
					mImg6.setImageResource(R.drawable.img_checked_flag);
					break;
				case 6:
					mImg7.setImageResource(R.drawable.img_checked_flag);
					break;
				case 7:
					mImg8.setImageResource(R.drawable.img_checked_flag);
					break;
				case 8:
					mImg9.setImageResource(R.drawable.img_checked_flag);
					break;
				case 9:
					mImg10.setImageResource(R.drawable.img_checked_flag);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * Sets all ten dots to the unchecked image, including hidden ones, which is harmless because
	 * they are not visible.
	 */
	private void resetImg() {
		mImg1.setImageResource(R.drawable.img_uncheck_flag);
		mImg2.setImageResource(R.drawable.img_uncheck_flag);
		mImg3.setImageResource(R.drawable.img_uncheck_flag);
		mImg4.setImageResource(R.drawable.img_uncheck_flag);
		mImg5.setImageResource(R.drawable.img_uncheck_flag);
		mImg6.setImageResource(R.drawable.img_uncheck_flag);
		mImg7.setImageResource(R.drawable.img_uncheck_flag);
		mImg8.setImageResource(R.drawable.img_uncheck_flag);
		mImg9.setImageResource(R.drawable.img_uncheck_flag);
		mImg10.setImageResource(R.drawable.img_uncheck_flag);
	}
}
