/*
 * Shows the same order layout as GPSInfoActivity, but without accept or decline: initView hides
 * getcar_LL_DownSelect and shows getcar_LL_State and getcar_LL_getcated. onCreate runs initData
 * first, which parses the intent and keeps the raw JSON and ytime. initView then fills the views
 * from mItem. Tapping the arrived view forwards billid, code, time and the same JSON to
 * GPSSubmitActivity with request code 201. A RESULT_OK from that screen closes this one with
 * RESULT_OK too.
 */
package com.example.auto.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;

public class GPSInfoActivity01 extends Base implements View.OnClickListener {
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
    private TextView mTxtISGPS;
    private TextView mTxtGetCar;
    private LinearLayout mLLState;
    private LinearLayout mLLDownSelect;
    private LinearLayout mLLGetcared;
    private TextView mTxtGetcared;
    private String code;
    private String billid;
    /**
     * A copy of mItem.ytime, forwarded as the "time" extra.
     */
    private String time;
    private WaitTakeInActivity.GPSItem mItem;
    /**
     * The raw order JSON is kept so that it can be passed to GPSSubmitActivity exactly as
     * received, rather than rebuilt from mItem.
     */
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData first, so that mItem is set before initView reads its fields.
        initData();
        initView();
    }

    private void initView() {
        mTxtGetcared = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtGetcared.setOnClickListener(this);
        mTxtISGPS = (TextView) findViewById(R.id.Txt_ISGPS);
        mTxtISGPS.setText("已到达");
        // This is the same id as mTxtGetcared above; both fields refer to the one view that opens
        // GPSSubmitActivity.
        mTxtGetCar = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtGetCar.setText("已到达");
        mTxtType = (TextView) findViewById(R.id.Txt_Type);
        mTxtType.setText(mItem.opt);
        mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
        mTxtTypetime.setText(mItem.ytime);
        if ("安装".equals(mItem.opt))
            mTxtType.setTextColor(0xFF319C1F);
        else if ("维修".equals(mItem.opt))
            mTxtType.setTextColor(0xFFFF9844);
        else {
            mTxtType.setTextColor(0xFFFF0000);
        }

        mTxtGPSType = (TextView) findViewById(R.id.Txt_GPS_Type);
        mTxtGPSType.setText(mItem.flag);

        mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
        mTxtCarnum.setText(mItem.carnum);
        mTxtCarType = (TextView) findViewById(R.id.Txt_CarType);
        mTxtCarType.setText(mItem.cartyp);
        mTxtCarStyle = (TextView) findViewById(R.id.Txt_CarStyle);
        mTxtCarStyle.setText(mItem.carstyle);
        mTxtCartis = (TextView) findViewById(R.id.Txt_CarCartsi);
        mTxtCartis.setText(mItem.cartsi);
        mTxtCarYrar = (TextView) findViewById(R.id.Txt_CarTear);
        mTxtCarYrar.setText(mItem.year);
        mTxtCarPay = (TextView) findViewById(R.id.Txt_CarPay);
        mTxtCarPay.setText(mItem.carpay);
        mTxtPayTime = (TextView) findViewById(R.id.Txt_payTime);
        mTxtPayTime.setText(mItem.cartime);

        mTxtOCar = (TextView) findViewById(R.id.Txt_Ocar);
        mTxtOCar.setText(mItem.ocar);
        mTxtOPhone = (TextView) findViewById(R.id.Txt_OPhone);
        mTxtOPhone.setOnClickListener(this);
        // The underline is added to the paint flags, keeping the defaults.
        mTxtOPhone.setPaintFlags(mTxtOPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTxtOPhone.setText(mItem.ophone);

        mTxtCity = (TextView) findViewById(R.id.Txt_City);
        mTxtCity.setText(mItem.city);

        mTxtAddr = (TextView) findViewById(R.id.Txt_Addr);
        mTxtAddr.setText(mItem.addr);
        mTxtMemo = (TextView) findViewById(R.id.Txt_Memo);
        mTxtMemo.setText(mItem.memo);

        // Visibility is fixed here in the state GPSInfoActivity's submit sets after a successful
        // accept. No code in this class changes it later.
        mLLState = (LinearLayout) findViewById(R.id.getcar_LL_State);
        mLLState.setVisibility(View.VISIBLE);
        mLLDownSelect = (LinearLayout) findViewById(R.id.getcar_LL_DownSelect);
        mLLDownSelect.setVisibility(View.GONE);
        mLLGetcared = (LinearLayout) findViewById(R.id.getcar_LL_getcated);
        mLLGetcared.setVisibility(View.VISIBLE);
    }

    private void initData() {
        Intent mIntent = getIntent();
        code = mIntent.getStringExtra("code");
        billid = mIntent.getStringExtra("billid");
        json = mIntent.getStringExtra("json");
        mItem = JSON.parseObject(json, WaitTakeInActivity.GPSItem.class);

        time = mItem.ytime;
    }

    @Override
    protected int $getLayout() {
        return R.layout.gps_info;
    }

    @Override
    protected String $getTitle() {
        return "订单编号：" + getIntent().getStringExtra("code");
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // For an id not handled below, intent stays null and nothing is started.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.Txt_OPhone:
            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mItem.ophone));
            if (canCall()) {
                startActivity(intent);
            }
            break;
        case R.id.getcar_Txt_getcated:
            intent = new Intent(this, GPSSubmitActivity.class);
            intent.putExtra("billid", billid);
            intent.putExtra("code", code);
            intent.putExtra("time", time);
            intent.putExtra("json", json);
            
            // The request code 201 must match the case in onActivityResult.
            startActivityForResult(intent, 201);
            break;
        }
    }

    @Override
    public void back(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Only a RESULT_OK from request 201 closes this screen. Any other result code, or any other
     * request code, leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case 201:
                // The RESULT_OK result is passed up so the caller sees the same code as the other
                // exit paths.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
        }
    }
}
