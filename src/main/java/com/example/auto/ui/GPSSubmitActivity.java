/*
 * Collects a completion report for one work order: a date and time, a feedback category, and up to
 * five photos in each of two groups, A and B. A photo picked from the camera or gallery is written
 * to a fixed file for its slot under PATH_IMAGE, compressed and watermarked, sent at once to
 * ImageUpload under a key built from QK, and shown as a thumbnail; its delete label removes the
 * server entry and both local files. The delete labels also carry upload status, which checkUrl
 * reads before sending. submit checks the category, upload status and which group the operation
 * needs, then posts the form. On success it either finishes or opens GPSInfoActivity02 and
 * finishes once that returns OK.
 */
package com.example.auto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.qike.ImageUpload;
import com.example.auto.util.CheckNetworkConnectState;
import com.example.auto.util.DateTimePickDialogUtil;
import com.example.auto.util.ImageUtil;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.example.auto.util.Response;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the click listener for every photo tile, delete label, time field and category field;
 * toast and mDlg are inherited rather than declared here.
 */
public class GPSSubmitActivity extends Base implements View.OnClickListener {

	public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Working folder for all slot files; initData creates it if it is missing so setPicToView has
	 * somewhere to write.
	 */
	public static final String PATH_IMAGE = PATH_SDCARD + "/auto/Img";

	private String time;
	private String json;
	private String code;
	private String billid;
	/**
	 * Parsed from the "json" extra; its opt field decides which photo group submit requires, which
	 * first tile accepts a photo, and which categories DialogBox offers.
	 */
	private WaitTakeInActivity.GPSItem qkItem;

	private TextView mTxtSubmit;
	private TextView mTxt01;
	private TextView mTxt02;
	private TextView mTxtL;
	private RelativeLayout mRL01;
	private TextView mTxtDel01;
	private ImageView mImg01;
	private RelativeLayout mRL02C;
	private RelativeLayout mRL02C_01;
	private RelativeLayout mRL02C_02;
	private RelativeLayout mRL02;
	private TextView mTxtDel02;
	private ImageView mImg02;
	private TextView mTxtDel02C;
	private ImageView mImg02C;
	private TextView mTxtDel02C_01;
	private ImageView mImg02C_01;
	private TextView mTxtDel02C_02;
	private ImageView mImg02C_02;
	private RelativeLayout mRL03;

	private RelativeLayout mRL04;

	private RelativeLayout mRL05;
	private RelativeLayout mRL05C_01;
	private RelativeLayout mRL05C_02;
	private TextView mTxtDel03;
	private ImageView mImg03;
	private TextView mTxtDel04;
	private ImageView mImg04;
	private TextView mTxtDel05;
	private ImageView mImg05;
	private TextView mTxtDel05C_01;
	private ImageView mImg05C_01;
	private TextView mTxtDel05C_02;
	private ImageView mImg05C_02;

	/**
	 * Delete labels in slot order, A0 to A4 then B0 to B4; each is also handed to ImageUpload for
	 * its slot, and checkUrl scans their text for the failure string.
	 */
	private List<TextView> mList = new ArrayList<TextView>();

	/**
	 * Camera output file, named once when the activity is built, so every camera shot overwrites
	 * the same file before cropPhoto or cropPhoto02 copies it into a slot.
	 */
	private String tempPath = PATH_IMAGE + "/"
			+ System.currentTimeMillis() + ".jpg";
	
	/**
	 * One fixed file per group-A slot; submit and ImageUtil.firstEmpty treat an existing file as a
	 * filled slot, so these files are the real record of which slots hold photos.
	 */
	private String[] imgPath = { PATH_IMAGE + "/" + "gps_A1" + ".jpg",
			PATH_IMAGE + "/" + "gps_A2" + ".jpg",PATH_IMAGE + "/" + "gps_A3" + ".jpg",PATH_IMAGE + "/" + "gps_A4" + ".jpg",PATH_IMAGE + "/" +"gps_A5" + ".jpg"};
	private String[] imgPathB = { PATH_IMAGE + "/" + "gps_B1" + ".jpg",
			PATH_IMAGE + "/" + "gps_B2" + ".jpg",PATH_IMAGE + "/" + "gps_B3" + ".jpg",PATH_IMAGE + "/" + "gps_B4" + ".jpg",PATH_IMAGE + "/" +"gps_B5" + ".jpg"};

	/**
	 * Thumbnail paths for group A, made by getNewPath adding "_c" before the extension; field
	 * initializers run in textual order, so imgPath must stay declared above this line.
	 */
	private String[] newImgPath = { getNewPath(imgPath[0]),
			getNewPath(imgPath[1]), getNewPath(imgPath[2]), getNewPath(imgPath[3]),getNewPath(imgPath[4]) };
	private String[] newImgPath_02 = { getNewPath(imgPathB[0]),
			getNewPath(imgPathB[1]), getNewPath(imgPathB[2]), getNewPath(imgPathB[3]),getNewPath(imgPathB[4]) };

	/**
	 * Index i pairs with the i-th text passed to DialogBox; index 0 is the one category after
	 * which submit finishes instead of opening GPSInfoActivity02.
	 */
	private String[] feedbackCodes = { "p_auto04_c023_01", "p_auto04_c023_02",
			"p_auto04_c023_03", "p_auto04_c023_04", "p_auto04_c023_05",
			"p_auto04_c023_06" };

	/**
	 * Stays empty until a choice is made in DialogBox; submit refuses to send while it is empty.
	 */
	private String feedback = "";
	/**
	 * Taken once when the activity is built and used as the prefix of every upload key and image
	 * URL; with QK 123, slot 2 of group A is keyed "123_GPSA_2" in both cropPhoto and submit, and
	 * the two must match.
	 */
	long QK = System.currentTimeMillis();

	/**
	 * Index of the next slot to fill in group A (0 to 4). Adding a photo moves it to the first
	 * empty slot; deleting sets it back to the deleted slot.
	 */
	private int imgCount = 0;
	/**
	 * Next slot to fill in group B, kept the same way as imgCount by cropPhoto02 and delB.
	 */
	private int imgCount_B = 0;

	/**
	 * One LayoutParams object taken from mTxtL and given to every tile, so all tiles share this
	 * instance and its size.
	 */
	ViewGroup.LayoutParams para;
	ViewGroup.LayoutParams para02;

	/**
	 * Width in pixels, measured in onCreate before initView sizes the tiles from it.
	 */
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 得到屏幕宽度
		screenWidth = dm.widthPixels;
		
		// initData must run first, because initView puts the time read from the intent into
		// mTxt01.
		initData();
		initView();
	}

	private void initView() {

		mTxtSubmit = (TextView) findViewById(R.id.TxtSubmit);
		mTxtSubmit.setOnClickListener(this);

		mTxt01 = (TextView) findViewById(R.id.gps_submit_Txt01);
		mTxt01.setOnClickListener(this);
		mTxt01.setText(time);

		mTxt02 = (TextView) findViewById(R.id.gps_submit_Txt02);
		mTxt02.setOnClickListener(this);

		mTxtL = (TextView) findViewById(R.id.gps_submit_Location);

		// 上传图片
		mRL01 = (RelativeLayout) findViewById(R.id.gps_submit_RL01);
		mRL01.setOnClickListener(this);
		mRL02 = (RelativeLayout) findViewById(R.id.gps_submit_RL02);
		mRL02.setOnClickListener(this);
		mRL02C = (RelativeLayout) findViewById(R.id.gps_submit_RL02C);
		mRL02C.setOnClickListener(this);
		mRL02C_01 = (RelativeLayout) findViewById(R.id.getgps_submit_02C_01);
		mRL02C_01.setOnClickListener(this);
		mRL02C_02 = (RelativeLayout) findViewById(R.id.getgps_submit_02C_02);
		mRL02C_02.setOnClickListener(this);

		mImg01 = (ImageView) findViewById(R.id.gps_submit_Img01);
		mImg02 = (ImageView) findViewById(R.id.gps_submit_Img02);
		mImg02C = (ImageView) findViewById(R.id.gps_submit_Img02C);
		mImg02C_01 = (ImageView) findViewById(R.id.getgps_submit_02C_01_01);
		mImg02C_02 = (ImageView) findViewById(R.id.getgps_submit_02C_01_02);

		mTxtDel01 = (TextView) findViewById(R.id.gps_submit_TxtDel01);
		mTxtDel01.setOnClickListener(this);
		mTxtDel02 = (TextView) findViewById(R.id.gps_submit_TxtDel02);
		mTxtDel02.setOnClickListener(this);
		mTxtDel02C = (TextView) findViewById(R.id.gps_submit_TxtDel02C);
		mTxtDel02C.setOnClickListener(this);
		mTxtDel02C_01 = (TextView) findViewById(R.id.getgps_submit_TxtDel02C_01_01);
		mTxtDel02C_01.setOnClickListener(this);
		mTxtDel02C_02 = (TextView) findViewById(R.id.getgps_submit_TxtDel02C_01_02);
		mTxtDel02C_02.setOnClickListener(this);

		// Group-A labels go in first, in slot order, so mList index 0 to 4 matches slots A0 to A4.
		mList.add(mTxtDel01);
		mList.add(mTxtDel02);
		mList.add(mTxtDel02C);
		mList.add(mTxtDel02C_01);
		mList.add(mTxtDel02C_02);

		// 上传图片
		mRL03 = (RelativeLayout) findViewById(R.id.gps_submit_RL03);
		mRL03.setOnClickListener(this);
		mRL04 = (RelativeLayout) findViewById(R.id.gps_submit_RL04);
		mRL04.setOnClickListener(this);
		mRL05 = (RelativeLayout) findViewById(R.id.gps_submit_RL05);
		mRL05.setOnClickListener(this);
		mRL05C_01 = (RelativeLayout) findViewById(R.id.getgps_submit_05C_01);
		mRL05C_01.setOnClickListener(this);
		mRL05C_02 = (RelativeLayout) findViewById(R.id.getgps_submit_05C_02);
		mRL05C_02.setOnClickListener(this);

		mImg03 = (ImageView) findViewById(R.id.gps_submit_Img03);
		mImg04 = (ImageView) findViewById(R.id.gps_submit_Img04);
		mImg05 = (ImageView) findViewById(R.id.gps_submit_Img05);
		mImg05C_01 = (ImageView) findViewById(R.id.getgps_submit_05C_01_01);
		mImg05C_02 = (ImageView) findViewById(R.id.getgps_submit_05C_01_02);

		mTxtDel03 = (TextView) findViewById(R.id.gps_submit_TxtDel03);
		mTxtDel03.setOnClickListener(this);
		mTxtDel04 = (TextView) findViewById(R.id.gps_submit_TxtDel04);
		mTxtDel04.setOnClickListener(this);
		mTxtDel05 = (TextView) findViewById(R.id.gps_submit_TxtDel05);
		mTxtDel05.setOnClickListener(this);
		mTxtDel05C_01 = (TextView) findViewById(R.id.getgps_submit_TxtDel05C_01_01);
		mTxtDel05C_01.setOnClickListener(this);
		mTxtDel05C_02 = (TextView) findViewById(R.id.getgps_submit_TxtDel05C_01_02);
		mTxtDel05C_02.setOnClickListener(this);

		// Group-B labels follow, at mList index 5 to 9.
		mList.add(mTxtDel03);
		mList.add(mTxtDel04);
		mList.add(mTxtDel05);
		mList.add(mTxtDel05C_01);
		mList.add(mTxtDel05C_02);
		
		
		// 宽高设为(屏幕宽度-60dp)的1/3
		para = mTxtL.getLayoutParams();
		// Three tiles fit across after 60dp of margins; if dip2px gives 180 pixels for 60dp on a
		// 1080-pixel screen, each side is (1080 - 180) / 3 = 300 pixels.
		para.height = (screenWidth - Pref.dip2px(GPSSubmitActivity.this, 60))/3;
		para.width = (screenWidth - Pref.dip2px(GPSSubmitActivity.this, 60))/3;
		
		para02 = mTxtDel01.getLayoutParams();
		// Delete labels share the tile width but keep their own height.
		para02.width = (screenWidth - Pref.dip2px(GPSSubmitActivity.this, 60))/3;

		mRL01.setLayoutParams(para);
		mRL02.setLayoutParams(para);
		mRL02C.setLayoutParams(para);
		mRL02C_01.setLayoutParams(para);
		mRL02C_02.setLayoutParams(para);

		mTxtDel01.setLayoutParams(para02);
		mTxtDel02.setLayoutParams(para02);
		mTxtDel02C.setLayoutParams(para02);
		mTxtDel02C_01.setLayoutParams(para02);
		mTxtDel02C_02.setLayoutParams(para02);

		mTxtL.setLayoutParams(para);
		mRL03.setLayoutParams(para);
		mRL04.setLayoutParams(para);
		mRL05.setLayoutParams(para);
		mRL05C_01.setLayoutParams(para);
		mRL05C_02.setLayoutParams(para);

		mTxtDel03.setLayoutParams(para02);
		mTxtDel04.setLayoutParams(para02);
		mTxtDel05.setLayoutParams(para02);
		mTxtDel05C_01.setLayoutParams(para02);
		mTxtDel05C_02.setLayoutParams(para02);

	}

	private void initData() {
		Intent mIntent = getIntent();
		code = mIntent.getStringExtra("code");
		billid = mIntent.getStringExtra("billid");
		time = mIntent.getStringExtra("time");
		json = mIntent.getStringExtra("json");
		// Parsed before any click can reach the code that reads qkItem.opt.
		qkItem = JSON.parseObject(json, WaitTakeInActivity.GPSItem.class);

		// 建立目录
		File file = new File(PATH_IMAGE);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}

		}

		// Clears files left from an earlier session; submit treats any existing slot file as a
		// photo taken now, so stale files would otherwise add image URLs to the form.
		deleteTmpFile(imgPath);
		deleteTmpFile(imgPathB);
		deleteTmpFile(newImgPath);
		deleteTmpFile(newImgPath_02);
	}

	private void deleteTmpFile(String[] FileName) {
		for (String TmpFile : FileName) {
			File mFile = new File(TmpFile);
			if (mFile.exists())
				mFile.delete();
		}
	}

	/**
	 * Returns false at the first label whose text is the failure string; empty or hidden labels
	 * pass, so slots with no photo never block sending.
	 */
	private boolean checkUrl() {
		boolean bl = true;
		for (TextView tv : mList) {
			String url = tv.getText().toString();
			if ("上传失败".equals(url)) {
				bl = false;
				break;
			}

		}
		return bl;
	}

	/**
	 * Checks run in a fixed order: category, upload status, group-A photos, group-B photos. The
	 * first failing check shows a toast and returns before any request is made.
	 */
	private void submit() {
		String imga = "";
		String imgb = "";

		if (feedback.length() == 0) {
			toast("请填写反馈类别！");
			return;
		}

		// 检测图片上传
		if (!checkUrl()) {
			toast("有图片未上传成功,请查看");
			return;
		}

		// Adds one URL per existing slot file, keyed by slot index and joined by '#'; with QK 123
		// and files in A0 and A2 the value becomes base + "123_GPSA_0#" + base + "123_GPSA_2#"
		// before trimming.
		for (int i = 0; i < imgPath.length; i++) {
			File file = new File(imgPath[i]);
			if (file.exists()) {
				imga += "http://images.example/" + QK + "_GPSA_" + i + "#";
			}
		}

		if (imga.length() > 0) {
			// Drops the trailing '#' left by the loop; this runs only when at least one URL was
			// added, so the string is never empty here.
			imga = imga.substring(0, imga.length() - 1);
		} else {
			// 维修
			if (qkItem.opt.equals("维修")) {
				toast("请至少上传一张维修照片");
				return;
			}
		}

		//B组
		for (int i = 0; i < imgPathB.length; i++) {
			File file = new File(imgPathB[i]);
			if (file.exists()) {
				imgb += "http://images.example/" + QK + "_GPSB_" + i + "#";
			}
		}

		if (imgb.length() > 0) {
			imgb = imgb.substring(0, imgb.length() - 1);
		} else {
			// 安装
			if (qkItem.opt.equals("安装")) {
				toast("请至少上传一张安装照片");
				return;
			}
		}

		// Reads the shown time, which the date picker may have changed, rather than the time
		// passed in the intent.
		String strtime = mTxt01.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(GPSSubmitActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/gps_donea");
		RequestParams params = new RequestParams();

		params.put("billid", billid);
		// Falls back to "0" when no phone is stored in preferences.
		params.put("phone", Pref.getString(GPSSubmitActivity.this, "PHONE", "0"));
		params.put("type", feedback);
		params.put("imga", imga);
		params.put("imgb", imgb);
		params.put("time", strtime);

		final ProgressDialog dlg = ProgressDialog.show(GPSSubmitActivity.this,
				"", "请稍等");
		// Also stored in the inherited mDlg field, so the dialog is reachable outside this
		// callback.
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				// Parser.parse turns the raw body into the JSON text; a result of "1" counts as
				// success and anything else shows the resubmit toast.
				String jsonstr = Parser.parse(new String(responseBody));
				Response r = JSON.parseObject(jsonstr, Response.class);
				if ("1".equals(r.result)) {
					// Any category other than feedbackCodes[0] opens GPSInfoActivity02 with the
					// same extras; its OK result comes back as request 201 and finishes this
					// activity.
					if (!feedback.equalsIgnoreCase(feedbackCodes[0])) {
						Intent intent = new Intent();
						intent.setClass(GPSSubmitActivity.this,
								GPSInfoActivity02.class);
						intent.putExtra("billid", billid);
						intent.putExtra("code", code);
						intent.putExtra("time", time);
						intent.putExtra("json", json);
						startActivityForResult(intent, 201);
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else {
					toast("提交失败，请重新操作！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Tells a missing connection apart from a server or request failure, so the user
				// gets a different message for each.
				if (!CheckNetworkConnectState
						.isNetworkConnected(GPSSubmitActivity.this))
					toast("网络异常，请检查网络配置！");
				else
					toast("未请求到数据！");
			}

		});

	}

	/**
	 * Offers camera or gallery for a group-A photo; the camera writes to tempPath under request
	 * 101 and the gallery returns a URI under 100, and both reach cropPhoto through
	 * onActivityResult.
	 */
	private void addImg() {
		new AlertDialog.Builder(GPSSubmitActivity.this)
				.setItems(R.array.dialog_talk_post,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Uri dstUri = Uri.fromFile(new File(tempPath));
									Intent intentCamera = new Intent();
									intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
											dstUri);
									intentCamera
											.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intentCamera, 101);
									break;
								case 1:
									Intent intentPhoto = new Intent();
									intentPhoto
											.setAction(Intent.ACTION_PICK);
									intentPhoto
											.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
									startActivityForResult(intentPhoto, 100);
									break;
								default:
									break;
								}
							}

						}).create().show();
	}
	
	/**
	 * Same choice for group B, using requests 104 and 103, which lead to cropPhoto02.
	 */
	private void addImg02() {
		new AlertDialog.Builder(GPSSubmitActivity.this)
				.setItems(R.array.dialog_talk_post,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Uri dstUri = Uri.fromFile(new File(tempPath));
									Intent intentCamera = new Intent();
									intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
											dstUri);
									intentCamera
											.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intentCamera, 104);
									break;
								case 1:
									Intent intentPhoto = new Intent();
									intentPhoto
											.setAction(Intent.ACTION_PICK);
									intentPhoto
											.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
									startActivityForResult(intentPhoto, 103);
									break;
								default:
									break;
								}
							}

						}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results return here, so the cases below only run on RESULT_OK.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 100:
			// The gallery pick returns the chosen image's content URI in data.
			Uri uri = data.getData();
			cropPhoto(uri);
			break;
		case 101:
			// The camera returns no URI here; the photo is read back from tempPath, where
			// EXTRA_OUTPUT asked for it to be written.
			File temp = new File(tempPath);
			cropPhoto(Uri.fromFile(temp));
			break;
		case 201:
			// Request 201 is GPSInfoActivity02 finishing OK, which ends this activity with OK as
			// well.
			setResult(Activity.RESULT_OK);
			finish();
			break;
			
		case 103:
			Uri uri02 = data.getData();
			cropPhoto02(uri02);
			break;
		case 104:
			File temp02 = new File(tempPath);
			cropPhoto02(Uri.fromFile(temp02));
			break;
		
		}
	}

	/**
	 * Saves the picked bitmap into slot imgCount of group A, starts its upload and reveals the
	 * next empty tile. When all five slots are filled, imgCount is 5 and no case matches.
	 */
	public void cropPhoto(Uri uri) {
		try {

			// Loads the whole image; a missing or unreadable source throws and is caught below, so
			// no slot file, upload or counter change happens.
			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			
			switch (imgCount) {
			case 0:
				if (!"".equals(imgPath[0])) {
					// The slot file is written first, then compressed and watermarked in place, so
					// the file sent by the next call is the processed one.
					setPicToView(head, imgPath[0]);
					ImageUtil.compressAndAddWatermark(imgPath[0]);
				}
				
				ImageUpload.getUploadNew(QK + "_GPSA_0", imgPath[0], mTxtDel01);
				// Shows the next tile only once this slot holds a photo, so tiles appear one at a
				// time.
				mRL02.setVisibility(View.VISIBLE);
				mTxtDel01.setVisibility(View.VISIBLE);
				// The thumbnail is read from the "_c" path for this slot, not from the file just
				// written.
				mImg01.setImageBitmap(ImageUtil.setPic(mImg01, newImgPath[0]));
				break;
			case 1:
				if (!"".equals(imgPath[1])) {
					setPicToView(head, imgPath[1]);
					ImageUtil.compressAndAddWatermark(imgPath[1]);
				}
				ImageUpload.getUploadNew(QK + "_GPSA_1", imgPath[1], mTxtDel02);
				mRL02C.setVisibility(View.VISIBLE);
				mTxtDel02.setVisibility(View.VISIBLE);
				mImg02.setImageBitmap(ImageUtil.setPic(mImg02, newImgPath[1]));
				break;
			case 2:
				if (!"".equals(imgPath[2])) {
					setPicToView(head, imgPath[2]);
					ImageUtil.compressAndAddWatermark(imgPath[2]);
				}
				ImageUpload.getUploadNew(QK + "_GPSA_2", imgPath[2], mTxtDel02C);
				mRL02C_01.setVisibility(View.VISIBLE);
				mTxtDel02C.setVisibility(View.VISIBLE);
				mImg02C.setImageBitmap(ImageUtil.setPic(mImg02C, newImgPath[2]));
				break;
			case 3:
				if (!"".equals(imgPath[3])) {
					setPicToView(head, imgPath[3]);
					ImageUtil.compressAndAddWatermark(imgPath[3]);
				}
				ImageUpload.getUploadNew(QK + "_GPSA_3", imgPath[3], mTxtDel02C_01);
				mRL02C_02.setVisibility(View.VISIBLE);
				mTxtDel02C_01.setVisibility(View.VISIBLE);
				mImg02C_01.setImageBitmap(ImageUtil.setPic(mImg02C_01, newImgPath[3]));
				break;
			case 4:
				if (!"".equals(imgPath[4])) {
					setPicToView(head, imgPath[4]);
					ImageUtil.compressAndAddWatermark(imgPath[4]);
				}
				// The last slot has no next tile to reveal.
				ImageUpload.getUploadNew(QK + "_GPSA_4", imgPath[4], mTxtDel02C_02);
				mTxtDel02C_02.setVisibility(View.VISIBLE);
				mImg02C_02.setImageBitmap(ImageUtil.setPic(mImg02C_02, newImgPath[4]));
				break;
			}
			// If reading the bitmap throws, the method stops before this point and the counter
			// stays unchanged. Otherwise the next photo goes into the first empty slot, so no
			// kept photo is overwritten.
			imgCount = ImageUtil.firstEmpty(imgPath);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			toast("图片读取失败");
		} catch (IOException e) {
			e.printStackTrace();
			toast("图片读取失败");
		}
	}
	
	/**
	 * Group-B version of cropPhoto: same steps with imgPathB, newImgPath_02, keys "_GPSB_i" and
	 * tiles RL04 to RL05C_02, chosen by imgCount_B.
	 */
	public void cropPhoto02(Uri uri) {
		try {

			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			
			switch (imgCount_B) {
			case 0:
				if (!"".equals(imgPathB[0])) {
					setPicToView(head, imgPathB[0]);
					ImageUtil.compressAndAddWatermark(imgPathB[0]);
				}
				
				// The key must match the "_GPSB_" URL that submit builds for slot 0.
				ImageUpload.getUploadNew(QK + "_GPSB_0", imgPathB[0], mTxtDel03);
				mRL04.setVisibility(View.VISIBLE);
				mTxtDel03.setVisibility(View.VISIBLE);
				mImg03.setImageBitmap(ImageUtil.setPic(mImg03, newImgPath_02[0]));
				break;
			case 1:
				if (!"".equals(imgPathB[1])) {
					setPicToView(head, imgPathB[1]);
					ImageUtil.compressAndAddWatermark(imgPathB[1]);
				}
				ImageUpload.getUploadNew(QK + "_GPSB_1", imgPathB[1], mTxtDel04);
				mRL05.setVisibility(View.VISIBLE);
				mTxtDel04.setVisibility(View.VISIBLE);
				mImg04.setImageBitmap(ImageUtil.setPic(mImg04, newImgPath_02[1]));
				break;
			case 2:
				if (!"".equals(imgPathB[2])) {
					setPicToView(head, imgPathB[2]);
					ImageUtil.compressAndAddWatermark(imgPathB[2]);
				}
				ImageUpload.getUploadNew(QK + "_GPSB_2", imgPathB[2], mTxtDel05);
				mRL05C_01.setVisibility(View.VISIBLE);
				mTxtDel05.setVisibility(View.VISIBLE);
				mImg05.setImageBitmap(ImageUtil.setPic(mImg05, newImgPath_02[2]));
				break;
			case 3:
				if (!"".equals(imgPathB[3])) {
					setPicToView(head, imgPathB[3]);
					ImageUtil.compressAndAddWatermark(imgPathB[3]);
				}
				ImageUpload.getUploadNew(QK + "_GPSB_3", imgPathB[3], mTxtDel05C_01);
				mRL05C_02.setVisibility(View.VISIBLE);
				mTxtDel05C_01.setVisibility(View.VISIBLE);
				mImg05C_01.setImageBitmap(ImageUtil.setPic(mImg05C_01, newImgPath_02[3]));
				break;
			case 4:
				if (!"".equals(imgPathB[4])) {
					setPicToView(head, imgPathB[4]);
					ImageUtil.compressAndAddWatermark(imgPathB[4]);
				}
				ImageUpload.getUploadNew(QK + "_GPSB_4", imgPathB[4], mTxtDel05C_02);
				mTxtDel05C_02.setVisibility(View.VISIBLE);
				mImg05C_02.setImageBitmap(ImageUtil.setPic(mImg05C_02, newImgPath_02[4]));
				break;
			}
			// The next photo goes into the first empty slot.
			imgCount_B = ImageUtil.firstEmpty(imgPathB);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			toast("图片读取失败");
		} catch (IOException e) {
			e.printStackTrace();
			toast("图片读取失败");
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 70, but only while external storage is mounted;
	 * otherwise nothing is written. The stream is flushed and closed in finally whenever it was
	 * opened.
	 */
	private void setPicToView(Bitmap mBitmap, String path) {
		FileOutputStream fos = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				fos = new FileOutputStream(path);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);// 把数据写入文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	/**
	 * Removes slot pos of group A on a new thread: ImageUpload.deleteFile gets the slot key with
	 * its label and image, then both the slot file and its "_c" file are deleted. Deleting the
	 * slot file is what makes submit drop its URL and firstEmpty see the slot as free. Values 0 to
	 * 3 pick their own branch and any other value is handled as slot 4.
	 */
	private void del(int pos) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (pos == 0) {
					ImageUpload.deleteFile(
							QK + "_GPSA_0", mTxtDel01, mImg01);
					File imgA = new File(newImgPath[0]);
					File imgB = new File(imgPath[0]);
					imgA.delete();
					imgB.delete();
				}else if (pos == 1) {
					ImageUpload.deleteFile(
							QK + "_GPSA_1", mTxtDel02, mImg02);
					File imgA = new File(newImgPath[1]);
					File imgB = new File(imgPath[1]);
					imgA.delete();
					imgB.delete();
				} else if (pos == 2) {
					ImageUpload.deleteFile(
							QK + "_GPSA_2", mTxtDel02C, mImg02C);
					File imgA = new File(newImgPath[2]);
					File imgB = new File(imgPath[2]);
					imgA.delete();
					imgB.delete();
				} else if (pos == 3) {
					ImageUpload.deleteFile(
							QK + "_GPSA_3", mTxtDel02C_01, mImg02C_01);
					File imgA = new File(newImgPath[3]);
					File imgB = new File(imgPath[3]);
					imgA.delete();
					imgB.delete();
				} else {
					ImageUpload.deleteFile(
							QK + "_GPSA_4", mTxtDel02C_02, mImg02C_02);
					File imgA = new File(newImgPath[4]);
					File imgB = new File(imgPath[4]);
					imgA.delete();
					imgB.delete();
				}
			}
		}).start();

		// Set at once, before the thread runs, so the next photo refills the slot just cleared.
		// Later slots keep their files; after the refill, cropPhoto moves on to the first empty slot.
		imgCount = pos;
	}
	
	/**
	 * Group-B version of del, using the "_GPSB_" keys, imgPathB and newImgPath_02.
	 */
	private void delB(int pos) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (pos == 0) {
					ImageUpload.deleteFile(
							QK + "_GPSB_0", mTxtDel03, mImg03);
					File imgA = new File(newImgPath_02[0]);
					File imgB = new File(imgPathB[0]);
					imgA.delete();
					imgB.delete();
				}else if (pos == 1) {
					ImageUpload.deleteFile(
							QK + "_GPSB_1", mTxtDel04, mImg04);
					File imgA = new File(newImgPath_02[1]);
					File imgB = new File(imgPathB[1]);
					imgA.delete();
					imgB.delete();
				} else if (pos == 2) {
					ImageUpload.deleteFile(
							QK + "_GPSB_2", mTxtDel05, mImg05);
					File imgA = new File(newImgPath_02[2]);
					File imgB = new File(imgPathB[2]);
					imgA.delete();
					imgB.delete();
				} else if (pos == 3) {
					ImageUpload.deleteFile(
							QK + "_GPSB_3", mTxtDel05C_01, mImg05C_01);
					File imgA = new File(newImgPath_02[3]);
					File imgB = new File(imgPathB[3]);
					imgA.delete();
					imgB.delete();
				} else {
					ImageUpload.deleteFile(
							QK + "_GPSB_4", mTxtDel05C_02, mImg05C_02);
					File imgA = new File(newImgPath_02[4]);
					File imgB = new File(imgPathB[4]);
					imgA.delete();
					imgB.delete();
				}
			}
		}).start();

		// Set at once, like imgCount in del, so the next group-B photo refills the slot just
		// cleared.
		imgCount_B = pos;
	}

	/**
	 * Joins the two parts from ImageUtil.splitPath with "_c." between them, giving the companion
	 * thumbnail path for a slot file.
	 */
	private String getNewPath(String path) {
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c" + "." + twoParts[1];
		return newPath;
	}

	/**
	 * Shows six category choices in a custom dialog and hides some by operation: "安装" leaves
	 * choices 3, 5 and 6, "维修" leaves 1, 2, 5 and 6, and any other opt leaves 4, 5 and 6. Each
	 * choice shows its text in mTxt02 and sets feedback to the code at the same index.
	 */
	private void DialogBox(final String text01, final String text02,
			final String text03, final String text04, final String text05,
			final String text06) {
		final View view = View.inflate(this, R.layout.select_dialog_num4, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.select_dialog_Txt01);
		TextView Txt02 = (TextView) view.findViewById(R.id.select_dialog_Txt02);
		TextView Txt03 = (TextView) view.findViewById(R.id.select_dialog_Txt03);
		TextView Txt04 = (TextView) view.findViewById(R.id.select_dialog_Txt04);
		TextView Txt05 = (TextView) view.findViewById(R.id.select_dialog_Txt05);
		TextView Txt06 = (TextView) view.findViewById(R.id.select_dialog_Txt06);

		Txt01.setText(text01);
		Txt02.setText(text02);
		Txt03.setText(text03);
		Txt04.setText(text04);
		Txt05.setText(text05);
		Txt06.setText(text06);

		if ("安装".equals(qkItem.opt)) {
			Txt01.setVisibility(View.GONE);
			Txt02.setVisibility(View.GONE);
			Txt04.setVisibility(View.GONE);
		} else if ("维修".equals(qkItem.opt)) {
			Txt03.setVisibility(View.GONE);
			Txt04.setVisibility(View.GONE);
		} else {
			Txt01.setVisibility(View.GONE);
			Txt02.setVisibility(View.GONE);
			Txt03.setVisibility(View.GONE);
		}

		final Dialog dialog1 = new Dialog(GPSSubmitActivity.this,
				R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();

		Txt01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				mTxt02.setText(text01);
				// Only this choice sets feedbackCodes[0], which makes a successful submit finish
				// directly.
				feedback = feedbackCodes[0];
			}
		});

		Txt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				mTxt02.setText(text02);
				feedback = feedbackCodes[1];
			}
		});

		Txt03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				mTxt02.setText(text03);
				feedback = feedbackCodes[2];
			}
		});

		Txt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				mTxt02.setText(text04);
				feedback = feedbackCodes[3];
			}
		});

		Txt05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				mTxt02.setText(text05);
				feedback = feedbackCodes[4];
			}
		});

		Txt06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				mTxt02.setText(text06);
				feedback = feedbackCodes[5];
			}
		});

		// A tap on the dialog body outside the choices closes it and leaves feedback as it was.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Maps each view to its action: tiles add a photo to their group, delete labels pass their
		// slot index, and the two text fields open the time picker or the category dialog.
		switch (v.getId()) {
		case R.id.TxtSubmit:
			submit();
			break;
		case R.id.gps_submit_Txt01:
			selectDateTime();
			break;
		case R.id.gps_submit_Txt02:
			DialogBox("维修-完成未更换设备", "维修-完成", "安装-完成", "拆除-完成", "维修-更换SIM卡", "维修-更换设备");
			break;
		case R.id.gps_submit_RL01:
			// Only the first group-A tile checks the operation; later tiles become visible only
			// after a photo is added, so they call addImg directly.
			if (qkItem.opt.equals("维修")) {
				addImg();
			} else {
				toast("非维修操作类型不能上传维修照片");
			}
			break;
		case R.id.gps_submit_TxtDel01:
			del(0);
			break;
		case R.id.gps_submit_RL02:
			addImg();
			break;
		case R.id.gps_submit_TxtDel02:
			del(1);
			break;
		case R.id.gps_submit_RL02C:
			addImg();
			break;
		case R.id.gps_submit_TxtDel02C:
			del(2);
			break;
		case R.id.getgps_submit_02C_01:
			addImg();
			break;
		case R.id.getgps_submit_TxtDel02C_01_01:
			del(3);
			break;
		case R.id.getgps_submit_02C_02:
			addImg();
			break;
		case R.id.getgps_submit_TxtDel02C_01_02:
			del(4);
			break;
		case R.id.gps_submit_RL03:
			// Same check for group B: the first tile accepts photos only when opt is "安装".
			if (qkItem.opt.equals("安装")) {
				addImg02();
			} else {
				toast("非安装操作类型不能上传安装照片");
			}
			break;
		case R.id.gps_submit_TxtDel03:
			delB(0);
			break;
		case R.id.gps_submit_RL04:
			addImg02();
			break;
		case R.id.gps_submit_TxtDel04:
			delB(1);
			break;
		case R.id.gps_submit_RL05:
			addImg02();
			break;
		case R.id.gps_submit_TxtDel05:
			delB(2);
			break;
		case R.id.getgps_submit_05C_01:
			addImg02();
			break;
		case R.id.getgps_submit_TxtDel05C_01_01:
			delB(3);
			break;
		case R.id.getgps_submit_05C_02:
			addImg02();
			break;
		case R.id.getgps_submit_TxtDel05C_01_02:
			delB(4);
			break;
		}
	}

	private void selectDateTime() {
		// Reformats the intent time for the picker: "Y-M-D h:m" becomes "Y-M-D日 h:m", then
		// splitting on '-' gives "Y年M月D日 h:m". At least two hyphens are needed, or indexing the
		// split result throws; text after a third hyphen is dropped.
		String initDateTime = getIntent().getStringExtra("time");
		initDateTime = initDateTime.replace(" ", "日 ");
		initDateTime = initDateTime.split("-")[0] + "年" + initDateTime.split("-")[1] + "月"
				+ initDateTime.split("-")[2];
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				GPSSubmitActivity.this, initDateTime, billid);
		// The picker writes its result into mTxt01, which is where submit reads the time.
		dateTimePicKDialog.dateTimePicKDialog(mTxt01);
	}

	@Override
	public void back(View v) {
		// Returns OK even without a submit, the same result that submit and request 201 report.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected String $getTitle() {
		// The title shows the order code from the "code" extra.
		return "订单编号：" + getIntent().getStringExtra("code");
	}

	@Override
	protected int $getLayout() {
		return R.layout.gps_submit;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
