/*
 * Shows the details of one finished order on a read-only screen. onCreate first looks up every
 * TextView, then initData decodes the "json" extra into a WaitTakeInActivity.Item and copies its
 * fields into those views. The item type chooses the time label, the type colour and whether three
 * extra photo entries are shown. onClick opens a photo when one was uploaded. Each of the imga,
 * imgb and imgc fields holds up to two paths joined by "@": index 0 serves the plain view id and
 * index 1 serves the id ending in 1.
 */
package com.example.auto.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.qike.ImgView;

public class CarDoneDetail extends Base implements View.OnClickListener{

	/**
	 * The three img_ TextViews are the second-photo entries that only the return-service branch
	 * makes visible.
	 */
	private TextView mTxtType,mTxtTypetime,mTxtTime,mTxtFlag,mTxtCarnum,mTxtCartype,img_waiguan1;
    private TextView mTxtTregion,mTxtTaddr,mTxtSregion,mTxtSaddr,mTxtOcar,mTxtOphone;
    private TextView mTxtPcar,mTxtPphone,mTxtMemo,mTxtLq,mTxtOil,mTxtKm,img_neishi1,img_oilkm1;
    private TextView mTxtJy,mTxtTc,mTxtJt,mTxtXc;
    
    /**
     * The raw extra is kept next to its parsed form, and mItem is read again later by onClick for
     * the image paths.
     */
    private String json;
    private WaitTakeInActivity.Item mItem;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData writes into the views it finds and would hit
		// null fields otherwise.
		initView();
        initData();
	}
	
	private void initView() {
		img_waiguan1 = (TextView)findViewById(R.id.img_waiguan1);
		img_neishi1 = (TextView)findViewById(R.id.img_neishi1);
		img_oilkm1 = (TextView)findViewById(R.id.img_oilkm1);
		
		mTxtType = (TextView)findViewById(R.id.Txt_Type);
		mTxtTypetime = (TextView)findViewById(R.id.Txt_TypeTime);		
		mTxtTime = (TextView)findViewById(R.id.Txt_Time);
		mTxtFlag = (TextView)findViewById(R.id.Txt_Flag);
		mTxtCarnum = (TextView)findViewById(R.id.Txt_Carnum);
		mTxtCartype = (TextView)findViewById(R.id.Txt_CarType);
		
		mTxtTregion = (TextView)findViewById(R.id.Txt_Tregion);
		mTxtTaddr = (TextView)findViewById(R.id.Txt_Taddr);
		mTxtSregion = (TextView)findViewById(R.id.Txt_Sregion);
		mTxtSaddr = (TextView)findViewById(R.id.Txt_Saddr);
		
		mTxtOcar = (TextView)findViewById(R.id.Txt_Ocar);
		mTxtOphone = (TextView)findViewById(R.id.Txt_OPhone);
		mTxtPcar = (TextView)findViewById(R.id.Txt_Pcar);
		mTxtPphone = (TextView)findViewById(R.id.Txt_PPhone);
		mTxtMemo = (TextView)findViewById(R.id.Txt_Memo);
		
		mTxtOil = (TextView)findViewById(R.id.Txt_Oil);
		mTxtKm = (TextView)findViewById(R.id.Txt_Km);
		mTxtJy = (TextView)findViewById(R.id.Txt_Jy);
		mTxtTc = (TextView)findViewById(R.id.Txt_Tc);
		mTxtJt = (TextView)findViewById(R.id.Txt_Jt);
		mTxtXc = (TextView)findViewById(R.id.Txt_Xc);
		mTxtLq = (TextView)findViewById(R.id.Txt_Lq);
	}
	
	 private void initData() {
		 // DoneDoingActivity.jump fills this extra with JSON.toJSONString of the same Item type,
		 // so both sides must agree on the field names.
		 json = getIntent().getStringExtra("json");
		 mItem = JSON.parseObject(json, WaitTakeInActivity.Item.class);
		 mTxtType.setText(mItem.type);
		 // Only an exact match with the return-service label takes this branch; any other type,
		 // null included, gets the pick-up time label and colour.
		 if("还车服务".equals(mItem.type)){
			 mTxtTypetime.setText("还车时间");
			 // setTextColor takes an ARGB int, so the leading ff makes the colour fully opaque.
			 mTxtType.setTextColor(0xff319c1f);
			 // The other branch never touches these three views, so they keep whatever visibility
			 // the layout gives them.
			 img_waiguan1.setVisibility(View.VISIBLE);
			 img_neishi1.setVisibility(View.VISIBLE);
			 img_oilkm1.setVisibility(View.VISIBLE);
		 }else{
			 mTxtTypetime.setText("取车时间");
			 mTxtType.setTextColor(0xffff9844);
		 }
		 mTxtTime.setText(mItem.qtime);
		 mTxtFlag.setText(mItem.flag);
		 mTxtCarnum.setText(mItem.carnum);
		 mTxtCartype.setText(mItem.cartyp);
		 mTxtTregion.setText(mItem.tregion);
		 mTxtTaddr.setText(mItem.taddr);
		 mTxtSregion.setText(mItem.sregion);
		 mTxtSaddr.setText(mItem.saddr);
		 mTxtOcar.setText(mItem.ocar);
		 mTxtOphone.setText(mItem.ophone);
		 mTxtPcar.setText(mItem.pcar);
		 mTxtPphone.setText(mItem.pphone);
		 mTxtMemo.setText(mItem.memo);
		 mTxtOil.setText(mItem.oil);
		 mTxtKm.setText(mItem.km);
		 mTxtJy.setText(mItem.jy);
		 mTxtTc.setText(mItem.tc);
		 mTxtJt.setText(mItem.jt);
		 mTxtXc.setText(mItem.xc);
		 mTxtLq.setText(mItem.lq);
	}
	 
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.img_waiguan:
			// String.split drops trailing empty parts, so "a.jpg@" gives ["a.jpg"] and "@b.jpg"
			// gives ["", "b.jpg"]. An empty field gives [""], whose first element has length 0, so
			// the toast is shown.
			if(mItem.imga.split("@")[0].length()>0){
				new ImgView(this,mItem.imga.split("@")[0],"1").viewimg();
			}else{
				toast("未上传照片");
			}
			break;
		case R.id.img_waiguan1:
			// The length check is needed because a value with no "@", or one ending in "@", splits
			// into one element, and index 1 would throw.
			if(mItem.imga.split("@").length>1 && mItem.imga.split("@")[1].length()>0){
				new ImgView(this,mItem.imga.split("@")[1],"1").viewimg();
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
		case R.id.img_neishi1:
			if(mItem.imgb.split("@").length>1 && mItem.imgb.split("@")[1].length()>0){
				new ImgView(this,mItem.imgb.split("@")[1],"1").viewimg();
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
		case R.id.img_oilkm1:
			if(mItem.imgc.split("@").length>1 && mItem.imgc.split("@")[1].length()>0){
				new ImgView(this,mItem.imgc.split("@")[1],"1").viewimg();
			}else{
				toast("未上传照片");
			}
			break;
		}
	}
	 
	@Override
	protected String $getTitle() {
		// The "code" extra comes from the same jump call that supplies "json".
		return "订单编号："+getIntent().getStringExtra("code");
	}
	@Override
	protected int $getLayout(){
		return R.layout.cardone_detail;
	}
	@Override
	protected boolean needTitle(){
		return true;
	}

}
