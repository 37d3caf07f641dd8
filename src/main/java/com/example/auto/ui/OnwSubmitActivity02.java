/*
 * Screen for collecting two sets of up to five photos each for a vehicle handover record and then
 * submitting the handover. On start it reads the order ids from the launching intent, clears
 * leftover local images, sizes the grid cells, and fetches any photos already on the server so
 * they can be viewed. Each picked or captured image is saved to a fixed slot file, passed to
 * ImageUtil, and uploaded at once. The existence of the slot files on disk is the shared state: it
 * decides the next free slot, what delete clears, and whether submit may proceed. Submit posts the
 * order fields and closes the screen with RESULT_OK when the server answers "1".
 */
package com.example.auto.ui;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/***
 * 车主交车上传界面
 */
public class OnwSubmitActivity02 extends Base implements View.OnClickListener {
	/**
	 * 上传图片存放位置
	 */
	public static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Fixed folder for every slot file; initData creates it if absent, and all paths below are
	 * built from it.
	 */
	public static final String PATH_IMAGE = PATH_SDCARD + "/auto/Img";
	/**
	 * Collects the ten delete buttons in the order initView adds them: five for the vehicle-info
	 * row, then five for the exterior row.
	 */
	private List<TextView> mList=new ArrayList<TextView>();
	private TextView mTxtSubmit,
			mTxt01, mTxt02, mTxtDel01, mTxtDel02, mTxtL,mTxtDel02C,mTxtDel02C_01,mTxtDel02C_02,
			mTxtDel03,mTxtDel04,mTxtDel05,mTxtDel05C_01,mTxtDel05C_02;
	private ImageView mImg01, mImg02, mImg03, mImg04,mImg05,mImg02C,mImg02C_01,mImg02C_02,
	mImg05C_01,mImg05C_02;
	private RelativeLayout mRL01, mRL02, mRL03, mRL04,mRL05,mRL02C,mRL02C_01,mRL02C_02,
	mRL05C_01,mRL05C_02;
	// 保存到手机路径
	private String tempPath = PATH_IMAGE + "/" + System.currentTimeMillis()
			+ ".jpg";
	/**
	 * Slot file names are fixed rather than per session, so files from an earlier visit would
	 * still exist here; initData deletes them before anything reads file existence.
	 */
	private String imgPath[] = { PATH_IMAGE + "/" + "own_A1.jpg",PATH_IMAGE + "/" + "own_A2.jpg",PATH_IMAGE + "/" + "own_A3.jpg",PATH_IMAGE + "/" + "own_A4.jpg",PATH_IMAGE + "/" + "own_A5.jpg" };
	private String imgPathB[] = { PATH_IMAGE + "/" + "own_B1.jpg",PATH_IMAGE + "/" + "own_B2.jpg",PATH_IMAGE + "/" + "own_B3.jpg",PATH_IMAGE + "/" + "own_B4.jpg",PATH_IMAGE + "/" + "own_B5.jpg" };
	/**
	 * Compressed copies named by getNewPath; these initialisers run during construction, before
	 * onCreate, which works because getNewPath only calls a static ImageUtil helper and touches no
	 * views.
	 */
	private String[] newImgPath = { getNewPath(imgPath[0]),
			getNewPath(imgPath[1]), getNewPath(imgPath[2]),getNewPath(imgPath[3]),getNewPath(imgPath[4]) };
	private String[] newImgPath_02={getNewPath(imgPathB[0]),
			getNewPath(imgPathB[1]), getNewPath(imgPathB[2]),getNewPath(imgPathB[3]),getNewPath(imgPathB[4])};
	/**
	 * One value per screen instance, used as the prefix of every uploaded file name and of the
	 * name lists built in submit, so all photos of one handover share it.
	 */
	long timestamp = System.currentTimeMillis();
	private String json;
	private WaitTakeInActivity.CarOwner qkItem;
	/**
	 * Index (0–4) of the vehicle-info slot the next picked image fills; cropPhoto and del update
	 * it.
	 */
	private int imgCount = 0;
	/**
	 * Same as imgCount but for the exterior-photo slots.
	 */
	private int imgCount_B=0;
	private String billid,flwid;
	ViewGroup.LayoutParams para,para02;
	int screenWidth;
	/**
	 * '#'-joined full URLs of vehicle-info photos already on the server, filled by load; empty
	 * means none, which onClick reports as not uploaded.
	 */
	private String img_a="";
	/**
	 * Exterior-photo counterpart of img_a.
	 */
	private String img_b="";
	/**
	 * Intent extra read in initData; in submit the value "1" lets submission go ahead with no
	 * photos.
	 */
	private String typ;
	private TextView img_waiguan;
	private TextView img_carinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before load, because load's success callback shows pic_01 and pic_02;
		// screenWidth is read first because initView sizes the cells from it.
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initData();
		initView();
		
		load();
		
	}
	
	/**
	 * Asks the server for photos already stored for flwid and turns each '#'-separated relative
	 * path into an absolute URL for the viewer.
	 */
	private void load()
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(OnwSubmitActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Action/own_photo");
		RequestParams params = new RequestParams();
		params.put("flwid", flwid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The response passes through Parser.parse before fastjson maps it onto ImgItem by
				// its public field names.
				String json = Parser.parse(new String(arg2));
				ImgItem mItem = JSON.parseObject(json,
						ImgItem.class);
				if(mItem.imga.length()>0){
					pic_01.setVisibility(View.VISIBLE);
					
					for(int i=0;i<mItem.imga.split("#").length;i++)
					{
						// Each relative path gets the base URL and a trailing '#'. For
						// "a.jpg#b.jpg" this gives "<base>a.jpg#<base>b.jpg#", and the next line
						// drops the final '#'.
						img_a+=Pref.url(OnwSubmitActivity02.this, "http://203.0.113.10:8888/HRM3_WEB_AOTU/")+mItem.imga.split("#")[i]+"#";
					}
					img_a=img_a.substring(0,img_a.length()-1);
				}
				if(mItem.imgb.length()>0)
				{
					pic_02.setVisibility(View.VISIBLE);
					for(int i=0;i<mItem.imgb.split("#").length;i++)
					{
						img_b+=Pref.url(OnwSubmitActivity02.this, "http://203.0.113.10:8888/HRM3_WEB_AOTU/")+mItem.imgb.split("#")[i]+"#";
					}
					img_b=img_b.substring(0,img_b.length()-1);
					
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				toast("网络出错");
			}
		});
		
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Binds every view and gives all clickable ones this activity as listener; onClick then
		// dispatches on the view id.
		pic_01 = (LinearLayout) findViewById(R.id.pic_01);
		pic_02 = (LinearLayout) findViewById(R.id.pic_02);
		pic_01.setOnClickListener(this);
		pic_02.setOnClickListener(this);
		img_carinfo = (TextView) findViewById(R.id.img_carinfo);
		img_carinfo.setOnClickListener(this);
		img_waiguan = (TextView) findViewById(R.id.img_waiguan);
		img_waiguan.setOnClickListener(this);
		mTxtSubmit = (TextView) findViewById(R.id.TxtSubmit);
		mTxtSubmit.setOnClickListener(this);
		mTxt01 = (TextView) findViewById(R.id.gps_submit_Txt01);
		mTxt02 = (TextView) findViewById(R.id.gps_submit_Txt02);
		mTxtL = (TextView) findViewById(R.id.gps_submit_Location);
		mRL01 = (RelativeLayout) findViewById(R.id.gps_submit_RL01);
		mRL01.setOnClickListener(this);
		mRL02 = (RelativeLayout) findViewById(R.id.gps_submit_RL02);
		mRL02.setOnClickListener(this);
		mRL02C=(RelativeLayout) findViewById(R.id.gps_submit_RL02C);
		mRL02C.setOnClickListener(this);
		mRL02C_01=(RelativeLayout) findViewById(R.id.getgps_submit_02C_01);
		mRL02C_01.setOnClickListener(this);
		mRL02C_02=(RelativeLayout) findViewById(R.id.getgps_submit_02C_02);
		mRL02C_02.setOnClickListener(this);
		mImg01 = (ImageView) findViewById(R.id.gps_submit_Img01);
		mImg02 = (ImageView) findViewById(R.id.gps_submit_Img02);
		mImg02C=(ImageView) findViewById(R.id.gps_submit_Img02C);
		mImg02C_01 =(ImageView) findViewById(R.id.getgps_submit_02C_01_01);
		mImg02C_02 =(ImageView) findViewById(R.id.getgps_submit_02C_01_02);
		mTxtDel01 = (TextView) findViewById(R.id.gps_submit_TxtDel01);
		mTxtDel01.setOnClickListener(this);
		mTxtDel02 = (TextView) findViewById(R.id.gps_submit_TxtDel02);
		mTxtDel02.setOnClickListener(this);
		mTxtDel02C=(TextView) findViewById(R.id.gps_submit_TxtDel02C);
		mTxtDel02C.setOnClickListener(this);
		mTxtDel02C_01=(TextView) findViewById(R.id.getgps_submit_TxtDel02C_01_01);
		mTxtDel02C_01.setOnClickListener(this);
		mTxtDel02C_02=(TextView) findViewById(R.id.getgps_submit_TxtDel02C_01_02);
		mTxtDel02C_02.setOnClickListener(this);
		mList.add(mTxtDel01);mList.add(mTxtDel02);mList.add(mTxtDel02C);
		mList.add(mTxtDel02C_01);mList.add(mTxtDel02C_02);
		mRL03 = (RelativeLayout) findViewById(R.id.gps_submit_RL03);
		mRL03.setOnClickListener(this);
		mRL04 = (RelativeLayout) findViewById(R.id.gps_submit_RL04);
		mRL04.setOnClickListener(this);
		mRL05=(RelativeLayout) findViewById(R.id.gps_submit_RL05);
		mRL05.setOnClickListener(this);
		mRL05C_01=(RelativeLayout) findViewById(R.id.getgps_submit_05C_01);
		mRL05C_01.setOnClickListener(this);
		mRL05C_02=(RelativeLayout) findViewById(R.id.getgps_submit_05C_02);
		mRL05C_02.setOnClickListener(this);
		mImg03 = (ImageView) findViewById(R.id.gps_submit_Img03);
		mImg04 = (ImageView) findViewById(R.id.gps_submit_Img04);
		mImg05=(ImageView) findViewById(R.id.gps_submit_Img05);
		mImg05C_01=(ImageView) findViewById(R.id.getgps_submit_05C_01_01);
		mImg05C_02=(ImageView) findViewById(R.id.getgps_submit_05C_01_02);
		mTxtDel03 = (TextView) findViewById(R.id.gps_submit_TxtDel03);
		mTxtDel03.setOnClickListener(this);
		mTxtDel04 = (TextView) findViewById(R.id.gps_submit_TxtDel04);
		mTxtDel04.setOnClickListener(this);
		mTxtDel05=(TextView) findViewById(R.id.gps_submit_TxtDel05);
		mTxtDel05.setOnClickListener(this);
		mTxtDel05C_01=(TextView) findViewById(R.id.getgps_submit_TxtDel05C_01_01);
		mTxtDel05C_01.setOnClickListener(this);
		mTxtDel05C_02=(TextView) findViewById(R.id.getgps_submit_TxtDel05C_01_02);
		mTxtDel05C_02.setOnClickListener(this);
		mList.add(mTxtDel03);mList.add(mTxtDel04);mList.add(mTxtDel05);
		mList.add(mTxtDel05C_01);mList.add(mTxtDel05C_02);
		para=mTxtL.getLayoutParams();
		// Cell side is a third of the screen width minus 60dp. With a 1080px screen and, for
		// example, 180px for 60dp, each cell is (1080−180)/3 = 300px square.
		para.height=(screenWidth-Pref.dip2px(OnwSubmitActivity02.this, 60f))/3;
		para.width=(screenWidth-Pref.dip2px(OnwSubmitActivity02.this, 60f))/3;
		//第一行
		para02=mTxtDel01.getLayoutParams();
		para02.width=(screenWidth-Pref.dip2px(OnwSubmitActivity02.this, 60f))/3;
		// The same LayoutParams object from mTxtL is given to every cell, so all cells share one
		// instance and any later change to para resizes all of them.
		mRL01.setLayoutParams(para);mRL02.setLayoutParams(para);mRL02C.setLayoutParams(para);
		mRL02C_01.setLayoutParams(para);mRL02C_02.setLayoutParams(para);
		// para02 only has its width set, so the delete buttons keep the height from mTxtDel01's
		// layout and match the cell width.
		mTxtDel01.setLayoutParams(para02);mTxtDel02.setLayoutParams(para02);mTxtDel02C.setLayoutParams(para02);
		mTxtDel02C_01.setLayoutParams(para02);mTxtDel02C_02.setLayoutParams(para02);
		//第二行
		mTxtL.setLayoutParams(para);mRL03.setLayoutParams(para);mRL04.setLayoutParams(para);
		mRL05.setLayoutParams(para);mRL05C_01.setLayoutParams(para);mRL05C_02.setLayoutParams(para);
		mTxtDel03.setLayoutParams(para02);mTxtDel04.setLayoutParams(para02);mTxtDel05.setLayoutParams(para02);
		mTxtDel05C_01.setLayoutParams(para02);mTxtDel05C_02.setLayoutParams(para02);
		
	}
	private LinearLayout pic_01,pic_02;
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The ids come from the launching intent and may be null if absent; flwid is sent by load
		// and img_upload, billid by submit.
		Intent mIntent = getIntent();
		billid=mIntent.getStringExtra("billid");
		flwid=mIntent.getStringExtra("flwid");
		typ=mIntent.getStringExtra("typ");
		qkItem = JSON.parseObject(json,
				WaitTakeInActivity.CarOwner.class);
		// 在手机SD卡上创建图片存放路径
		File file = new File(PATH_IMAGE);
		// mkdirs reports failure through its boolean result, which is ignored here; if the folder
		// cannot be made, later writes fail and setPicToView logs the FileNotFoundException.
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}
		// 新建照片时，首先删除上次存留在这里的图片，以及其压缩图
		deleteTmpFile(imgPath);
		deleteTmpFile(imgPathB);
		deleteTmpFile(newImgPath);
		deleteTmpFile(newImgPath_02);
	}

	/**
	 * 删除存储卡上的无用的压缩图片
	 * 
	 * @param FileName
	 */
	private void deleteTmpFile(String[] FileName) {
		// Missing files are skipped, so calling this on a clean folder is harmless.
		for (String TmpFile : FileName) {
			File mFile = new File(TmpFile);
			if (mFile.exists()) {
				mFile.delete();
			}
		}
	}
	/**
	 * 交车提交
	 */
	private void submit(){
		// Builds a '#'-joined list of names for the vehicle-info slots whose files exist. With
		// timestamp 1000 and files in slots 0 and 2 it yields "1000_0#1000_2".
		String imga = "";
		for (int i = 0; i < imgPath.length; i++) {
			File file = new File(imgPath[i]);
			if (file.exists()) {
				imga += timestamp + "_" + i + "#";
			}
		}
		if (imga.length() > 0) {
			imga = imga.substring(0, imga.length() - 1);
		}else
		{
			// An empty list stops submission unless typ is "1"; this check runs before any request
			// or progress dialog.
			if(!typ.equals("1"))
			{
				toast("请至少上传一张车辆信息照片");
				return; 
			}
			
		}
		// Same check for the exterior slots, using indices 0–4 of imgPathB.
		String imgb="";
		for (int i = 0; i < imgPathB.length; i++) {
			File file = new File(imgPathB[i]);
			if (file.exists()) {
				imgb += timestamp + "_" + i + "#";
			}
		}
		if (imgb.length() > 0) {
			imgb = imgb.substring(0, imgb.length() - 1);
		}else
		{
			if(!typ.equals("1"))
			{
				toast("请至少上传一张车辆外观照片");
				return; 
			}
			
		}
		// The request carries type "0", billid, the plate and mobile text fields, and the stored
		// PHONE preference (default "0"); the name lists above only decide whether it is sent.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(OnwSubmitActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Action/own_doneb");
		RequestParams params = new RequestParams();
		params.put("type", "0");
		params.put("billid", billid);
		params.put("carno", mTxt01.getText().toString());
		params.put("mobile", mTxt02.getText().toString());
		params.put("phone", Pref.getString(OnwSubmitActivity02.this, "PHONE", "0"));
		final ProgressDialog dlg = ProgressDialog.show(OnwSubmitActivity02.this, "", "请稍等");
		// Kept in mDlg as well as the final local, so code outside this method can reach the open
		// dialog.
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Dismissed first in both callbacks so the dialog closes whatever the response
				// holds.
				dlg.dismiss();  
				String jsonstr = Parser.parse(new String(arg2));
				Response mItem = JSON.parseObject(
						jsonstr, Response.class);
				// Only a result of exactly "1" finishes the screen with RESULT_OK; any other
				// value, including null, keeps the user here to retry.
				if("1".equals(mItem.result)){
					toast("提交完成");
					setResult(RESULT_OK);
					finish();
				}else
				{
					toast("提交失败，请重新操作！");
				}

				
				
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				
				// A failed request is reported as a network problem only when the device has no
				// connection; otherwise it is treated as a server-side failure.
				if (!CheckNetworkConnectState
						.isNetworkConnected(OnwSubmitActivity02.this)) {
					toast("网络异常，请检查网络配置！");
				} else {
					toast("未请求到数据！");
				}
				
			}
		});
		
	}
	/**
	 * Adding requires a plate number because every upload sends it as carno. The chosen slot is
	 * not the tapped cell but imgCount.
	 */
	private void addImg() {
		if(mTxt01.getText().toString().length()==0)
		{
			toast("请先填写车牌号");
		}else
		{
			// 添加新的图片
			new AlertDialog.Builder(OnwSubmitActivity02.this)
					.setItems(R.array.dialog_talk_post,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 launches the camera writing to tempPath (request
									// 101); item 1 opens the gallery (request 100).
									// onActivityResult routes both to cropPhoto.
									switch (which) {
									case 0:
										Uri dstUri = Uri.fromFile(new File(
												tempPath));
										Intent intentCamera = new Intent();
										intentCamera.putExtra(
												MediaStore.EXTRA_OUTPUT,
												dstUri);
										intentCamera
												.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(intentCamera,
												101);
										break;
									case 1:
										Intent intentPhoto = new Intent();
										intentPhoto
												.setAction(Intent.ACTION_PICK);
										intentPhoto.setDataAndType(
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
		
	}

	/**
	 * Same as addImg but with request codes 104 and 103, which onActivityResult routes to
	 * cropPhoto02 for the exterior slots.
	 */
	private void addImg02() {
		if(mTxt01.getText().toString().length()==0)
		{
			toast("请先填写车牌号");
		}else
		{
			// 添加新的图片
			new AlertDialog.Builder(OnwSubmitActivity02.this)
			.setItems(R.array.dialog_talk_post,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case 0:
								Uri dstUri = Uri.fromFile(new File(
										tempPath));
								Intent intentCamera = new Intent();
								intentCamera.putExtra(
										MediaStore.EXTRA_OUTPUT,
										dstUri);
								intentCamera
								.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intentCamera,
										104);
								break;
							case 1:
								Intent intentPhoto = new Intent();
								intentPhoto
								.setAction(Intent.ACTION_PICK);
								intentPhoto.setDataAndType(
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
		
		
	}
	/**
	 * Cancelled or failed results are ignored entirely, so no slot changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			// Gallery results carry the picked image's Uri in data; camera results (101, 104)
			// carry none, so the image is read back from tempPath, which the camera intent wrote
			// to.
			case 100:
				Uri uri = data.getData();
				cropPhoto(uri);
				break;
			case 101:
				File temp = new File(tempPath);
				Uri uri02 = Uri.fromFile(temp);
				cropPhoto(uri02);
				break;
			case 103:
				Uri uri_02 = data.getData();
				cropPhoto02(uri_02);
				break;
			case 104:
				File temp_02 = new File(tempPath);
				Uri uri02_02 = Uri.fromFile(temp_02);
				cropPhoto02(uri02_02);
				break;
			// Request 201 passes a successful result from a child screen straight back to this
			// screen's caller and closes it.
			case 201:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}

	}
	/**
	 * 保存、压缩并上传车辆信息照片
	 */
	public void cropPhoto(Uri uri) {
		// Decodes the image, writes it as JPEG to the current slot file, hands it to ImageUtil,
		// uploads it with type "2" and photo number slot+1, reveals the next cell and this slot's
		// delete button, and shows the thumbnail from the slot's compressed copy.
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			// A value outside 0–4 matches no case, so the bitmap is decoded but nothing is saved,
			// uploaded or shown.
			switch (imgCount) {
			case 0:
				if (!"".equals(imgPath[0])) {
					// 已有，传0，代表第一张照片，传入上次拍摄的图片的存放路径
					setPicToView(head, imgPath[0]);
					ImageUtil.compressAndAddWatermark(imgPath[0]);
				}
				// If the slot file was not written (for example when storage is not mounted),
				// putting the missing File into the request throws FileNotFoundException, which
				// the catch below reports as a read failure.
				img_upload(flwid, mTxt01.getText().toString(), "2", imgPath[0], timestamp+"_0.jpg", "1");
				mRL02.setVisibility(View.VISIBLE);
				mTxtDel01.setVisibility(View.VISIBLE);
				mImg01.setImageBitmap(ImageUtil.setPic(mImg01,
						newImgPath[0]));
				break;
			case 1:
				if (!"".equals(imgPath[1])) {
					setPicToView(head, imgPath[1]);
					ImageUtil.compressAndAddWatermark(imgPath[1]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "2", imgPath[1], timestamp+"_1.jpg", "2");
				mRL02C.setVisibility(View.VISIBLE);
				mTxtDel02.setVisibility(View.VISIBLE);
				mImg02.setImageBitmap(ImageUtil.setPic(mImg02,
						newImgPath[1]));
				break;
			case 2:
				if (!"".equals(imgPath[2])) {
					setPicToView(head, imgPath[2]);
					ImageUtil.compressAndAddWatermark(imgPath[2]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "2", imgPath[2], timestamp+"_2.jpg", "3");
				mRL02C_01.setVisibility(View.VISIBLE);
				mTxtDel02C.setVisibility(View.VISIBLE);
				mImg02C.setImageBitmap(ImageUtil.setPic(mImg02C,
						newImgPath[2]));
				break;
			case 3:
				if (!"".equals(imgPath[3])) {
					setPicToView(head, imgPath[3]);
					ImageUtil.compressAndAddWatermark(imgPath[3]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "2", imgPath[3], timestamp+"_3.jpg", "4");
				mRL02C_02.setVisibility(View.VISIBLE);
				mTxtDel02C_01.setVisibility(View.VISIBLE);
				mImg02C_01.setImageBitmap(ImageUtil.setPic(mImg02C_01,
						newImgPath[3]));
				break;
			case 4:
				if (!"".equals(imgPath[4])) {
					setPicToView(head, imgPath[4]);
					ImageUtil.compressAndAddWatermark(imgPath[4]);
				}
				// The last slot has no further cell to reveal, so only its delete button and
				// thumbnail are shown.
				img_upload(flwid, mTxt01.getText().toString(), "2", imgPath[4], timestamp+"_4.jpg", "5");
				mTxtDel02C_02.setVisibility(View.VISIBLE);
				mImg02C_02.setImageBitmap(ImageUtil.setPic(mImg02C_02,
						newImgPath[4]));
				break;
			}
			// 下一张照片放入第一个空位，不覆盖已有的照片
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
	 * 保存、压缩并上传车辆外观照片
	 */
	public void cropPhoto02(Uri uri) {
		// Mirrors cropPhoto for the exterior slots but uploads with type "1" and file names
		// timestamp_5 to timestamp_9, so both sets can share one timestamp without name clashes on
		// the server.
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			
			switch (imgCount_B) {
			case 0:
				if (!"".equals(imgPathB[0])) {
					// 已有，传0，代表第一张照片，传入上次拍摄的图片的存放路径
					setPicToView(head, imgPathB[0]);
					ImageUtil.compressAndAddWatermark(imgPathB[0]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "1", imgPathB[0], timestamp+"_5.jpg", "1");
				mRL04.setVisibility(View.VISIBLE);
				mTxtDel03.setVisibility(View.VISIBLE);
				mImg03.setImageBitmap(ImageUtil.setPic(mImg03,
						newImgPath_02[0]));
				break;
			case 1:
				if (!"".equals(imgPathB[1])) {
					setPicToView(head, imgPathB[1]);
					ImageUtil.compressAndAddWatermark(imgPathB[1]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "1", imgPathB[1], timestamp+"_6.jpg", "2");
				mRL05.setVisibility(View.VISIBLE);
				mTxtDel04.setVisibility(View.VISIBLE);
				mImg04.setImageBitmap(ImageUtil.setPic(mImg04,
						newImgPath_02[1]));
				break;
			case 2:
				if (!"".equals(imgPathB[2])) {
					setPicToView(head, imgPathB[2]);
					ImageUtil.compressAndAddWatermark(imgPathB[2]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "1", imgPathB[2], timestamp+"_7.jpg", "3");
				mRL05C_01.setVisibility(View.VISIBLE);
				mTxtDel05.setVisibility(View.VISIBLE);
				mImg05.setImageBitmap(ImageUtil.setPic(mImg05,
						newImgPath_02[2]));
				break;
			case 3:
				if (!"".equals(imgPathB[3])) {
					setPicToView(head, imgPathB[3]);
					ImageUtil.compressAndAddWatermark(imgPathB[3]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "1", imgPathB[3], timestamp+"_8.jpg", "4");
				mRL05C_02.setVisibility(View.VISIBLE);
				mTxtDel05C_01.setVisibility(View.VISIBLE);
				mImg05C_01.setImageBitmap(ImageUtil.setPic(mImg05C_01,
						newImgPath_02[3]));
				break;
			case 4:
				if (!"".equals(imgPathB[4])) {
					setPicToView(head, imgPathB[4]);
					ImageUtil.compressAndAddWatermark(imgPathB[4]);
				}
				img_upload(flwid, mTxt01.getText().toString(), "1", imgPathB[4], timestamp+"_9.jpg", "5");
				mTxtDel05C_02.setVisibility(View.VISIBLE);
				mImg05C_02.setImageBitmap(ImageUtil.setPic(mImg05C_02,
						newImgPath_02[4]));
				break;
			}
			// 下一张照片放入第一个空位，不覆盖已有的照片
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
	 * 保存图片到本地
	 * 
	 * @param mBitmap
	 * @param fileName
	 */
	private void setPicToView(Bitmap mBitmap, String fileName) {

		// Writes nothing when external storage is not mounted; callers then go on to upload a file
		// that may not exist.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				// JPEG at quality 70 is written directly to the fixed slot path, replacing any
				// earlier file in that slot.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// 文件打开失败时没有可关闭的流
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
	 * 删除某一张照片
	 * 
	 * @param pos
	 */
	private void del(int pos) {
		
		
		// Removes both the original and compressed file for the slot, so submit and
		// ImageUtil.firstEmpty both see it as empty, and restores the add-photo icon.
		switch (pos) {
		case 0:
			File imgA1 = new File(newImgPath[0]);
			File imgA11 = new File(imgPath[0]);
			imgA1.delete();
			imgA11.delete();
			mTxtDel01.setVisibility(View.GONE);
			mImg01.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 1:
			File imgA2 = new File(newImgPath[1]);
			File imgA22 = new File(imgPath[1]);
			imgA2.delete();
			imgA22.delete();
			mTxtDel02.setVisibility(View.GONE);
			mImg02.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 2:
			File imgA3 = new File(newImgPath[2]);
			File imgA33 = new File(imgPath[2]);
			imgA3.delete();
			imgA33.delete();
			mTxtDel02C.setVisibility(View.GONE);
			mImg02C.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 3:
			File imgA4 = new File(newImgPath[3]);
			File imgA44 = new File(imgPath[3]);
			imgA4.delete();
			imgA44.delete();
			mTxtDel02C_01.setVisibility(View.GONE);
			mImg02C_01.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 4:
			File imgA5 = new File(newImgPath[4]);
			File imgA55 = new File(imgPath[4]);
			imgA5.delete();
			imgA55.delete();
			mTxtDel02C_02.setVisibility(View.GONE);
			mImg02C_02.setImageResource(R.drawable.talk_post_add_photo);
			break;
		
		}
		// Setting imgCount to the cleared slot makes the next added image fill the gap just
		// opened.
		imgCount = pos;
	}
	/**
	 * Exterior-photo counterpart of del, working on imgPathB and newImgPath_02 and resetting
	 * imgCount_B.
	 */
	private void delB(int pos) {
		
		switch (pos) {
		case 0:
			File imgA1 = new File(newImgPath_02[0]);
			File imgA11 = new File(imgPathB[0]);
			imgA1.delete();
			imgA11.delete();
			mTxtDel03.setVisibility(View.GONE);
			mImg03.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 1:
			File imgA2 = new File(newImgPath_02[1]);
			File imgA22 = new File(imgPathB[1]);
			imgA2.delete();
			imgA22.delete();
			mTxtDel04.setVisibility(View.GONE);
			mImg04.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 2:
			File imgA3 = new File(newImgPath_02[2]);
			File imgA33 = new File(imgPathB[2]);
			imgA3.delete();
			imgA33.delete();
			mTxtDel05.setVisibility(View.GONE);
			mImg05.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 3:
			File imgA4 = new File(newImgPath_02[3]);
			File imgA44 = new File(imgPathB[3]);
			imgA4.delete();
			imgA44.delete();
			mTxtDel05C_01.setVisibility(View.GONE);
			mImg05C_01.setImageResource(R.drawable.talk_post_add_photo);
			break;
		case 4:
			File imgA5 = new File(newImgPath_02[4]);
			File imgA55 = new File(imgPathB[4]);
			imgA5.delete();
			imgA55.delete();
			mTxtDel05C_02.setVisibility(View.GONE);
			mImg05C_02.setImageResource(R.drawable.talk_post_add_photo);
			break;
		
		}
		imgCount_B = pos;
	}

	/**
	 * 获取新路径
	 * 
	 * @param path
	 * @return
	 */
	private String getNewPath(String path) {
		// Joins the two parts of ImageUtil.splitPath with "_c.". If it splits "own_A1.jpg" at the
		// extension, the result is "own_A1_c.jpg".
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c" + "." + twoParts[1];
		return newPath;
	}

	@Override
	public void onClick(View arg0) {
		// Every add cell in a row calls the same add method, and every delete button maps to a
		// fixed slot index; the two viewer triggers per row open the server URLs gathered by load.
		switch (arg0.getId()) {
		case R.id.pic_02:
		case R.id.img_waiguan:
			if(img_b.length()>0)
			{
				ImgView imgview=new ImgView(OnwSubmitActivity02.this, img_b, "1");
				imgview.viewimg();
			}else
			{
				toast("图片未上传");
			}
			break;
		case R.id.TxtSubmit:
			submit();
			break;
		case R.id.gps_submit_RL01:
			addImg();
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
			addImg02();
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
		case R.id.pic_01:
		case R.id.img_carinfo:
			if(img_a.length()>0)
			{
				ImgView imgview=new ImgView(OnwSubmitActivity02.this, img_a, "1");
				imgview.viewimg();
			}else
			{
				toast("图片未上传");
			}
			break;
			
		
		}
		
	}
	/**
	 * Posts one slot file as multipart with the order's flwid and plate. Its declared
	 * FileNotFoundException comes from putting a File that does not exist into RequestParams.
	 */
	private void img_upload(String flwid,String carno,String type,String photo,String fileName,String photoNo) throws FileNotFoundException
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(OnwSubmitActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Action/own_uploadimg");
		RequestParams params = new RequestParams();
		params.put("flwid", flwid);
		params.put("carno", carno);
		params.put("type", type);
		params.put("photo", new File(photo));
		params.put("fileName", fileName);
		params.put("photoNo", photoNo);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The reply is parsed but its result is not checked, so only a transport failure
				// counts as a failed upload.
				Parser.parse(new String(arg2));
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// 未上传成功的照片不算在提交里，需重新拍摄
				new File(photo).delete();
				toast("上传失败");
			}
			

		});
	}

	@Override
	protected String $getTitle() {
		// String concatenation shows "null" after the label when the intent has no "code" extra.
		return "订单编号："+getIntent().getStringExtra("code");
	}

	@Override
	protected int $getLayout() {
		return R.layout.own_submit02;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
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
	/***
	 * 图片实体类
	 */
	public static class ImgItem{
		/**
		 * '#'-separated relative paths of vehicle-info photos (imga) and exterior photos (imgb),
		 * filled by fastjson in load.
		 */
		public String imga;
		public String imgb;
	}

}
