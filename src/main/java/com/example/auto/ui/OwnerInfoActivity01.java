/*
 * Shows a car-owner order passed in through the Intent without accept or reject actions, and hands
 * off to OnwSubmitActivity for the next step. onCreate runs initData, which parses the "json"
 * extra into mItem, before initView fills the owner_info layout from it. Tapping the action text
 * starts OnwSubmitActivity with request code 201 and forwards the same billid, code and json
 * extras. When that activity returns RESULT_OK, this screen also finishes with RESULT_OK. Both
 * back paths finish with RESULT_OK as well.
 */
package com.example.auto.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;

public class OwnerInfoActivity01 extends Base implements View.OnClickListener {

    private WaitTakeInActivity.CarOwner mItem;
    private String billid;
    private LinearLayout mLLState;
    private LinearLayout mLLDownSelect;
    private LinearLayout mLLGetcared;
    private TextView mTxtISGPS;
    private TextView mTxtGetCar;
    private TextView mTxtTypetime;
    private TextView mTxtName;
    private TextView mTxtCarnum;
    private TextView mTxtCarPhone;
    private TextView mTxtArea;
    private TextView mTxtAddress;
    private TextView mTxtCarType;
    private TextView mTxtPdtime;
    private TextView mTxtMemo;
    private TextView mTxtHistory;
    private TextView mTxtGetcared;

    @Override
    protected int $getLayout() {
        return R.layout.owner_info;
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String $getTitle() {
        return "订单编号：" + getIntent().getStringExtra("code");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView dereferences mItem.
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initView() {
        // getcar_Txt_getcated is looked up again below as mTxtGetCar, so both fields refer to one
        // TextView; it is both the click target and the label.
        mTxtGetcared = (TextView) this.findViewById(R.id.getcar_Txt_getcated);
        mTxtGetcared.setOnClickListener(this);
        mTxtISGPS = (TextView) findViewById(R.id.Txt_ISGPS);
        mTxtISGPS.setText("信息反馈");
        mTxtGetCar = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtGetCar.setText("信息反馈");

        mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
        mTxtTypetime.setText(mItem.yytime);
        mTxtName = (TextView) findViewById(R.id.Txt_Type);
        mTxtName.setText(mItem.name);
        mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
        mTxtCarnum.setText(mItem.name);
        mTxtCarPhone = (TextView) findViewById(R.id.Txt_CarPhone);
        mTxtCarPhone.setOnClickListener(this);
        mTxtCarPhone.setPaintFlags(mTxtCarPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTxtCarPhone.setText(mItem.ophone);
        mTxtArea = (TextView) findViewById(R.id.Txt_CarStyle);
        mTxtArea.setText(mItem.area);
        mTxtAddress = (TextView) findViewById(R.id.Txt_CarCartsi);
        mTxtAddress.setText(mItem.address);
        mTxtCarType = (TextView) findViewById(R.id.Txt_CarTear);
        mTxtCarType.setText(mItem.cartype);
        mTxtPdtime = (TextView) findViewById(R.id.Txt_CarPay);
        mTxtPdtime.setText(mItem.pdtime);
        mTxtMemo = (TextView) findViewById(R.id.Txt_payTime);
        // Literal backslash-r-backslash-n sequences in the memo become real line breaks; a null
        // memo shows as empty.
        mTxtMemo.setText(mItem.cmemeo == null ? "" : mItem.cmemeo.replace("\\r\\n", "\n"));
        mTxtHistory = (TextView) findViewById(R.id.Txt_Ocar);
        mTxtHistory.setText(mItem.history);

        mLLState = (LinearLayout) findViewById(R.id.getcar_LL_State);
        // This screen sets section visibility itself at startup: the state and getcated sections
        // are shown and the down-select section is hidden.
        mLLState.setVisibility(View.VISIBLE);
        mLLDownSelect = (LinearLayout) findViewById(R.id.getcar_LL_DownSelect);
        mLLDownSelect.setVisibility(View.GONE);
        mLLGetcared = (LinearLayout) findViewById(R.id.getcar_LL_getcated);
        mLLGetcared.setVisibility(View.VISIBLE);

    }

    private void initData() {
        Intent mIntent = getIntent();
        billid = mIntent.getStringExtra("billid");
        String json = mIntent.getStringExtra("json");
        mItem = JSON.parseObject(json, WaitTakeInActivity.CarOwner.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.getcar_Txt_getcated:
            // Forwards the three extras this screen was started with, unchanged, and waits for a
            // result under request code 201.
            Intent intent02 = new Intent(this, OnwSubmitActivity.class);
            intent02.putExtra("billid", getIntent().getStringExtra("billid"));
            intent02.putExtra("code", getIntent().getStringExtra("code"));
            intent02.putExtra("json", getIntent().getStringExtra("json"));
            startActivityForResult(intent02, 201);
            break;
        case R.id.Txt_CarPhone:
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mItem.ophone));
            // The call starts only when canCall() from Base allows it.
            if (canCall()) {
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 201 closes this screen, and it passes RESULT_OK on to its own
        // caller; a cancelled result leaves the screen open.
        if (RESULT_OK == resultCode) { // 外部Activity从哪冒出来的就返回原界面
            switch (requestCode) {

            case 201:
                setResult(RESULT_OK);
                finish();
                break;

            }
        }
    }

    /**
     * 标题栏左上角返回键
     * 
     * @param v
     */
    @Override
    public void back(View v) {
        // Title-bar back finishes with RESULT_OK, the same code as a completed hand-off.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back behaves the same as the title-bar back.
        setResult(RESULT_OK);
        finish();
    }

}
