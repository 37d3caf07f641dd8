/*
 * Lists the user's finished orders in one of three kinds: car pick-up and return, GPS installation
 * and car-owner service. Each of load, loadGPS and loadCarOwner posts the stored phone and type()
 * to its own endpoint through Pref.url. A successful reply is unwrapped by Parser.parse, parsed
 * with fastjson into the shared list, GPSlist or Ownerlist and repainted. The same success handler
 * records the kind in sortMode. The "排序" button opens a three-option dialog, and sortTime uses
 * sortMode to re-request the matching *_time endpoint with pos 1, 2 or 3. The jump methods
 * serialise the tapped row to JSON and open the matching detail screen.
 */
package com.example.auto.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class DoneDoingActivity extends WaitTakeInActivity {
	
	/**
	 * 0 means car service, 1 GPS and 2 car-owner. Only a successful load, loadGPS or loadCarOwner
	 * changes it, so after a failed request the sort still goes to the kind last shown.
	 */
	private int sortMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText("排序");
	}

	@Override
	protected void load() {
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		// Every request in this class passes its default address through Pref.url rather than
		// posting to it directly.
		String url = Pref.url(DoneDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/donecar");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", type());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// Each request replaces mDlg with its own dialog, so the field only ever refers to the
		// most recent one.
		mDlg = dlg;


		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();	
				// The label and the mode are set together, so the sort dialog always re-sorts the
				// list the user is looking at.
				mTxtTypeSelect.setText("取送车服务");
				sortMode = 0;
				// The body is decoded with the platform default charset before Parser.parse strips
				// it down to the JSON array text.
				String json = Parser.parse(new String(arg2));
				list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				// On failure the old list, label and sortMode are left untouched.
				toast("网络出错");
			}
		});
	}
	//GPS
	@Override
	protected void loadGPS(){
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(DoneDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/donegps");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", type());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				mTxtTypeSelect.setText("GPS安装");
				sortMode = 1;
				String json = Parser.parse(new String(arg2));
				GPSlist = JSON.parseArray(json, GPSItem.class);
				paintGPS(GPSlist);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
		
	}
	
	//车管家
	@Override
	protected void loadCarOwner(){
		String phone = Pref.getString(this, "PHONE", "0");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(DoneDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/doneown");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", type());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				mTxtTypeSelect.setText("车管家服务");
				sortMode = 2;
				String json = Parser.parse(new String(arg2));
				// paintOwner takes no argument and reads Ownerlist, so the field must be set
				// before the call.
				Ownerlist = JSON.parseArray(json, CarOwner.class);
				paintOwner();
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	//取送车服务
    @Override
    protected void jump(Item itemlist) {
             // CarDoneDetail reads the "json" extra back into Item and the "code" extra for its
             // title.
             Intent intent = new Intent(this,CarDoneDetail.class);
	         String json = JSON.toJSONString(itemlist);
	         intent.putExtra("json", json);
	         intent.putExtra("billid", itemlist.billid);
	         intent.putExtra("code", itemlist.code);
	         startActivity(intent);		
	}
	//GPS
    @Override
    protected void GPSjump(GPSItem itemlist) {
             Intent intent = new Intent(this,GPSDoneDetail.class);
	         String json = JSON.toJSONString(itemlist);
	         intent.putExtra("json", json);
	         intent.putExtra("billid", itemlist.billid);
	         intent.putExtra("code", itemlist.code);
	         startActivity(intent);		
	}
	//车管家
    @Override
    protected void Ownerjump(CarOwner mOwner) {
             Intent intent = new Intent(this,OwnDone_Detail.class);
	         String json = JSON.toJSONString(mOwner);
	         intent.putExtra("json", json);
	         intent.putExtra("billid", mOwner.flwid);
	         intent.putExtra("code", mOwner.code);
	         // Unlike the other two jumps, this one is started for a result with request code 203,
	         // so the owner detail screen can report back when it closes.
	         startActivityForResult(intent, 203);
	}
	
	@Override
	protected String $getTitle() {
		return "已完成";
	}
	@Override
	protected String type() {
		// Every request made here sends this value as the "type" parameter.
		return "0";
	}
	
	/**
	 * The tapped view is not used, and the three labels map in order to pos 1, 2 and 3.
	 */
	public void rightBtn(View view) {
		DialogBox("默认排序", "降序排序", "最近时间");
	}
	/**
	 * Inflates select_dialog, fills its three rows and shows it. Each row first cancels the dialog
	 * and then sorts the current kind.
	 */
	private void DialogBox(String str01,String str02,String str03) {
		View view = View.inflate(this, R.layout.select_dialog, null);
		final TextView Txt01 = (TextView) view.findViewById(R.id.select_dialog_Txt01);
		final TextView Txt02 = (TextView) view.findViewById(R.id.select_dialog_Txt02);
		final TextView Txt03 = (TextView) view.findViewById(R.id.select_dialog_Txt03);
		Txt01.setText(str01);
		Txt02.setText(str02);
		Txt03.setText(str03);

		final Dialog dialog1 = new Dialog(this, R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();

		Txt01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				// For example, with GPS shown (sortMode 1), this row calls loadGpsTime(1).
				sortTime(sortMode, 1);
			}
		});

		Txt02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				sortTime(sortMode, 2);
			}
		});

		Txt03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog1.cancel();
				sortTime(sortMode, 3);
			}
		});

		// 取消
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap on the dialog's root view outside the three rows closes it without
				// sorting.
				dialog1.cancel();
			}
		});
	}	
	
	/**
	 * Any flag other than 0 or 1 takes the car-owner branch.
	 */
	protected void sortTime(int flag,int pos){
		if(0 == flag){
			loadCarTime(pos);
		}
		else if(1 == flag){
			loadGpsTime(pos);
		}
		else{
			loadOwnTime(pos);
		}
	}
	//取送车服务
	private void loadCarTime(int pos){
		String phone = Pref.getString(this, "PHONE", "0");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(DoneDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/donecar_time");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", type());
		// pos is sent as an int parameter next to phone and type, so the server chooses the order.
		params.put("pos", pos);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				// The sort loaders change neither sortMode nor the kind label, so repeated sorts
				// stay on the same kind.
				String json = Parser.parse(new String(arg2));
				list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	//GPS
	private void loadGpsTime(int pos){
		String phone = Pref.getString(this, "PHONE", "0");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(DoneDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/donegps_time");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", type());
		params.put("pos", pos);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				String json = Parser.parse(new String(arg2));
				GPSlist = JSON.parseArray(json, GPSItem.class);
				paintGPS(GPSlist);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
		
	}	
	//车管家服务
	private void loadOwnTime(int pos){
		String phone = Pref.getString(this, "PHONE", "0");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(DoneDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/doneown_time");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", type());
		params.put("pos", pos);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				String json = Parser.parse(new String(arg2));
				// A re-sorted owner list replaces Ownerlist, and paintOwner then redraws from that
				// field.
				Ownerlist = JSON.parseArray(json, CarOwner.class);
				paintOwner();
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
		
	}	
}
