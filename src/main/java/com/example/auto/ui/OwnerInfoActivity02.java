/*
 * Shows one car-owner order fetched from the server by bill id rather than parsed from the Intent,
 * including its reason and state fields, and hands off to OnwSubmitActivity02. onCreate runs
 * initData to read billid, then initView to look up the owner_info01 views and wire clicks, then
 * load to post billid to the sigownbill service. Only load's success callback sets mItem and fills
 * the texts, so until then onClick ignores taps. When OnwSubmitActivity02 returns RESULT_OK under
 * request 201, or the user goes back, the screen finishes with RESULT_OK.
 */
package com.example.auto.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class OwnerInfoActivity02 extends Base implements View.OnClickListener {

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
    /**
     * Shows the order's reason field; only load fills it.
     */
    private TextView Txt_CancelReason;
    /**
     * Shows the order's state field; only load fills it.
     */
    private TextView Txt_CancelState;

    @Override
    protected int $getLayout() {
        return R.layout.owner_info01;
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
        super.onCreate(savedInstanceState);
        initData();
        initView();
        // load is called after initView because its success callback writes to the TextView fields
        // that initView looks up.
        load();
    }

    /**
     * Posts billid to sigownbill. On success it decodes the body with the default charset, runs it
     * through Parser.parse and maps it onto CarOwner, replacing mItem and refreshing every text
     * field.
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Pref.url(OwnerInfoActivity02.this, "http://203.0.113.10:8888/axis2/services/At_Bill/sigownbill");
        RequestParams params = new RequestParams();
        params.put("billid", billid);
        // The progress dialog is also kept in mDlg; both callbacks dismiss the local reference.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        mDlg = dlg;
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                String json = new String(responseBody);
                json = Parser.parse(json);
                // Assigning mItem here is what enables onClick; before this point that method
                // returns early.
                mItem = JSON.parseObject(json, WaitTakeInActivity.CarOwner.class);
                mTxtTypetime.setText(mItem.yytime);
                mTxtName.setText(mItem.name);
                mTxtCarnum.setText(mItem.name);
                mTxtCarPhone.setText(mItem.ophone);
                mTxtArea.setText(mItem.area);
                mTxtAddress.setText(mItem.address);
                mTxtCarType.setText(mItem.cartype);
                mTxtPdtime.setText(mItem.pdtime);
                // Literal backslash-r-backslash-n sequences in the memo become real line breaks; a
                // null memo shows as empty.
                mTxtMemo.setText(mItem.cmemeo == null ? "" : mItem.cmemeo.replace("\\r\\n", "\n"));
                mTxtHistory.setText(mItem.history);

                Txt_CancelReason.setText(mItem.reason);
                Txt_CancelState.setText(mItem.state);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure mItem stays null, so taps on the phone number and the upload text
                // remain inert.
                dlg.dismiss();
                toast("网络出错");

            }
        });
    }

    private void initView() {
        // getcar_Txt_getcated is looked up twice, so the second setText is the one that shows on
        // this single view.
        mTxtGetcared = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtGetcared.setOnClickListener(this);
        mTxtISGPS = (TextView) findViewById(R.id.Txt_ISGPS);
        mTxtISGPS.setText("信息反馈");
        mTxtGetCar = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtGetCar.setText("照片上传");

        // Texts are filled in once load() returns
        mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
        mTxtName = (TextView) findViewById(R.id.Txt_Type);
        mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
        mTxtCarPhone = (TextView) findViewById(R.id.Txt_CarPhone);
        mTxtCarPhone.setOnClickListener(this);
        mTxtCarPhone.setPaintFlags(mTxtCarPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTxtArea = (TextView) findViewById(R.id.Txt_CarStyle);
        mTxtAddress = (TextView) findViewById(R.id.Txt_CarCartsi);
        mTxtCarType = (TextView) findViewById(R.id.Txt_CarTear);
        mTxtPdtime = (TextView) findViewById(R.id.Txt_CarPay);
        mTxtMemo = (TextView) findViewById(R.id.Txt_payTime);
        mTxtHistory = (TextView) findViewById(R.id.Txt_Ocar);
        Txt_CancelReason = (TextView) this.findViewById(R.id.Txt_CancelReason);
        Txt_CancelState = (TextView) this.findViewById(R.id.Txt_CancelState);

        mLLState = (LinearLayout) findViewById(R.id.getcar_LL_State);
        mLLState.setVisibility(View.VISIBLE);
        // mLLDownSelect keeps whatever visibility owner_info01 gives it; only the other two
        // sections are forced visible.
        mLLDownSelect = (LinearLayout) findViewById(R.id.getcar_LL_DownSelect);
        mLLGetcared = (LinearLayout) findViewById(R.id.getcar_LL_getcated);
        mLLGetcared.setVisibility(View.VISIBLE);

    }

    private void initData() {
        // Only billid is read from the Intent; the order itself comes from load.
        billid = getIntent().getStringExtra("billid");
    }

    @Override
    public void onClick(View v) {
        // 订单未加载成功时无法上传照片或拨打电话
        if (mItem == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.getcar_Txt_getcated:
            // Passes billid, flwid, code and typ from the loaded order rather than from the
            // Intent, under request code 201.
            Intent intent02 = new Intent(this, OnwSubmitActivity02.class);
            intent02.putExtra("billid", mItem.billid);
            intent02.putExtra("flwid", mItem.flwid);
            intent02.putExtra("code", mItem.code);
            intent02.putExtra("typ", mItem.typ);
            startActivityForResult(intent02, 201);
            break;
        case R.id.Txt_CarPhone:
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mItem.ophone));
            if (canCall()) {
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 201 closes this screen with RESULT_OK; any other result
        // leaves it open.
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
        // Title-bar back also returns RESULT_OK to the caller.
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
