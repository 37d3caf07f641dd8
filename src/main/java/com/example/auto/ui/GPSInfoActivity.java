/*
 * Lets the user accept or decline a pending GPS order. onCreate runs initData first, which reads
 * code, billid and the order JSON from the intent, and then initView, which fills and wires the
 * views from mItem. Accepting posts type "1" with an empty note through submit. Declining opens
 * dialog, which requires a reason before it posts type "2". submit shows a progress dialog, checks
 * the server's result field and, on success, finishes with RESULT_OK. Tapping the underlined phone
 * number starts a direct call when canCall allows it.
 */
package com.example.auto.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Order screen for a pending GPS job, where the user accepts or declines. Every way of leaving
 * sets result RESULT_OK so the caller can react.
 */
public class GPSInfoActivity extends Base implements View.OnClickListener {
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
    /**
     * Sent as the billid parameter of every submit request. It is null if the intent lacks the
     * extra.
     */
    private String billid;
    private TextView mTxtOK;
    private TextView mTxtNO;
    private WaitTakeInActivity.GPSItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first: initView reads mItem on almost every line and would hit null
        // otherwise.
        initData();
        initView();
    }

    private void initView() {
        mTxtOK = (TextView) findViewById(R.id.ok);
        mTxtNO = (TextView) findViewById(R.id.no);
        mTxtGetcared = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtOK.setOnClickListener(this);
        mTxtNO.setOnClickListener(this);
        mTxtGetcared.setOnClickListener(this);
        mTxtISGPS = (TextView) findViewById(R.id.Txt_ISGPS);
        mTxtISGPS.setText("已到达");
        // This is the same id as mTxtGetcared above, so both fields refer to one view, which also
        // carries this click listener.
        mTxtGetCar = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtGetCar.setText("已到达");
        mTxtType = (TextView) findViewById(R.id.Txt_Type);
        mTxtType.setText(mItem.opt);
        mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
        mTxtTypetime.setText(mItem.ytime);
        // Same colouring rule as the detail screen: the first literal gets green, the second
        // orange, and anything else, null included, gets red.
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
        // The underline is added to the paint flags, keeping defaults such as anti-aliasing.
        mTxtOPhone.setPaintFlags(mTxtOPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTxtOPhone.setText(mItem.ophone);

        mTxtCity = (TextView) findViewById(R.id.Txt_City);
        mTxtCity.setText(mItem.city);

        mTxtAddr = (TextView) findViewById(R.id.Txt_Addr);
        mTxtAddr.setText(mItem.addr);
        mTxtMemo = (TextView) findViewById(R.id.Txt_Memo);
        mTxtMemo.setText(mItem.memo);
        // These three layouts are only looked up here. Their visibility is changed only in submit,
        // after a successful accept.
        mLLState = (LinearLayout) findViewById(R.id.getcar_LL_State);
        mLLDownSelect = (LinearLayout) findViewById(R.id.getcar_LL_DownSelect);
        mLLGetcared = (LinearLayout) findViewById(R.id.getcar_LL_getcated);
    }

    private void initData() {
        Intent mIntent = getIntent();
        code = mIntent.getStringExtra("code");
        billid = mIntent.getStringExtra("billid");
        String json = mIntent.getStringExtra("json");
        mItem = JSON.parseObject(json, WaitTakeInActivity.GPSItem.class);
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

    private void submit(final String type, String note) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Pref.url(GPSInfoActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/gpsdo");
        RequestParams params = new RequestParams();
        params.put("billid", billid);
        params.put("type", type);
        params.put("note", note);
        // The progress dialog is shown before the request starts and is also stored in mDlg from
        // Base. Both callbacks dismiss it first.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        mDlg = dlg;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                dlg.dismiss();
                // The body is decoded with the platform default charset and unwrapped by
                // Parser.parse. It is then read as a LoginActivity.Item, whose result field
                // decides the outcome.
                String json = Parser.parse(new String(responseBody));
                LoginActivity.Item item = JSON.parseObject(json, LoginActivity.Item.class);
                // "1" counts as success for both accept and decline; any other result is a failure.
                if ("1".equals(item.result)) {
                    // type is final so that this callback can tell an accept ("1" from onClick)
                    // from a decline ("2" from dialog).
                    if ("1".equals(type)) {
                        toast("接单成功");
                        setResult(RESULT_OK);
                        finish();
                        mLLState.setVisibility(View.VISIBLE);
                        mLLGetcared.setVisibility(View.VISIBLE);
                        mLLDownSelect.setVisibility(View.GONE);
                    } else {
                        toast("拒单成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    if ("1".equals(type)) {
                        toast("接单失败");
                    } else {
                        toast("拒单失败");
                    }
                }

            }

            // Runs when the request fails. The progress dialog is closed and a generic
            // network-error toast is shown, with no result set and the screen left open, so the
            // user can try again.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                dlg.dismiss();
                toast("网络出错");
            }
        });
    }

    /**
     * Builds the decline dialog from R.layout.dialog with R.style.dialog. OK trims the entered
     * text. If the text is empty, the dialog stays open with a prompt; otherwise OK submits type
     * "2" with the reason as the note and closes the dialog. Cancel only closes it, so the order
     * stays pending and no request is sent.
     */
    private void dialog() {
        View view = View.inflate(this, R.layout.dialog, null);
        final EditText et = (EditText) view.findViewById(R.id.Dialog_ET);
        Button OK = (Button) view.findViewById(R.id.Dialog_sure);
        Button Cancel = (Button) view.findViewById(R.id.Dialog_cancel);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = et.getText().toString().trim();
                if ("".equals(str)) {
                    toast("请填写拒单原因");
                } else {
                    submit("2", str);
                    dialog.cancel();
                }
            }
        });
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.Txt_OPhone:
            // ACTION_CALL dials directly and needs the CALL_PHONE permission, which canCall asks for first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mItem.ophone));
            if (canCall()) {
                startActivity(intent);
            }
            break;
        case R.id.ok:
            // An accept needs no reason, so the note goes out as an empty string.
            submit("1", "");
            break;
        case R.id.no:
            dialog();
            break;
        case R.id.getcar_Txt_getcated:
            // Here this view only shows a toast. In GPSInfoActivity01 the same view id opens
            // GPSSubmitActivity instead.
            toast("已到达");
            break;
        }
    }

    /**
     * The title-bar back and the system back both report RESULT_OK, the same code a successful
     * submit uses. The caller therefore cannot tell a plain exit from an accepted or declined
     * order.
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
}
