/*
 * Shows one car-owner order passed in through the Intent and lets the user accept or reject it
 * through a remote service. onCreate runs initData before initView, because initView reads the
 * CarOwner that initData parses from the "json" extra into mItem. Tapping ok posts type "1"
 * through submit. Tapping no opens a dialog that collects a reason and posts type "2". Tapping the
 * phone field starts a call to mItem.ophone. A successful submit, the title-bar back button and
 * the system back key all close the screen with RESULT_OK.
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

public class OwnerInfoActivity extends Base implements View.OnClickListener {

    /**
     * Order parsed from the "json" extra by initData; every text set in initView and the number
     * dialled in onClick come from it.
     */
    private WaitTakeInActivity.CarOwner mItem;
    /**
     * Bill id from the "billid" extra, sent as the billid parameter of each submit post.
     */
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
    private TextView mTxtOK;
    private TextView mTxtNO;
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
        // The title is a fixed label followed by the "code" extra; if that extra is absent, Java
        // string concatenation appends the text null.
        return "订单编号：" + getIntent().getStringExtra("code");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because initView dereferences mItem and only initData sets it.
        initData();
        initView();
    }

    private void initView() {
        mTxtOK = (TextView) this.findViewById(R.id.ok);
        mTxtNO = (TextView) this.findViewById(R.id.no);
        mTxtGetcared = (TextView) this.findViewById(R.id.getcar_Txt_getcated);

        mTxtOK.setOnClickListener(this);
        mTxtNO.setOnClickListener(this);
        mTxtGetcared.setOnClickListener(this);

        // getcar_Txt_getcated is looked up twice, so mTxtGetcared and mTxtGetCar point to the same
        // TextView; it is both a click target and a status label.
        mTxtISGPS = (TextView) findViewById(R.id.Txt_ISGPS);
        mTxtISGPS.setText("已到达");
        mTxtGetCar = (TextView) findViewById(R.id.getcar_Txt_getcated);
        mTxtGetCar.setText("已到达");

        mTxtTypetime = (TextView) findViewById(R.id.Txt_Time);
        mTxtTypetime.setText(mItem.yytime);
        mTxtName = (TextView) findViewById(R.id.Txt_Type);
        mTxtName.setText(mItem.name);
        mTxtCarnum = (TextView) findViewById(R.id.Txt_Carnum);
        mTxtCarnum.setText(mItem.name);
        mTxtCarPhone = (TextView) findViewById(R.id.Txt_CarPhone);
        mTxtCarPhone.setOnClickListener(this);
        // Adds the underline flag to the existing paint flags, leaving the others intact; taps go
        // to the Txt_CarPhone case in onClick.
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
        // Replaces the literal sequence backslash-r-backslash-n in the memo with a real line
        // break, so "a\r\nb" stored as plain characters shows as two lines; a null memo shows
        // empty.
        mTxtMemo.setText(mItem.cmemeo == null ? "" : mItem.cmemeo.replace("\\r\\n", "\n"));
        mTxtHistory = (TextView) findViewById(R.id.Txt_Ocar);
        mTxtHistory.setText(mItem.history);

        // The three sections are only looked up here, and their starting visibility is whatever
        // the layout defines.
        mLLState = (LinearLayout) findViewById(R.id.getcar_LL_State);
        mLLDownSelect = (LinearLayout) findViewById(R.id.getcar_LL_DownSelect);
        mLLGetcared = (LinearLayout) findViewById(R.id.getcar_LL_getcated);

    }

    /**
     * Reads billid and the order JSON from the launching Intent; fastjson maps the JSON keys onto
     * CarOwner fields by name.
     */
    private void initData() {
        Intent mIntent = getIntent();
        billid = mIntent.getStringExtra("billid");
        String json = mIntent.getStringExtra("json");
        mItem = JSON.parseObject(json, WaitTakeInActivity.CarOwner.class);

    }

    /**
     * Posts billid, type and note to the owndo service. Type "1" is accept with an empty note, and
     * type "2" is reject with the reason typed in dialog. The URL string is passed through
     * Pref.url, and the value it returns is the address used.
     */
    private void submit(final String type, String note) {

        AsyncHttpClient client = new AsyncHttpClient();
        String url = Pref.url(OwnerInfoActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/owndo");
        RequestParams params = new RequestParams();
        params.put("billid", billid);
        params.put("type", type);
        params.put("note", note);
        // Shows a progress dialog and keeps it in mDlg as well as in the local dlg; both callbacks
        // dismiss the local reference first.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        mDlg = dlg;
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                // Decodes the body with the platform default charset and runs it through
                // Parser.parse, then reads the result as a LoginActivity.Item.
                String string = new String(responseBody);
                String json = Parser.parse(string);

                LoginActivity.Item item = JSON.parseObject(json, LoginActivity.Item.class);
                // Any result other than "1", including null, counts as failure; the type chooses
                // which toast is shown, so the user can tell whether the accept or the reject
                // failed.
                if (!"1".equals(item.result)) {
                    if ("1".equals(type)) {
                        toast("接单失败");
                    } else {
                        toast("拒单失败");
                    }
                } else {
                    if ("1".equals(type)) {
                        toast("接单成功");
                        // A successful accept hands RESULT_OK back to the caller and closes the
                        // screen.
                        setResult(RESULT_OK);
                        finish();

                        mLLState.setVisibility(View.VISIBLE);
                        mLLGetcared.setVisibility(View.VISIBLE);
                        mLLDownSelect.setVisibility(View.GONE);
                    } else {
                        toast("拒单成功");
                        // A successful reject closes the screen the same way, with RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure only dismisses the dialog and shows a toast; the
                // screen stays open, so the user can tap again.
                dlg.dismiss();
                toast("网络出错");

            }
        });

    }

    /**
     * Shows a custom dialog asking for a rejection reason. The reject is sent only when the
     * trimmed text is non-empty: input of three spaces trims to "", so only a prompt toast appears
     * and the dialog stays open.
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
            public void onClick(View arg0) {
                String str = et.getText().toString().trim();
                if ("".equals(str)) {
                    toast("请填写拒单原因");
                } else {
                    // Sends the reject with the reason, then closes the dialog without waiting for
                    // the response.
                    submit("2", str);
                    dialog.cancel();
                }
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id: accept, the reject dialog, the status text and the phone
        // number.
        switch (v.getId()) {
        case R.id.ok:
            submit("1", "");
            break;
        case R.id.no:
            dialog();
            break;
        // A tap on the status text only shows a toast.
        case R.id.getcar_Txt_getcated:
            toast("已到达");
            break;
        case R.id.Txt_CarPhone:
            // The call intent is always built, but it is started only when canCall() from Base
            // returns true.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mItem.ophone));
            if (canCall()) {
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * 标题栏左上角返回键
     * 
     * @param v
     */
    @Override
    public void back(View v) {
        // Title-bar back also reports RESULT_OK, so the caller gets the same result code whether
        // or not the order was handled.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back behaves the same as the title-bar back button.
        setResult(RESULT_OK);
        finish();
    }

}
