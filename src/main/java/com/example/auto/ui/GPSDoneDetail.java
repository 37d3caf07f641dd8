/*
 * Shows a finished GPS order without editing. onCreate calls initView to look up every TextView,
 * then initData to parse the "json" extra into a WaitTakeInActivity.GPSItem and copy its fields
 * into those views. The views must be looked up first, because initData writes straight into the
 * fields that initView assigns. The parsed item stays in mItem so that onClick can later open its
 * picture fields.
 */
package com.example.auto.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.qike.ImgView;

/**
 * Read-only detail screen for a finished GPS order, filled from the "json" intent extra. Picture
 * taps reach onClick through the layout's android:onClick.
 */
public class GPSDoneDetail extends Base implements View.OnClickListener {
    private TextView mTxtType;
    private TextView mTxtTypetime;
    private TextView mTxtGPSType;
    private TextView mTxtCarnum;
    private TextView mTxtCarType;
    private TextView mTxtCarStyle;
    private TextView mTxtCartis;
    private TextView mTxtCarYrar;
    private TextView mTxtCarPay;
    private TextView mTxtPayTime;
    private TextView mTxtOCar;
    private TextView mTxtOPhone;
    private TextView mTxtCity;
    private TextView mTxtAddr;
    private TextView mTxtMemo;
    private TextView mTxtFk;
    private TextView mTxt_a;
    private TextView mTxt_b;
    private TextView mTxt_c;
    private TextView mTxt_d;
    private TextView mTxt_e;
    private TextView mTxt_f;
    private TextView mTxt_j;
    private TextView mTxt_h;
    private TextView mTxt_i;

    /**
     * Set once in initData and read again by onClick for the imga and imgb picture fields.
     */
    private WaitTakeInActivity.GPSItem mItem;
    private TextView gpsc_1;
    private TextView gpsc_2;
    private TextView gpsc_3;
    private TextView gpsc_4;
    private TextView gpsc_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Each view is looked up once. Some field names do not follow their ids: mTxtCartis reads
     * Txt_CarCartsi and mTxtCarYrar reads Txt_CarTear. Change an id and its field together.
     */
    private void initView() {
        mTxtType = (TextView) findViewById(R.id.Txt_Type);
        mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
        mTxtGPSType = (TextView) findViewById(R.id.Txt_GPS_Type);

        mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
        mTxtCarType = (TextView) findViewById(R.id.Txt_CarType);
        mTxtCarStyle = (TextView) findViewById(R.id.Txt_CarStyle);
        mTxtCartis = (TextView) findViewById(R.id.Txt_CarCartsi);
        mTxtCarYrar = (TextView) findViewById(R.id.Txt_CarTear);
        mTxtCarPay = (TextView) findViewById(R.id.Txt_CarPay);
        mTxtPayTime = (TextView) findViewById(R.id.Txt_payTime);

        mTxtOCar = (TextView) findViewById(R.id.Txt_Ocar);
        mTxtOPhone = (TextView) findViewById(R.id.Txt_OPhone);

        mTxtCity = (TextView) findViewById(R.id.Txt_City);
        mTxtAddr = (TextView) findViewById(R.id.Txt_Addr);
        mTxtMemo = (TextView) findViewById(R.id.Txt_Memo);
        mTxtFk = (TextView) findViewById(R.id.Txt_Fk);

        mTxt_a = (TextView) findViewById(R.id.Txt_gps_a);
        mTxt_b = (TextView) findViewById(R.id.Txt_gps_b);
        mTxt_c = (TextView) findViewById(R.id.Txt_gps_c);
        mTxt_d = (TextView) findViewById(R.id.Txt_gps_d);
        mTxt_e = (TextView) findViewById(R.id.Txt_gps_e);
        mTxt_f = (TextView) findViewById(R.id.Txt_gps_f);

        mTxt_j = (TextView) findViewById(R.id.Txt_gps_j);
        mTxt_h = (TextView) findViewById(R.id.Txt_gps_h);
        mTxt_i = (TextView) findViewById(R.id.Txt_gps_i);
        
        gpsc_1 = (TextView) findViewById(R.id.gpsc_1);
        gpsc_2 = (TextView) findViewById(R.id.gpsc_2);
        gpsc_3 = (TextView) findViewById(R.id.gpsc_3);
        gpsc_4 = (TextView) findViewById(R.id.gpsc_4);
        gpsc_5 = (TextView) findViewById(R.id.gpsc_5);
    }

    private void initData() {
        // The launching intent must carry the order as JSON under "json", because every line below
        // reads mItem with no null check.
        String json = getIntent().getStringExtra("json");

        mItem = JSON.parseObject(json, WaitTakeInActivity.GPSItem.class);

        mTxtType.setText(mItem.opt);
        mTxtTypetime.setText(mItem.ytime);
        // The type label is coloured by an exact match on opt. The first literal gets opaque green
        // (ARGB 0xFF319C1F) and the second opaque orange. Any other value, null included, falls
        // through to opaque red.
        if ("安装".equals(mItem.opt))
            mTxtType.setTextColor(0xFF319C1F);
        else if ("维修".equals(mItem.opt))
            mTxtType.setTextColor(0xFFFF9844);
        else {
            mTxtType.setTextColor(0xFFFF0000);
        }

        mTxtGPSType.setText(mItem.flag);

        mTxtCarnum.setText(mItem.carnum);
        mTxtCarType.setText(mItem.cartyp);
        mTxtCarStyle.setText(mItem.carstyle);
        mTxtCartis.setText(mItem.cartsi);
        mTxtCarYrar.setText(mItem.year);
        mTxtCarPay.setText(mItem.carpay);
        mTxtPayTime.setText(mItem.cartime);

        mTxtOCar.setText(mItem.ocar);
        mTxtOPhone.setText(mItem.ophone);

        mTxtCity.setText(mItem.city);
        mTxtAddr.setText(mItem.addr);
        mTxtMemo.setText(mItem.memo);
        mTxtFk.setText(mItem.fk);

        // Each view gets the item field with the same letter. The j, h, i group below is bound the
        // same way, even though it is listed out of alphabetical order.
        mTxt_a.setText(mItem.gps_a);
        mTxt_b.setText(mItem.gps_b);
        mTxt_c.setText(mItem.gps_c);
        mTxt_d.setText(mItem.gps_d);
        mTxt_e.setText(mItem.gps_e);
        mTxt_f.setText(mItem.gps_f);

        mTxt_j.setText(mItem.gps_j);
        mTxt_h.setText(mItem.gps_h);
        mTxt_i.setText(mItem.gps_i);

        gpsc_1.setText(mItem.gpsc_1);
        gpsc_2.setText(mItem.gpsc_2);
        gpsc_3.setText(mItem.gpsc_3);
        gpsc_4.setText(mItem.gpsc_4);
        gpsc_5.setText(mItem.gpsc_5);
    }

    @Override
    protected int $getLayout() {
        return R.layout.gpsdone_detail;
    }

    @Override
    protected String $getTitle() {
        // The title uses the separate "code" extra, not the parsed item. If that extra is missing,
        // string concatenation shows the text null after the prefix.
        return "订单编号：" + getIntent().getStringExtra("code");
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // For each picture view, the matching field is shown through ImgView with the argument "1"
        // when it is non-empty; otherwise a toast reports that no photo was uploaded. img_weixiu
        // shows imga and img_anzhuang shows imgb. Both fields must be non-null, with an empty
        // string meaning no photo.
        switch (v.getId()) {
        case R.id.img_weixiu:
            if (mItem.imga.length() > 0)
                new ImgView(this, mItem.imga, "1").viewimg();
            else
                toast("未上传照片");
            break;
        case R.id.img_anzhuang:
            if (mItem.imgb.length() > 0)
                new ImgView(this, mItem.imgb, "1").viewimg();
            else
                toast("未上传照片");
            break;
        }
    }
}
