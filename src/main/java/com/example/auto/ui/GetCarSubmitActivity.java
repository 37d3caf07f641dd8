/*
 * Collects an order's pickup record: up to five photos in each of three groups, plus oil and
 * mileage readings, then posts them with the bill id to the server. On start it reads code, billid
 * and json from the launching intent and deletes leftover slot files. It then sizes the photo
 * tiles from the screen width and fetches the order record into mItem. Each photo, from camera or
 * gallery, is written to a fixed slot file and uploaded under a key built from createTime, a group
 * letter and the slot index; its delete label is kept in mList. submit() builds the image URL
 * lists from the slot files still on disk and, on a result of "1", opens GetCarInfoActivity02,
 * whose return finishes this screen.
 */
package com.example.auto.ui;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.qike.ImageUpload;
import com.example.auto.qike.ImgView;
import com.example.auto.util.CheckNetworkConnectState;
import com.example.auto.util.ImageUtil;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.example.auto.util.Response;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements OnClickListener so that one onClick handles every photo tile and delete label
 * registered in initView.
 */
public class GetCarSubmitActivity extends Base implements OnClickListener{

	
	/**
	 * Order code from the launching intent; handed on to GetCarInfoActivity02 after a successful
	 * submit.
	 */
	private String code;
	/**
	 * Bill id from the intent; both load() and submit() send it as "billid", so initData must fill
	 * it before either runs.
	 */
	private String billid;

	/**
	 * Order record parsed from the load() response; it stays null until that request succeeds.
	 */
	private WaitDoingActivity.Item mItem;
	/**
	 * Raw json extra from the intent, forwarded unchanged to GetCarInfoActivity02; load() declares
	 * its own local of the same name, which does not touch this field.
	 */
	private String json;
	
	private TextView  mTxtSubmit;
	/**
	 * Oil and mileage inputs; submit() trims both and will not post while either is empty.
	 */
	private EditText get_oil,get_km;
	/**
	 * Looked up only inside the load() success callback, and hidden there when the order type
	 * matches the pickup-service string.
	 */
	private LinearLayout img_quche;
	
	private TextView Txt01,Txt02,Txt03;
	/**
	 * Row containers for each group; cropPhoto makes a group's row visible when its slot 1 or slot
	 * 2 is filled.
	 */
	private LinearLayout mLL01,mLL02,mLL03;
	/**
	 * Photo tiles of group 01; a tap opens the camera or gallery chooser, and the processed
	 * preview is drawn back into the tile.
	 */
	private ImageView mImg01_A,mImg01_B,mImg01_C,mImg01_D,mImg01_E;
	/**
	 * Per-slot containers; initView gives them the tile size, and cropPhoto reveals further ones
	 * as slots fill, e.g. filling slot A reveals B.
	 */
	private RelativeLayout mRL01_A,mRL01_B,mRL01_C,mRL01_D,mRL01_E
						  ,mRL02_A,mRL02_B,mRL02_C,mRL02_D,mRL02_E
						  ,mRL03_A,mRL03_B,mRL03_C,mRL03_D,mRL03_E;
	private ImageView mImg02_A,mImg02_B,mImg02_C,mImg02_D,mImg02_E;
	private ImageView mImg03_A,mImg03_B,mImg03_C,mImg03_D,mImg03_E;
	/**
	 * Per-slot delete labels; a tap asks for confirmation, and the same view is handed to
	 * ImageUpload.getUploadNew and ImageUpload.deleteFile, while checkUrl reads its text.
	 */
	private TextView mTxtDel01_A,mTxtDel01_B,mTxtDel01_C,mTxtDel01_D,mTxtDel01_E
					,mTxtDel02_A,mTxtDel02_B,mTxtDel02_C,mTxtDel02_D,mTxtDel02_E
					,mTxtDel03_A,mTxtDel03_B,mTxtDel03_C,mTxtDel03_D,mTxtDel03_E;
	/**
	 * All fifteen delete labels, added in initView in group order 01, 02, 03 and slot order A to
	 * E; checkUrl scans this list.
	 */
	private List<TextView> mList =new ArrayList<TextView>();
	/**
	 * Each object is shared by every view it is set on, so changing one of them later resizes all
	 * of those views together.
	 */
	ViewGroup.LayoutParams para,para02,para03;
	/**
	 * Screen width in pixels, stored in onCreate before initView uses it to size the tiles.
	 */
	int screenWidth ;
	
    /**
     * Evaluated once when the class loads; every slot path below is built from it.
     */
    public static final String PATH_SDCARD = Environment  
            .getExternalStorageDirectory().getPath();  
    /**
     * All three groups use the same directory; their files are told apart only by the B_ and C_
     * name prefixes.
     */
    public static final String PATH_IMAGE = PATH_SDCARD + "/auto/Img"; 
    public static final String PATH_IMAGE_02 = PATH_SDCARD + "/auto/Img"; 
    public static final String PATH_IMAGE_03 = PATH_SDCARD + "/auto/Img"; 
    
    
	
	/**
	 * Order matters: the width must be known before initView sizes the tiles, and initData must
	 * read billid before load() posts it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initData();
		initView();
		
		load();
	}
	/**
	 * Fetches the order record for billid; the result is only stored in mItem and used to hide the
	 * pickup image row, so the rest of the screen works without it.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(GetCarSubmitActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/sigbill");
		RequestParams params = new RequestParams();
		params.put("billid", billid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is passed through Parser.parse and then mapped by fastjson onto
				// WaitDoingActivity.Item.
				String json = Parser.parse(new String(arg2));
				mItem = JSON.parseObject(json, WaitDoingActivity.Item.class);
				img_quche=(LinearLayout) findViewById(R.id.img_quche);
				// The constant is written first, so a null type simply leaves the row visible
				// instead of throwing.
				if ("取车服务".equals(mItem.type)) {
					img_quche.setVisibility(View.GONE);
				}
			}
			
			// A failed request is ignored; mItem stays null, and the guard in onClick then skips
			// the three order-photo viewers.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	/**
	 * Looks up every view, registers this activity as click listener, fills mList, and gives each
	 * tile a square size derived from the screen width.
	 */
	private void initView() {
		mTxtSubmit=(TextView)findViewById(R.id.TxtSubmit);
		get_oil=(EditText)findViewById(R.id.findcar_get_oil);
		get_km=(EditText)findViewById(R.id.findcar_get_km);
		// The submit label runs the full validation and upload in submit().
		mTxtSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		
		Txt01=(TextView) findViewById(R.id.getcar_submit_Txt01);
		mLL01 = (LinearLayout) findViewById(R.id.getcar_submit_LL01);
		mImg01_A = (ImageView) findViewById( R.id.getcar_submit_Img01_a);
		mImg01_B = (ImageView) findViewById( R.id.getcar_submit_Img01_b);
		mImg01_C = (ImageView) findViewById( R.id.getcar_submit_Img01_c);
		mImg01_D = (ImageView) findViewById( R.id.getcar_submit_Img01_d);
		mImg01_E = (ImageView) findViewById( R.id.getcar_submit_Img01_e);
		mImg01_A.setOnClickListener(this);
		mImg01_B.setOnClickListener(this);
		mImg01_C.setOnClickListener(this);
		mImg01_D.setOnClickListener(this);
		mImg01_E.setOnClickListener(this);
		
		mRL01_A = (RelativeLayout) findViewById(R.id.getcar_submit_RL01_a);
		mRL01_B = (RelativeLayout) findViewById(R.id.getcar_submit_RL01_b);
		mRL01_C = (RelativeLayout) findViewById(R.id.getcar_submit_RL01_c);
		mRL01_D = (RelativeLayout) findViewById(R.id.getcar_submit_RL01_d);
		mRL01_E = (RelativeLayout) findViewById(R.id.getcar_submit_RL01_e);

		mTxtDel01_A = (TextView) findViewById(R.id.getcar_submit_TxtDel01_a);
		mTxtDel01_B = (TextView) findViewById(R.id.getcar_submit_TxtDel01_b);
		mTxtDel01_C = (TextView) findViewById(R.id.getcar_submit_TxtDel01_c);
		mTxtDel01_D = (TextView) findViewById(R.id.getcar_submit_TxtDel01_d);
		mTxtDel01_E = (TextView) findViewById(R.id.getcar_submit_TxtDel01_e);
		mTxtDel01_A.setOnClickListener(this);
		mTxtDel01_B.setOnClickListener(this);
		mTxtDel01_C.setOnClickListener(this);
		mTxtDel01_D.setOnClickListener(this);
		mTxtDel01_E.setOnClickListener(this);
		// Group 01 labels go in first; checkUrl treats all fifteen the same, so the order only
		// fixes the scanning order.
		mList.add(mTxtDel01_A);
		mList.add(mTxtDel01_B);
		mList.add(mTxtDel01_C);
		mList.add(mTxtDel01_D);
		mList.add(mTxtDel01_E);
		
		Txt02=(TextView) findViewById(R.id.getcar_submit_Txt02);
		mLL02 = (LinearLayout) findViewById(R.id.getcar_submit_LL02);
		mImg02_A = (ImageView) findViewById( R.id.getcar_submit_Img02_a);
		mImg02_B = (ImageView) findViewById( R.id.getcar_submit_Img02_b);
		mImg02_C = (ImageView) findViewById( R.id.getcar_submit_Img02_c);
		mImg02_D = (ImageView) findViewById( R.id.getcar_submit_Img02_d);
		mImg02_E = (ImageView) findViewById( R.id.getcar_submit_Img02_e);
		
		mImg02_A.setOnClickListener(this);
		mImg02_B.setOnClickListener(this);
		mImg02_C.setOnClickListener(this);
		mImg02_D.setOnClickListener(this);
		mImg02_E.setOnClickListener(this);
		
		mRL02_A = (RelativeLayout) findViewById(R.id.getcar_submit_RL02_a);
		mRL02_B = (RelativeLayout) findViewById(R.id.getcar_submit_RL02_b);
		mRL02_C = (RelativeLayout) findViewById(R.id.getcar_submit_RL02_c);
		mRL02_D = (RelativeLayout) findViewById(R.id.getcar_submit_RL02_d);
		mRL02_E = (RelativeLayout) findViewById(R.id.getcar_submit_RL02_e);

		mTxtDel02_A = (TextView) findViewById(R.id.getcar_submit_TxtDel02_a);
		mTxtDel02_B = (TextView) findViewById(R.id.getcar_submit_TxtDel02_b);
		mTxtDel02_C = (TextView) findViewById(R.id.getcar_submit_TxtDel02_c);
		mTxtDel02_D = (TextView) findViewById(R.id.getcar_submit_TxtDel02_d);
		mTxtDel02_E = (TextView) findViewById(R.id.getcar_submit_TxtDel02_e);
		mTxtDel02_A.setOnClickListener(this);
		mTxtDel02_B.setOnClickListener(this);
		mTxtDel02_C.setOnClickListener(this);
		mTxtDel02_D.setOnClickListener(this);
		mTxtDel02_E.setOnClickListener(this);
		mList.add(mTxtDel02_A);
		mList.add(mTxtDel02_B);
		mList.add(mTxtDel02_C);
		mList.add(mTxtDel02_D);
		mList.add(mTxtDel02_E);
		
		Txt03=(TextView) findViewById(R.id.getcar_submit_Txt03);
		mLL03 = (LinearLayout) findViewById(R.id.getcar_submit_LL03);
		mImg03_A = (ImageView) findViewById( R.id.getcar_submit_Img03_a);
		mImg03_B = (ImageView) findViewById( R.id.getcar_submit_Img03_b);
		mImg03_C = (ImageView) findViewById( R.id.getcar_submit_Img03_c);
		mImg03_D = (ImageView) findViewById( R.id.getcar_submit_Img03_d);
		mImg03_E = (ImageView) findViewById( R.id.getcar_submit_Img03_e);
		mImg03_A.setOnClickListener(this);
		mImg03_B.setOnClickListener(this);
		mImg03_C.setOnClickListener(this);
		mImg03_D.setOnClickListener(this);
		mImg03_E.setOnClickListener(this);
		
		mRL03_A = (RelativeLayout) findViewById(R.id.getcar_submit_RL03_a);
		mRL03_B = (RelativeLayout) findViewById(R.id.getcar_submit_RL03_b);
		mRL03_C = (RelativeLayout) findViewById(R.id.getcar_submit_RL03_c);
		mRL03_D = (RelativeLayout) findViewById(R.id.getcar_submit_RL03_d);
		mRL03_E = (RelativeLayout) findViewById(R.id.getcar_submit_RL03_e);

		mTxtDel03_A = (TextView) findViewById(R.id.getcar_submit_TxtDel03_a);
		mTxtDel03_B = (TextView) findViewById(R.id.getcar_submit_TxtDel03_b);
		mTxtDel03_C = (TextView) findViewById(R.id.getcar_submit_TxtDel03_c);
		mTxtDel03_D = (TextView) findViewById(R.id.getcar_submit_TxtDel03_d);
		mTxtDel03_E = (TextView) findViewById(R.id.getcar_submit_TxtDel03_e);
		mTxtDel03_A.setOnClickListener(this);
		mTxtDel03_B.setOnClickListener(this);
		mTxtDel03_C.setOnClickListener(this);
		mTxtDel03_D.setOnClickListener(this);
		mTxtDel03_E.setOnClickListener(this);
		mList.add(mTxtDel03_A);
		mList.add(mTxtDel03_B);
		mList.add(mTxtDel03_C);
		mList.add(mTxtDel03_D);
		mList.add(mTxtDel03_E);

		// Tile side is the screen width minus Pref.dip2px(this, 60), divided by three; with a
		// width of 1080 and a subtracted value of 180 that gives 300 pixels, in integer division.
		para = Txt01.getLayoutParams();
		para.height = (screenWidth-Pref.dip2px(this, 60))/3;
		para.width = (screenWidth-Pref.dip2px(this, 60))/3;
		
		// Images get their own params object with the same square size, taken from slot A's image.
		para02 = mImg01_A.getLayoutParams();
		para02.height = (screenWidth-Pref.dip2px(this, 60))/3;
		para02.width = (screenWidth-Pref.dip2px(this, 60))/3;

		// Delete labels get only the tile width; their height stays as it was in the label's own
		// params.
		para03 = mTxtDel01_A.getLayoutParams();
		para03.width = (screenWidth-Pref.dip2px(this, 60))/3;
		
		// The same three objects are reused across all three groups, so every row lays out
		// identically.
		Txt01.setLayoutParams(para);
		mRL01_A.setLayoutParams(para);
		mRL01_B.setLayoutParams(para);
		mRL01_C.setLayoutParams(para);
		mRL01_D.setLayoutParams(para);
		mRL01_E.setLayoutParams(para);
		mImg01_A.setLayoutParams(para02);
		mImg01_B.setLayoutParams(para02);
		mImg01_C.setLayoutParams(para02);
		mImg01_D.setLayoutParams(para02);
		mImg01_E.setLayoutParams(para02);
		mTxtDel01_A.setLayoutParams(para03);
		mTxtDel01_B.setLayoutParams(para03);
		mTxtDel01_C.setLayoutParams(para03);
		mTxtDel01_D.setLayoutParams(para03);
		mTxtDel01_E.setLayoutParams(para03);
		
		Txt02.setLayoutParams(para);
		mRL02_A.setLayoutParams(para);
		mRL02_B.setLayoutParams(para);
		mRL02_C.setLayoutParams(para);
		mRL02_D.setLayoutParams(para);
		mRL02_E.setLayoutParams(para);
		mImg02_A.setLayoutParams(para02);
		mImg02_B.setLayoutParams(para02);
		mImg02_C.setLayoutParams(para02);
		mImg02_D.setLayoutParams(para02);
		mImg02_E.setLayoutParams(para02);
		mTxtDel02_A.setLayoutParams(para03);
		mTxtDel02_B.setLayoutParams(para03);
		mTxtDel02_C.setLayoutParams(para03);
		mTxtDel02_D.setLayoutParams(para03);
		mTxtDel02_E.setLayoutParams(para03);
		
		Txt03.setLayoutParams(para);
		mRL03_A.setLayoutParams(para);
		mRL03_B.setLayoutParams(para);
		mRL03_C.setLayoutParams(para);
		mRL03_D.setLayoutParams(para);
		mRL03_E.setLayoutParams(para);
		mImg03_A.setLayoutParams(para02);
		mImg03_B.setLayoutParams(para02);
		mImg03_C.setLayoutParams(para02);
		mImg03_D.setLayoutParams(para02);
		mImg03_E.setLayoutParams(para02);
		mTxtDel03_A.setLayoutParams(para03);
		mTxtDel03_B.setLayoutParams(para03);
		mTxtDel03_C.setLayoutParams(para03);
		mTxtDel03_D.setLayoutParams(para03);
		mTxtDel03_E.setLayoutParams(para03);
	}
	
				
	
	// false as soon as any delete label shows a failed upload
	private boolean checkUrl(){
		// Returns true for an empty list; it only compares the labels' text, not the files
		// themselves.
		boolean flag = true;
		for (TextView tv : mList) {
			String url = tv.getText().toString();
			if("上传失败".equals(url)){
				flag = false;
				return flag;
			}
		}
		return flag;
	}
	
	/**
	 * Validates in a fixed order (upload status, oil, mileage, then required photos), shows the
	 * first problem as a toast and returns; only when all pass does it post the bill.
	 */
	private void submit() {
		String oil = get_oil.getText().toString().trim();
		String km = get_km.getText().toString().trim();
		
		// Each string collects the URLs of one photo group, separated by '#'.
		String imga = "", imgb = "", imgc = "";

		// The upload check comes first, so a failed upload is reported even when the fields are
		// also empty.
		if (!checkUrl()) {
			toast("有图片未上传成功,请查看");
		}
		else if (TextUtils.isEmpty(oil)) {
						toast("请输入油量信息");
					}
		else if (TextUtils.isEmpty(km)) {
						toast("请输入公里数信息");
					} else {
						// join the uploaded image URLs with '#'; the first slot of each group is required
						for (int i = 0; i < imgPath.length; i++) {
							// A slot counts only if its file is on disk; initData and del remove
							// the files, so only photos taken and kept on this screen are sent.
							File f = new File(imgPath[i]);
							if (f.exists()) {
								// The URL uses the same key as the upload in cropPhoto; with
								// createTime t and slots 0 and 2 filled, imga becomes
								// ".../t_A_0#.../t_A_2#".
								imga = imga+"http://img.example/"+createTime+"_A_"+i+"#";
							}else{
								// Only an empty slot 0 stops the submit; gaps in later slots are
								// just skipped.
								if(i == 0){
									toast("请至少上传一张车辆外观照片");
									return;
								}
							}
						}
						// Drops the trailing '#'; this cannot fail on an empty string, because a
						// missing slot 0 has already returned above.
						imga = imga.substring(0, imga.length() - 1);
						for (int i = 0; i < imgPath_02.length; i++) {
							File f = new File(imgPath_02[i]);
							if (f.exists()) {
								imgb = imgb+"http://img.example/"+createTime+"_B_"+i+"#";
							}else{
								if(i == 0){
									toast("请至少上传一张车辆内饰照片");
									return;
								}
							}
						}
						imgb = imgb.substring(0, imgb.length() - 1);
						for (int i = 0; i < imgPath_03.length; i++) {
							File f = new File(imgPath_03[i]);
							if (f.exists()) {
								imgc = imgc+"http://img.example/"+createTime+"_C_"+i+"#";
							}else{
								if(i == 0){
									toast("请至少上传一张车油量及公里观照片");
									return;
								}
							}
						}
						imgc = imgc.substring(0, imgc.length() - 1);
						AsyncHttpClient client = new AsyncHttpClient();
						String url = Pref.url(GetCarSubmitActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/cardef");
						RequestParams params = new RequestParams();
						params.put("billid", billid);
						params.put("oil", oil);
						params.put("km", km);
						params.put("pay", "");
						params.put("imga", imga);
						params.put("imgb", imgb);
						params.put("imgc", imgc);
						// Sends the phone stored under "PHONE" in preferences, or "0" when none is
						// stored.
						params.put("phone", Pref.getString(GetCarSubmitActivity.this, "PHONE", "0"));
						// The progress dialog blocks the screen until either callback dismisses
						// it.
						final ProgressDialog dlg = ProgressDialog.show(this,
								"", "请稍等");
						mDlg = dlg;
						client.post(url, params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								// Dismissed before the body is parsed, so the dialog closes even
								// if the reply leads to an error toast.
								dlg.dismiss();
								String jsonstr = Parser.parse(new String(arg2));
								Response resp = JSON.parseObject(jsonstr,
										Response.class);
								// Only a result of exactly "1" counts as success; any other value,
								// including null, shows the failure toast.
								if ("1".equals(resp.result)) {
									Intent intent = new Intent();
									intent.putExtra("json", json);
									intent.putExtra("billid", billid);
									intent.putExtra("code", code);
									intent.setClass(GetCarSubmitActivity.this,
											GetCarInfoActivity02.class);
									// Request code 201 is matched in onActivityResult, which then
									// closes this screen with RESULT_OK.
									startActivityForResult(intent, 201);
								} else {
									toast("提交失败，请重新操作！");
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								dlg.dismiss();
								// Separates a missing connection from a request that failed while
								// the device was online.
								if (!CheckNetworkConnectState
										.isNetworkConnected(GetCarSubmitActivity.this)) {
									toast("网络异常，请检查网络配置！");
								} else {
									toast("未请求到数据！");
								}
							}
						});
					}
				}
	/**
	 * Both exits report RESULT_OK to the caller, whether or not anything was submitted.
	 */
	@Override
	public void back(View v) {
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * The title comes straight from the intent; a missing code extra makes string concatenation
	 * show the text "null".
	 */
	@Override
	protected String $getTitle() {
		return "订单编号："+getIntent().getStringExtra("code");
		
	}

	@Override
	protected int $getLayout() {
		
		return R.layout.getcar_submit;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	
	
	
	
	/**
	 * Fixed slot files for group 01; a photo's presence on disk is what marks its slot as filled.
	 */
	private String[] imgPath = {
			PATH_IMAGE + "/"+"tempimg1.jpg",
			PATH_IMAGE + "/"+"tempimg2.jpg",
			PATH_IMAGE + "/"+"tempimg3.jpg",
			PATH_IMAGE + "/"+"tempimg4.jpg",
			PATH_IMAGE + "/"+"tempimg5.jpg"
			
	};
	
	/**
	 * Instance fields initialise in textual order, so imgPath is already set when these "_c"
	 * preview paths are derived from it.
	 */
	private String[] newImgPath = {
			getNewPath(imgPath[0]),
			getNewPath(imgPath[1]),
			getNewPath(imgPath[2]),
			getNewPath(imgPath[3]),
			getNewPath(imgPath[4])
	};
	
	
	/**
	 * Set once when the activity is created; every upload key, delete key and submitted URL shares
	 * it, which keeps the three consistent.
	 */
	long createTime =System.currentTimeMillis();

	/**
	 * Camera output file for all three groups; each capture overwrites it before being copied into
	 * a slot.
	 */
	private String tempPath = PATH_IMAGE + "/"+""+System.currentTimeMillis()+".jpg";
	
	/**
	 * Slot index, 0 to 4, that the next group 01 photo is written into; cropPhoto and del update
	 * it.
	 */
	private int imgCount = 0;
	/**
	 * Set to true when the matching group 01 slot is filled by cropPhoto.
	 */
	private boolean img1_flag = false;
	private boolean img2_flag = false;
	private boolean img3_flag = false;
	private boolean img4_flag = false;
	private boolean img5_flag = false;
	
	
	/**
	 * Group 02 slot files, laid out the same way as imgPath with a B_ prefix.
	 */
	private String[] imgPath_02 = {
			PATH_IMAGE_02 + "/"+"B_tempimg1.jpg",
			PATH_IMAGE_02 + "/"+"B_tempimg2.jpg",
			PATH_IMAGE_02 + "/"+"B_tempimg3.jpg",
			PATH_IMAGE_02 + "/"+"B_tempimg4.jpg",
			PATH_IMAGE_02 + "/"+"B_tempimg5.jpg"
			
	};
	
	private String[] newImgPath_02 = {
			getNewPath(imgPath_02[0]),
			getNewPath(imgPath_02[1]),
			getNewPath(imgPath_02[2]),
			getNewPath(imgPath_02[3]),
			getNewPath(imgPath_02[4])
	};
	
	/**
	 * Next slot index for group 02, used the same way as imgCount.
	 */
	private int imgCount_02 = 0;
	private boolean img_02_1_flag = false;
	private boolean img_02_2_flag = false;
	private boolean img_02_3_flag = false;
	private boolean img_02_4_flag = false;
	private boolean img_02_5_flag = false;
	
	
	/**
	 * Group 03 slot files, laid out the same way as imgPath with a C_ prefix.
	 */
	private String[] imgPath_03 = {
			PATH_IMAGE_03 + "/"+"C_tempimg1.jpg",
			PATH_IMAGE_03 + "/"+"C_tempimg2.jpg",
			PATH_IMAGE_03 + "/"+"C_tempimg3.jpg",
			PATH_IMAGE_03 + "/"+"C_tempimg4.jpg",
			PATH_IMAGE_03 + "/"+"C_tempimg5.jpg"
			
	};
	
	private String[] newImgPath_03 = {
			getNewPath(imgPath_03[0]),
			getNewPath(imgPath_03[1]),
			getNewPath(imgPath_03[2]),
			getNewPath(imgPath_03[3]),
			getNewPath(imgPath_03[4])
	};
	
	private int imgCount_03 = 0;
	private boolean img_03_1_flag = false;
	private boolean img_03_2_flag = false;
	private boolean img_03_3_flag = false;
	private boolean img_03_4_flag = false;
	private boolean img_03_5_flag = false;

				/**
				 * Reads the intent extras and clears all thirty slot and preview files, so that
				 * submit's file checks see no photos from an earlier session.
				 */
				private void initData(){
					Intent mIntent = getIntent();
					code = mIntent.getStringExtra("code");
					billid = mIntent.getStringExtra("billid");
					json = mIntent.getStringExtra("json");
						
					// The directory is created when missing; any failure is swallowed, and later
					// writes into it would then fail in setPicToView.
					File file = new File(PATH_IMAGE);
						
						if (!file.exists()){
								try {file.mkdirs();
								} catch (Exception e) {}				
								}
						// Deletes both the slot file and its "_c" preview for each index, only
						// when present.
						for (int i = 0; i < newImgPath.length; i++) {
							File img = new File(newImgPath[i]);
							File img02 = new File(imgPath[i]);
								if(img.exists()){
								img.delete();
								}
								if(img02.exists()){
								img02.delete();
								}
								}
						for (int i = 0; i < newImgPath_02.length; i++) {
							File img = new File(newImgPath_02[i]);
							File img02 = new File(imgPath_02[i]);
								if(img.exists()){
								img.delete();
								}
								if(img02.exists()){
								img02.delete();
								}
								}
						for (int i = 0; i < newImgPath_03.length; i++) {
							File img = new File(newImgPath_03[i]);
							File img02 = new File(imgPath_03[i]);
								if(img.exists()){
								img.delete();
								}
								if(img02.exists()){
								img02.delete();
								}
								}
								}
				/**
				 * Joins the two parts from ImageUtil.splitPath with "_c" and a dot, so parts
				 * {".../tempimg1", "jpg"} give ".../tempimg1_c.jpg".
				 */
				private String getNewPath(String path){
						String[] twoParts = ImageUtil.splitPath(path);
						String  newPath = twoParts[0] + "_c" + "."+ twoParts[1];
							return newPath;
								}			
				/**
				 * Offers camera or gallery for group 01; item 0 captures into tempPath with
				 * request 101, item 1 picks an image with request 100. The slot used is chosen
				 * later by imgCount, not by the tapped tile.
				 */
				private void addImg(final int position){
					new AlertDialog.Builder(this)
					.setItems(R.array.dialog_talk_post,	new DialogInterface.OnClickListener() {
						@Override
												public
		void onClick(DialogInterface dialog, int which) {
											switch (which) {
						case 0:
							// The camera writes its full image to tempPath, because
							// onActivityResult reads that file rather than the returned data.
							Uri dstUri = Uri.fromFile(new File(tempPath));
																				Intent intentCamera = new Intent();
																				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
																				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
																				startActivityForResult(intentCamera, 101);		
												break;
											case 1:
																					Intent intentPhoto = new Intent();
																					intentPhoto.setAction(Intent.ACTION_PICK);
																					intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");			
																					startActivityForResult(intentPhoto, 100);
																				break;
											default:
												break;}
												} 
										})
									.create()
									.show();		
									}
			/**
			 * Same chooser for group 02, using request 104 for the camera and 103 for the gallery.
			 */
			private void addImg02(final int position){
							new AlertDialog.Builder(this)
							.setItems(R.array.dialog_talk_post,	new DialogInterface.OnClickListener() {
									@Override
									public
				void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
					Uri dstUri = Uri.fromFile(new File(tempPath));
									Intent intentCamera = new Intent();
									intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
									intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intentCamera, 104);
						break;
					case 1:
									Intent intentPhoto = new Intent();
									intentPhoto.setAction(Intent.ACTION_PICK);
									intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");			
									startActivityForResult(intentPhoto, 103);
						break;
					default:
                        break;}
										} 
								})
							.create()
							.show();		
								}
			/**
			 * Same chooser for group 03, using request 106 for the camera and 105 for the gallery.
			 */
			private void addImg03(final int position){
							new AlertDialog.Builder(this)
							.setItems(R.array.dialog_talk_post,	new DialogInterface.OnClickListener() {
									@Override
									public
				void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
					Uri dstUri = Uri.fromFile(new File(tempPath));											
								Intent intentCamera = new Intent();
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
								intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intentCamera, 106);
							break;
				case 1:
						Intent intentPhoto = new Intent();
						intentPhoto.setAction(Intent.ACTION_PICK);
						intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");			
						startActivityForResult(intentPhoto, 105);
							break;
				default:
                 break;}
								} 
										})
								.create()
								.show();		
								}
			/**
			 * Routes results by request code: gallery picks pass the returned content Uri and
			 * camera shots pass tempPath, each to the crop method of its group. Cancelled results
			 * are ignored.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode,Intent data){
													super.onActivityResult(requestCode,resultCode, data);				
															if (resultCode == RESULT_OK) {
						switch (requestCode) {
						// 100, 103 and 105 come from the gallery, so the image Uri is in data.
						case 100:
							Uri uri = data.getData();
									cropPhoto(uri);	
								break;
					// 101, 104 and 106 come from the camera, which wrote into tempPath instead.
					case 101:
									File temp = new File(tempPath);
									cropPhoto(Uri.fromFile(temp));
							break;		
					case 103:
									Uri uri02 = data.getData();
									cropPhoto02(uri02);
						break;
						case 104:
									File temp02 = new File(tempPath);
									cropPhoto02(Uri.fromFile(temp02));
				   break;				
						case 105:
									Uri uri03 = data.getData();
									cropPhoto03(uri03);
						break;
						case 106:
									File temp03 = new File(tempPath);
									cropPhoto03(Uri.fromFile(temp03));
 				   break;
						// The follow-up screen returned OK, so this one also closes with
						// RESULT_OK.
						case 201:
								toast("TEST");
									setResult(RESULT_OK);
										finish();
				 break;
											default:
              break;						
											}}
																												}
			/**
			 * Loads the chosen image and handles group 01 slot imgCount: it writes the slot file,
			 * calls ImageUtil.compressAndAddWatermark on it, starts the upload with that slot's
			 * label, reveals the next tile and draws the preview.
			 */
			public void cropPhoto(Uri uri) {					
				try  {		
					// A load error is caught below and only shows a toast; no slot file, upload or
					// counter change happens.
					Bitmap head =MediaStore.Images.Media.getBitmap(getContentResolver(), uri);					
					// imgCount is 5 when all five slots are filled, which matches no case.
					switch (imgCount) {
						// Slot 0 also reveals container B, so a second photo can be added.
						case 0:
							if(!"".equals(imgPath[0]))	{
								setPicToView(head, imgPath[0]);
								ImageUtil.compressAndAddWatermark(imgPath[0]);
								}
							// The upload key is createTime_A_index, the same name submit() later
							// puts in its URL list.
							ImageUpload.getUploadNew(createTime+"_A_"+0,imgPath[0], mTxtDel01_A);	
							mRL01_B.setVisibility(View.VISIBLE);
							mTxtDel01_A.setVisibility(View.VISIBLE);
							img1_flag = true;
							// The preview is read from the "_c" path, not from the slot file just
							// written.
							ImageUtil.setPic(mImg01_A, newImgPath[0]);	
							break;
						case 1:
							if(!"".equals(imgPath[1])){
									setPicToView(head, imgPath[1]);
									ImageUtil.compressAndAddWatermark(imgPath[1]);
									}
							ImageUpload.getUploadNew(createTime+"_A_"+1,imgPath[1], mTxtDel01_B);	
							// Filling slot 1 or slot 2 also makes the group's row visible.
							mLL01.setVisibility(View.VISIBLE);
							mRL01_B.setVisibility(View.VISIBLE);
							mTxtDel01_B.setVisibility(View.VISIBLE);
							img2_flag = true;
							ImageUtil.setPic(mImg01_B, newImgPath[1]);
							break;
						case 2:
							if(!"".equals(imgPath[2]))	
							{setPicToView(head, imgPath[2]);
									ImageUtil.compressAndAddWatermark(imgPath[2]);
									}
							ImageUpload.getUploadNew(createTime+"_A_"+2,imgPath[2], mTxtDel01_C);	
							mLL01.setVisibility(View.VISIBLE);
							mRL01_D.setVisibility(View.VISIBLE);
							mTxtDel01_C.setVisibility(View.VISIBLE);
							img3_flag = true;
							ImageUtil.setPic(mImg01_C, newImgPath[2]);
							break;
						case 3:
							if(!"".equals(imgPath[3]))	
							{setPicToView(head, imgPath[3]);
									ImageUtil.compressAndAddWatermark(imgPath[3]);
							}
							ImageUpload.getUploadNew(createTime+"_A_"+3,imgPath[3], mTxtDel01_D);
							mRL01_E.setVisibility(View.VISIBLE);
							mTxtDel01_D.setVisibility(View.VISIBLE);
							img4_flag = true;
							ImageUtil.setPic(mImg01_D, newImgPath[3]);
							break;
				    case 4:
							if(!"".equals(imgPath[4])){
							setPicToView(head, imgPath[4]);
								ImageUtil.compressAndAddWatermark(imgPath[4]);
							}
					        ImageUpload.getUploadNew(createTime+"_A_"+4,imgPath[4],mTxtDel01_E);
							mTxtDel01_E.setVisibility(View.VISIBLE);
							img5_flag = true;
							ImageUtil.setPic(mImg01_E, newImgPath[4]);
							break;}
					// The next photo goes into the first empty slot, so no kept photo is overwritten.
					imgCount = ImageUtil.firstEmpty(imgPath);
				}								
					catch (FileNotFoundException e) {e.printStackTrace();toast("图片读取失败");
					}catch (IOException e) {e.printStackTrace();toast("图片读取失败");}
							}
				/**
				 * Same steps as cropPhoto for group 02, with _B_ keys, imgPath_02 and imgCount_02.
				 */
				public void cropPhoto02(Uri uri) {
					try {			
							Bitmap head =MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							switch (imgCount_02) {
						case 0:
							if(!"".equals(imgPath_02[0]))	
							{setPicToView(head, imgPath_02[0]);
								ImageUtil.compressAndAddWatermark(imgPath_02[0]);
						}
								ImageUpload.getUploadNew(createTime+"_B_"+0,imgPath_02[0], mTxtDel02_A);	
								mRL02_B.setVisibility(View.VISIBLE);
				                mTxtDel02_A.setVisibility(View.VISIBLE);
								img_02_1_flag = true;
								// Here the bitmap returned by ImageUtil.setPic is also set on the
								// view.
								mImg02_A.setImageBitmap(ImageUtil.setPic(mImg02_A, newImgPath_02[0]));	
						break;
					case 1:
								if(!"".equals(imgPath_02[1]))	
								{setPicToView(head, imgPath_02[1]);
									ImageUtil.compressAndAddWatermark(imgPath_02[1]);
							}
							ImageUpload.getUploadNew(createTime+"_B_"+1,imgPath_02[1], mTxtDel02_B);	
							mLL02.setVisibility(View.VISIBLE);
							mRL02_B.setVisibility(View.VISIBLE);
							mTxtDel02_B.setVisibility(View.VISIBLE);
							img_02_2_flag = true;
							mImg02_B.setImageBitmap(ImageUtil.setPic(mImg02_B, newImgPath_02[1]));
						break;
					case 2:
							if(!"".equals(imgPath_02[2]))	
							{setPicToView(head, imgPath_02[2]);			
								ImageUtil.compressAndAddWatermark(imgPath_02[2]);
							}
						    mLL02.setVisibility(View.VISIBLE);
							ImageUpload.getUploadNew(createTime+"_B_"+2,imgPath_02[2], mTxtDel02_C);				
							mRL02_D.setVisibility(View.VISIBLE);
							mTxtDel02_C.setVisibility(View.VISIBLE);
							img_02_3_flag = true;	
							mImg02_C.setImageBitmap(ImageUtil.setPic(mImg02_C, newImgPath_02[2]));
					break;
					case 3:
							if(!"".equals(imgPath_02[3]))	
							{setPicToView(head, imgPath_02[3]);
									ImageUtil.compressAndAddWatermark(imgPath_02[3]);
					}
								ImageUpload.getUploadNew(createTime+"_B_"+3,imgPath_02[3], mTxtDel02_D);
								mRL02_E.setVisibility(View.VISIBLE);
								mTxtDel02_D.setVisibility(View.VISIBLE);
								img_02_4_flag = true;				
							mImg02_D.setImageBitmap(ImageUtil.setPic(mImg02_D, newImgPath_02[3]));
					break;
					case 4:
							if(!"".equals(imgPath_02[4]))	
							{setPicToView(head, imgPath_02[4]);	
								ImageUtil.compressAndAddWatermark(imgPath_02[4]);
					}
								ImageUpload.getUploadNew(createTime+"_B_"+4,imgPath_02[4], mTxtDel02_E);
								mTxtDel02_E.setVisibility(View.VISIBLE);
								img_02_5_flag = true;
							mImg02_E.setImageBitmap(ImageUtil.setPic(mImg02_E, newImgPath_02[4]));
							break;}
				// The next photo goes into the first empty slot, so no kept photo is overwritten.
				imgCount_02 = ImageUtil.firstEmpty(imgPath_02);
				}catch (FileNotFoundException e) {e.printStackTrace();toast("图片读取失败");
				}catch (IOException e) {e.printStackTrace();toast("图片读取失败");}}
											/**
											 * Same steps as cropPhoto for group 03, with _C_ keys,
											 * imgPath_03 and imgCount_03.
											 */
											public void cropPhoto03(Uri uri) {
													try {
															Bitmap head =MediaStore.Images.Media.getBitmap(getContentResolver(), uri);					
															switch (imgCount_03) {
													case 0:
															if(!"".equals(imgPath_03[0]))	
															{setPicToView(head, imgPath_03[0]);
															ImageUtil.compressAndAddWatermark(imgPath_03[0]);
																	}				
															ImageUpload.getUploadNew(createTime+"_C_"+0,imgPath_03[0], mTxtDel03_A);
															mRL03_B.setVisibility(View.VISIBLE);
															mTxtDel03_A.setVisibility(View.VISIBLE);
															img_03_1_flag = true;				
													mImg03_A.setImageBitmap(ImageUtil.setPic(mImg03_A, newImgPath_03[0]));
													break;
											case 1:
															if(!"".equals(imgPath_03[1]))	
															{setPicToView(head, imgPath_03[1]);
																ImageUtil.compressAndAddWatermark(imgPath_03[1]);
																		}						
															ImageUpload.getUploadNew(createTime+"_C_"+1,imgPath_03[1], mTxtDel03_B);	
															mLL03.setVisibility(View.VISIBLE);
															mRL03_B.setVisibility(View.VISIBLE);
															mTxtDel03_B.setVisibility(View.VISIBLE);
															img_03_2_flag = true;
													mImg03_B.setImageBitmap(ImageUtil.setPic(mImg03_B, newImgPath_03[1]));
													 break;
											case 2:
						if(!"".equals(imgPath_03[2]))	
						{setPicToView(head, imgPath_03[2]);			
			    		ImageUtil.compressAndAddWatermark(imgPath_03[2]);
						}				    mLL03.setVisibility(View.VISIBLE);
			    		ImageUpload.getUploadNew(createTime+"_C_"+2,imgPath_03[2], mTxtDel03_C);				
			    		mRL03_D.setVisibility(View.VISIBLE);
						mTxtDel03_C.setVisibility(View.VISIBLE);
			    		img_03_3_flag = true;
						mImg03_C.setImageBitmap(ImageUtil.setPic(mImg03_C, newImgPath_03[2]));
			    		break;
						case 3:
						if(!"".equals(imgPath_03[3]))	
						{setPicToView(head, imgPath_03[3]);		
						ImageUtil.compressAndAddWatermark(imgPath_03[3]);
										}
									ImageUpload.getUploadNew(createTime+"_C_"+3,imgPath_03[3], mTxtDel03_D);				
									mRL03_E.setVisibility(View.VISIBLE);
									mTxtDel03_D.setVisibility(View.VISIBLE);
									img_03_4_flag = true;
									mImg03_D.setImageBitmap(ImageUtil.setPic(mImg03_D, newImgPath_03[3]));
										break;
										case 4:
							if(!"".equals(imgPath_03[4]))	
							{setPicToView(head, imgPath_03[4]);		
								ImageUtil.compressAndAddWatermark(imgPath_03[4]);
							}
							ImageUpload.getUploadNew(createTime+"_C_"+4,imgPath_03[4], mTxtDel03_E);				
							mTxtDel03_E.setVisibility(View.VISIBLE);
							img_03_5_flag = true;
							mImg03_E.setImageBitmap(ImageUtil.setPic(mImg03_E, newImgPath_03[4]));
							break;
						}
				// The next photo goes into the first empty slot, so no kept photo is overwritten.
				imgCount_03 = ImageUtil.firstEmpty(imgPath_03);
				}catch (FileNotFoundException e) {e.printStackTrace();toast("图片读取失败");
						}catch (IOException e) {e.printStackTrace();toast("图片读取失败");}
										}
				/**
				 * Writes the bitmap to path as a JPEG at quality 70, but only while external
				 * storage is mounted; otherwise nothing is written.
				 */
				private void setPicToView(Bitmap mBitmap,String path) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				 
							FileOutputStream fos = null;
							try {
								// A missing directory makes this throw; the error is only printed,
								// so the slot file stays absent and submit treats the slot as
								// empty.
								fos = new FileOutputStream(path);
								mBitmap.compress(Bitmap.CompressFormat.JPEG, 70,fos);// 把数据写入文件
							} catch (FileNotFoundException e) {e.printStackTrace();}finally {
								try {if (fos != null) {fos.flush();fos.close();}
								} catch (IOException e) {e.printStackTrace();}
								}
					}}
				
				/**
				 * Shows a confirm dialog for a group 01 slot; only the OK button runs
				 * del(position), and both buttons close the dialog.
				 */
				private void delImg(final int position) {
					View view = View.inflate(this, R.layout.del_personal_lable_dialog, null);
					TextView hint = (TextView) view.findViewById(R.id.dialog_content);
					hint.setText("确定删除？");
					Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
					Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
					// The custom layout supplies the hint text and both buttons.
					final Dialog dialog = new Dialog(this, R.style.dialog);
					dialog.setContentView(view);
					dialog.show();
					OK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							del(position);
							dialog.cancel();
						}
					});

					Cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
				
				
				/**
				 * Same confirmation as delImg, calling del02 for group 02.
				 */
				private void delImg02(final int position) {
					View view = View.inflate(this, R.layout.del_personal_lable_dialog, null);
					TextView hint = (TextView) view.findViewById(R.id.dialog_content);
					hint.setText("确定删除？");
					Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
					Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
					final Dialog dialog = new Dialog(this, R.style.dialog);
					dialog.setContentView(view);
					dialog.show();
					OK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							del02(position);
							dialog.cancel();
						}
					});

					Cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
				
				/**
				 * Same confirmation as delImg, calling del03 for group 03.
				 */
				private void delImg03(final int position) {
					View view = View.inflate(this, R.layout.del_personal_lable_dialog, null);
					TextView hint = (TextView) view.findViewById(R.id.dialog_content);
					hint.setText("确定删除？");
					Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
					Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
					final Dialog dialog = new Dialog(this, R.style.dialog);
					dialog.setContentView(view);
					dialog.show();
					OK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							del03(position);
							dialog.cancel();
						}
					});

					Cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
				/**
				 * Removes a group 01 photo on a background thread: it calls ImageUpload.deleteFile
				 * with the slot's key, label and tile, then removes the preview and slot files.
				 */
				private void del(final int position){
					new Thread(new Runnable() {
						@Override
						public void run() {
						// Positions 0 to 3 map to slots A to D; any other value falls through to
						// slot E.
						if(position == 0){		
						ImageUpload.deleteFile(createTime+"_A_"+0, mTxtDel01_A,mImg01_A);
				File imgA = new File(newImgPath[0]);
				File imgB = new File(imgPath[0]);
				// Removing the slot file matters because submit decides which URLs to send from
				// file existence alone.
				imgA.delete();
				imgB.delete();			
			}else if(position == 1){			
				ImageUpload.deleteFile(createTime+"_A_"+1,mTxtDel01_B,mImg01_B);
					File imgA = new File(newImgPath[1]);
					File imgB = new File(imgPath[1]);
						imgA.delete();
						imgB.delete();
						}else if(position == 2){
							ImageUpload.deleteFile(createTime+"_A_"+2, mTxtDel01_C,mImg01_C);
							File imgA = new File(newImgPath[2]);
				  			File imgB = new File(imgPath[2]);
							imgA.delete();
							imgB.delete();
							}else if(position == 3){
								ImageUpload.deleteFile(createTime+"_A_"+3, mTxtDel01_D,mImg01_D);
									File imgA = new File(newImgPath[3]);
									File imgB = new File(imgPath[3]);
								imgA.delete();
								imgB.delete();
								}
									else{
										ImageUpload.deleteFile(createTime+"_A_"+4, mTxtDel01_E,mImg01_E);
				File imgA = new File(newImgPath[4]);
				File imgB = new File(imgPath[4]);
												imgA.delete();
												imgB.delete();
												}
											}
										}).start();			
	// Runs on the calling thread at once, possibly before the file deletion finishes, and points
	// the next photo at the freed slot.
	imgCount= position;
		}			
			/**
			 * Same removal as del for group 02, using _B_ keys and imgCount_02.
			 */
			private void del02(final int position){
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(position == 0){		
							ImageUpload.deleteFile(createTime+"_B_"+0, mTxtDel02_A,mImg02_A);
				File imgA = new File(newImgPath_02[0]);
				File imgB = new File(imgPath_02[0]);
				imgA.delete();
				imgB.delete();			
				}else if(position == 1){			
					ImageUpload.deleteFile(createTime+"_B_"+1, mTxtDel02_B,mImg02_B);
							File imgA = new File(newImgPath_02[1]);
							File imgB = new File(imgPath_02[1]);
														imgA.delete();
														imgB.delete();			
			}else if(position == 2){
				ImageUpload.deleteFile(createTime+"_B_"+2, mTxtDel02_C,mImg02_C);
				File imgA = new File(newImgPath_02[2]);
				File imgB = new File(imgPath_02[2]);
														imgA.delete();
														imgB.delete();			
					}else if(position == 3){
						ImageUpload.deleteFile(createTime+"_B_"+3, mTxtDel02_D,mImg02_D);
																		File imgA = new File(newImgPath_02[3]);
																		File imgB = new File(imgPath_02[3]);
												imgA.delete();
												imgB.delete();			
										}else{
							ImageUpload.deleteFile(createTime+"_B_"+4,mTxtDel02_E,mImg02_E);
				File imgA = new File(newImgPath_02[4]);
				File imgB = new File(imgPath_02[4]);
									     	    							imgA.delete();
											    								imgB.delete();	
										 }
					}
				}).start();			
				imgCount_02 = position;
				}
				/**
				 * Same removal as del for group 03, using _C_ keys and imgCount_03.
				 */
				private void del03(final int position){
					new Thread(new Runnable() {
					@Override
					public void run() {
					if(position == 0){		
					ImageUpload.deleteFile(createTime+"_C_"+0, mTxtDel03_A,mImg03_A);
				File imgA = new File(newImgPath_03[0]);
				File imgB = new File(imgPath_03[0]);
				imgA.delete();
				imgB.delete();			
				}else if(position == 1){			
				ImageUpload.deleteFile(createTime+"_C_"+1, mTxtDel03_B,mImg03_B);
				File imgA = new File(newImgPath_03[1]);
				File imgB = new File(imgPath_03[1]);
				imgA.delete();
				imgB.delete();			
				}else if(position == 2){
				ImageUpload.deleteFile(createTime+"_C_"+2, mTxtDel03_C,mImg03_C);
				File imgA = new File(newImgPath_03[2]);
				File imgB = new File(imgPath_03[2]);
				imgA.delete();
				imgB.delete();			
			}else if(position == 3){
					ImageUpload.deleteFile(createTime+"_C_"+3 , mTxtDel03_D,mImg03_D);
						    File imgA = new File(newImgPath_03[3]);
							File imgB = new File(imgPath_03[3]);
					imgA.delete();
					imgB.delete();			
				}else{
					ImageUpload.deleteFile(createTime+"_C_"+4, mTxtDel03_E,mImg03_E);
					File imgA = new File(newImgPath_03[4]);
					File imgB = new File(imgPath_03[4]);
										imgA.delete();
										imgB.delete();	
										}
					}
					}).start();
					imgCount_03 = position;
					}
			/**
			 * Copies oldPath to newPath byte for byte; try-with-resources closes both streams even
			 * when the copy fails.
			 */
			public void copyFile(String oldPath, String newPath) {    
				    try {    
				        int bytesum = 0;    
				        int byteread = 0;    
				        try (InputStream inStream = new FileInputStream(oldPath); //读入原文件   
				        		FileOutputStream fs = new FileOutputStream(newPath)) {
				        // Copies in 1444-byte chunks and prints the running byte total after each
				        // one.
				        byte[] buffer = new byte[1444];    
				        while ( (byteread = inStream.read(buffer)) != -1) {    
				            bytesum += byteread; //字节数 文件大小   
				            System.out.println(bytesum);    
				            fs.write(buffer, 0, byteread);    
				        }    
				        }
				    }    
				    catch (Exception e) {    
				        // Any failure, such as a missing source, is only printed; the caller gets
				        // no signal, and the target may be partly written.
				        System.out.println("复制单个文件操作出错");    
				        e.printStackTrace();    
				    }     
				}
	@Override
	public void onClick(View v) {
		// Until load() succeeds there is no order whose photos could be shown.
		if (mItem == null && (v.getId() == R.id.img_waiguan || v.getId() == R.id.img_neishi || v.getId() == R.id.img_oilkm)) {
			return;
		}
		// Image taps pass slots 1 to 5 to the add methods, while delete labels pass 0 to 4 to the
		// delete methods.
		switch (v.getId()) {
		case R.id.img_waiguan:
			// Shows only the part before the first '@'; "u1@u2" opens "u1", while an empty string
			// or one starting with '@' gives the "no photo" toast.
			if(mItem.imga.split("@")[0].length()>0){
				new ImgView(this,mItem.imga.split("@")[0],"1").viewimg();
			}else{
				toast("未上传照片");
			}
			break;
		case R.id.img_neishi:
			if(mItem.imgb.split("@")[0].length()>0){
				new ImgView(this,mItem.imgb.split("@")[0],"1").viewimg();
			}else{
				toast("未上传照片");
			}
			break;
		case R.id.img_oilkm:
			if(mItem.imgc.split("@")[0].length()>0){
				new ImgView(this,mItem.imgc.split("@")[0],"1").viewimg();
			}else{
				toast("未上传照片");
			}
			break;
		
		// Group 01 tile taps open the chooser; the photo lands in slot imgCount, whichever tile
		// was tapped.
		case R.id.getcar_submit_Img01_a:
			addImg(1);
			break;
		// Delete labels pass the zero-based slot index that del uses for the file paths and the
		// upload key.
		case R.id.getcar_submit_TxtDel01_a:
			delImg(0);
			break;
		case R.id.getcar_submit_Img01_b:
			addImg(2);
			break;
		case R.id.getcar_submit_TxtDel01_b:
			delImg(1);
			break;
		case R.id.getcar_submit_Img01_c:
			addImg(3);
			break;
		case R.id.getcar_submit_TxtDel01_c:
			delImg(2);
			break;
		case R.id.getcar_submit_Img01_d:
			addImg(4);
			break;
		case R.id.getcar_submit_TxtDel01_d:
			delImg(3);
			break;
		case R.id.getcar_submit_Img01_e:
			addImg(5);
			break;
		case R.id.getcar_submit_TxtDel01_e:
			delImg(4);
			break;
		case R.id.getcar_submit_Img02_a:
			addImg02(1);
			break;
		case R.id.getcar_submit_TxtDel02_a:
			delImg02(0);
			break;
		case R.id.getcar_submit_Img02_b:
			addImg02(2);
			break;
		case R.id.getcar_submit_TxtDel02_b:
			delImg02(1);
			break;
		case R.id.getcar_submit_Img02_c:
			addImg02(3);
			break;
		case R.id.getcar_submit_TxtDel02_c:
			delImg02(2);
			break;
		case R.id.getcar_submit_Img02_d:
			addImg02(4);
			break;
		case R.id.getcar_submit_TxtDel02_d:
			delImg02(3);
			break;
		case R.id.getcar_submit_Img02_e:
			addImg02(5);
			break;
		case R.id.getcar_submit_TxtDel02_e:
			delImg02(4);
			break;
		case R.id.getcar_submit_Img03_a:
			addImg03(1);
			break;
		case R.id.getcar_submit_TxtDel03_a:
			delImg03(0);
			break;
		case R.id.getcar_submit_Img03_b:
			addImg03(2);
			break;
		case R.id.getcar_submit_TxtDel03_b:
			delImg03(1);
			break;
		case R.id.getcar_submit_Img03_c:
			addImg03(3);
			break;
		case R.id.getcar_submit_TxtDel03_c:
			delImg03(2);
			break;
		case R.id.getcar_submit_Img03_d:
			addImg03(4);
			break;
		case R.id.getcar_submit_TxtDel03_d:
			delImg03(3);
			break;
		case R.id.getcar_submit_Img03_e:
			addImg03(5);
			break;
		case R.id.getcar_submit_TxtDel03_e:
			delImg03(4);
			break;
		default:
			break;
		}		
	}
	
		}
