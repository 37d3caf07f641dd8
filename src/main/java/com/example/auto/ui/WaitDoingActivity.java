/*
 * Shows one list of pending orders that can be switched among three kinds: pick-up/drop-off car
 * service, GPS install/repair, and car-steward service. onCreate builds the views and fetches the
 * first kind. Tapping the type selector opens a three-choice dialog whose options call load,
 * loadGPS or loadCarOwner. Each loader posts the stored phone number with type "1", parses the
 * reply into its list field, and swaps a newly built adapter into the single ListView, so the last
 * kind to load successfully is the one shown. Tapping a row opens a detail activity chosen by a
 * status string under request code 201, 202 or 203, and an OK result reloads the matching kind.
 */
package com.example.auto.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.R;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WaitDoingActivity extends Base implements View.OnClickListener{

	//取送车服务
	public static class Item {
		/**
		 * fastjson fills these public fields by matching JSON keys to field names, so each name
		 * must equal a key in the reply; every value is kept as a String.
		 */
		public String code;
		public String billid;
		public String carnum;
		public String ocar;
		public String ophone;
		public String oil;
		public String km;
		public String qtime;
		public String flag;
		public String sregion;
		public String saddr;
		public String tregion;
		public String taddr;
		public String imga;
		public String imgb;
		public String imgc;
		public String pcar;
		public String pphone;
		public String memo;
		public String state;
		public String type;
		public String city;
		public String cartyp;
	}
	
	//GPS安装维修
	public static class GPSItem{
		/**
		 * state picks the detail screen in GPSjump, and opt both labels the row and picks its text
		 * color.
		 */
		public String code;
		public String billid;
		public String opt;
		public String flag;
		public String ocar;
		public String ophone;
		public String city;
		public String ytime;
		public String cartyp;
		public String carnum;
		public String cartsi;
		public String addr;
		public String year;
		public String cartime;
		public String carstyle;
		public String carpay;
		public String memo;
		public String state;
	}
	
	//车管家
	public static class CarOwner{
		/**
		 * Unlike the other two kinds, flag rather than state picks the detail screen in Ownerjump.
		 */
		public String code;
		public String billid;
		public String name;
		public String cartype;
		public String ophone;
		public String area;
		public String history;
		public String address;
		public String yytime;
		public String reason;
		public String cmemeo;
		public String pdtime;
		public String state;
		public String flag;
		public String flwid;
	}
	
	
	private ListView mLV;
	private LinearLayout mLLTypeSelect;
	private ImageView mImgTypeSelect;
	private TextView mTxtTypeSelect;
	
	/**
	 * These start as empty lists, and each successful load assigns a new list object rather than
	 * adding to the old one.
	 */
	private List<Item> list = new ArrayList<Item>();
	private List<GPSItem> GPSlist = new ArrayList<GPSItem>();
	protected List<CarOwner> Ownerlist = new ArrayList<CarOwner>();
	/**
	 * There is one adapter field per kind. Each paint method builds a new adapter and installs it,
	 * which is how the one ListView switches row layouts.
	 */
	private MyListAdapter adapter;
	private MyGPSListAdapter GPSadapter;
	private OwnerListAdapter mOwnerListAdapter;
	
	@Override
	protected String $getTitle() {
		return "待处理";
	}

	@Override
	protected int $getLayout() {
		return R.layout.waittakein_activity;
	}
	
	@Override
	protected boolean needTitle() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Loading here makes pick-up/drop-off orders the kind shown when the screen opens.
		load();
	}
	
	private void initView(){
		mLV = (ListView) findViewById(R.id.LV);
		mLLTypeSelect = (LinearLayout) findViewById(R.id.LL_TypeSelect);
		mLLTypeSelect.setOnClickListener(this);
		mImgTypeSelect = (ImageView) findViewById(R.id.Img_TypeSelect);
		mTxtTypeSelect = (TextView) findViewById(R.id.Txt_TypeSelect);
	}
	/**
	 * Fetches pick-up/drop-off orders for the phone saved under PHONE. The progress dialog is
	 * dismissed on both outcomes, but the header text changes only on success, so after a failed
	 * switch the label and list both still show the previous kind.
	 */
	private void load(){
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(WaitDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/atbilluser");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", "1");
		// The dialog is also kept in mDlg, alongside the final local that the callbacks dismiss.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				mTxtTypeSelect.setText("取送车服务");
				// The body is decoded with the platform default charset and passed through
				// Parser.parse before fastjson reads it as an array of Item.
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
	
	/**
	 * Builds the same request as load but sends it to the atgps service path. A successful reply
	 * replaces GPSlist and renders it with the GPS row layout.
	 */
	private void loadGPS(){
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(WaitDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/atgps");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", "1");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				mTxtTypeSelect.setText("GPS安装");
				String json = Parser.parse(new String(arg2));
				GPSlist = JSON.parseArray(json, GPSItem.class);
				paintGPS(GPSlist);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	/**
	 * Builds the same request as load but sends it to the ownerCar service path. A successful
	 * reply replaces Ownerlist and renders it with the owner row layout.
	 */
	protected void loadCarOwner() {
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(WaitDoingActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/ownerCar");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", "1");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				mTxtTypeSelect.setText("车管家服务");
				String json = Parser.parse(new String(arg2));
				Ownerlist = JSON.parseArray(json, CarOwner.class);
				paintOwner();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	/**
	 * Building a fresh adapter, rather than notifying the old one, is what replaces whichever kind
	 * was shown before.
	 */
	protected void paint(List<Item> list) {
		adapter = new MyListAdapter(this,list);
		mLV.setAdapter(adapter);
	}

	/**
	 * The adapter reads the GPSlist field, which loadGPS assigns just before calling here, so it
	 * holds the same list as the argument.
	 */
	protected void paintGPS(List<GPSItem> list) {
		GPSadapter = new MyGPSListAdapter(this,GPSlist);
		mLV.setAdapter(GPSadapter);
	}
	
	protected void paintOwner() {
		mOwnerListAdapter = new OwnerListAdapter(this,Ownerlist);
		mLV.setAdapter(mOwnerListAdapter);
	}

	/**
	 * Sends the whole item as JSON under "json" and also passes billid and code as separate
	 * extras. A state of "1" opens GetCarInfoActivity01 and "2" opens GetCarInfoActivity02.
	 * Request code 201 makes onActivityResult reload this kind.
	 */
	private void jump(Item itemlist) {
		Intent intent = new Intent();
		String json = JSON.toJSONString(itemlist);
		if("1".equals(itemlist.state)){
			intent.setClass(this, GetCarInfoActivity01.class);
		}else if("2".equals(itemlist.state)){
			intent.setClass(this, GetCarInfoActivity02.class);
		}
		intent.putExtra("json", json);
		intent.putExtra("billid", itemlist.billid);
		intent.putExtra("code", itemlist.code);
		startActivityForResult(intent, 201);
	}
	/**
	 * Same pattern as jump: state "1" opens GPSInfoActivity01, "2" opens GPSInfoActivity02, and
	 * request code 202 leads back to loadGPS.
	 */
	private void GPSjump(GPSItem itemlist) {
		Intent intent = new Intent();
		String json = JSON.toJSONString(itemlist);
		if("1".equals(itemlist.state)){
			intent.setClass(this, GPSInfoActivity01.class);
		}else if("2".equals(itemlist.state)){
			intent.setClass(this, GPSInfoActivity02.class);
		}
		intent.putExtra("json", json);
		intent.putExtra("billid", itemlist.billid);
		intent.putExtra("code", itemlist.code);
		startActivityForResult(intent, 202);
	}
	/**
	 * This kind branches on flag instead of state. Request code 203 leads back to loadCarOwner.
	 */
	protected void Ownerjump(CarOwner mOwner) {
		Intent intent = new Intent();
		String json = JSON.toJSONString(mOwner);
		if("1".equals(mOwner.flag)){
			intent.setClass(this, OwnerInfoActivity01.class);
		}else if("2".equals(mOwner.flag)){
			intent.setClass(this, OwnerInfoActivity02.class);
		}
		intent.putExtra("json", json);
		intent.putExtra("billid", mOwner.billid);
		intent.putExtra("code", mOwner.code);
		startActivityForResult(intent, 203);
	}
	//选择框
	private void DialogBox(String str01,String str02,String str03){
		// The three option texts come from the caller in order. Each option cancels the chooser
		// before starting its loader, so the chooser is gone before the progress dialog appears.
		View view = View.inflate(this,R.layout.select_dialog, null);
		TextView Txt01 = (TextView)view.findViewById(R.id.select_dialog_Txt01);
		TextView Txt02= (TextView)view.findViewById(R.id.select_dialog_Txt02);
		TextView Txt03= (TextView)view.findViewById(R.id.select_dialog_Txt03);
		Txt01.setText(str01);
		Txt02.setText(str02);
		Txt03.setText(str03);
		final Dialog dialog1 = new Dialog(this,R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();
		//点击事件
		Txt01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog1.cancel();
				load();
			}
		});
		Txt02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog1.cancel();
				loadGPS();
			}
		});
		Txt03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog1.cancel();
				loadCarOwner();
			}
		});
	}
	
	//监听事件
	@Override
	public void onClick(View arg0) {
		// Only the type selector is handled here; clicks from any other view routed to this
		// listener do nothing.
		switch (arg0.getId()) {
		case R.id.LL_TypeSelect:
			DialogBox("取送车服务", "GPS安装", "车管家服务");
			break;
		}
	}
	
	@Override
	public void back(View v) {
		// Both the title back button and the system Back key report RESULT_OK, so the launching
		// screen gets the same result either way.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload, and the request code picks the kind whose detail
		// screen closed. For example, an OK from a 202 launch calls loadGPS, while a cancelled
		// detail screen leaves the list as it is.
		if ( RESULT_OK == resultCode) {
			switch (requestCode) {
			case 201:
				load();
				break;
			case 202:
				loadGPS();
				break;
			case 203:
				loadCarOwner();
				break;

			default:
				break;
			}
		}
	}
	
	//取送车服务
	private class MyListAdapter extends BaseAdapter {
		/**
		 * The adapter keeps the list reference it was given. A later load assigns a new list in
		 * the activity and builds a new adapter instead of changing this one.
		 */
		Context mContext;
		List<Item> data;
		MyListAdapter(Context context, List<Item> data) {
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids carry no meaning across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = (Item) getItem(position);
			ViewHolder holder;
			// A recycled row already holds its TextViews in the tag, so inflation and findViewById
			// lookups happen only when no view is passed in.
			if(null==convertView){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.getcar_item, null);
				holder = new ViewHolder();
				holder.TxtType = (TextView) convertView.findViewById(R.id.Txt_Type);
				holder.TxtIsNew = (TextView) convertView.findViewById(R.id.Txt_IsNew);
				holder.TxtTime = (TextView) convertView.findViewById(R.id.Txt_Time);
				holder.TxtCarType = (TextView) convertView.findViewById(R.id.Txt_CarType);
				holder.TxtAddrS = (TextView) convertView.findViewById(R.id.Txt_AddrS);
				holder.TxtAddrE = (TextView) convertView.findViewById(R.id.Txt_AddrE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.TxtType.setText(item.type);
			// Only the exact string 还车服务 gets the first opaque ARGB color. Any other type,
			// including null, gets the second.
			if ("还车服务".equals(item.type)) {
				holder.TxtType.setTextColor(0xff319c1f);
			} else  {
				holder.TxtType.setTextColor(0xffff9844);
			} 
			holder.TxtIsNew.setText(item.flag);
			holder.TxtTime.setText(item.qtime);
			holder.TxtCarType.setText(item.cartyp);
			holder.TxtAddrS.setText(item.taddr);
			holder.TxtAddrE.setText(item.saddr);
			// A new listener is attached on every bind, so a recycled row opens the item now at
			// its position and not the item it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jump(item);
				}
			});
			return convertView;
		}
	}
	private static class ViewHolder {
		public TextView TxtType;
		public TextView TxtIsNew;
		public TextView TxtTime;
		public TextView TxtCarType;
		public TextView TxtAddrS;
		public TextView TxtAddrE;
	}
	

	//GPS维修安装
	private class MyGPSListAdapter extends BaseAdapter {
		Context mContext;
		List<GPSItem> data;
		MyGPSListAdapter(Context context, List<GPSItem> data) {
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row layout, holder lookup and listener follow the same recycle pattern as the
			// pick-up adapter.
			final GPSItem item = (GPSItem) getItem(position);
			GPSViewHolder holder;
			if(null==convertView){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.getcar_gps_item, null);
				holder = new GPSViewHolder();
				holder.TxtType = (TextView) convertView.findViewById(R.id.Txt_Type);
				holder.TxtGPSType = (TextView) convertView.findViewById(R.id.Txt_GPStype);
				holder.TxtTime = (TextView) convertView.findViewById(R.id.Txt_Time);
				holder.TxtCarType = (TextView) convertView.findViewById(R.id.Txt_CarType);
				holder.TxtAddrS = (TextView) convertView.findViewById(R.id.Txt_Addr);
				convertView.setTag(holder);
			}else{
				holder = (GPSViewHolder) convertView.getTag();
			}
			holder.TxtType.setText(item.opt);
			// There are three color cases: 安装, 维修, and everything else, including a null opt,
			// which falls to the last branch.
			if("安装".equals(item.opt)){
				holder.TxtType.setTextColor(0xff319c1f);
			}else if("维修".equals(item.opt)){
				holder.TxtType.setTextColor(0xffff9844);
			}else{
				holder.TxtType.setTextColor(0xffff0000);
			}
			holder.TxtGPSType.setText(item.flag);
			holder.TxtTime.setText(item.ytime);
			holder.TxtCarType.setText(item.cartyp);
			holder.TxtAddrS.setText(item.addr);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GPSjump(item);
				}
			});
			return convertView;
		}
	}
	/**
	 * GPS rows show one address, so this holder has five views instead of six.
	 */
	private static class GPSViewHolder {
		public TextView TxtType;
		public TextView TxtGPSType;
		public TextView TxtTime;
		public TextView TxtCarType;
		public TextView TxtAddrS;
	}
	
	//车管家服务
	private class OwnerListAdapter extends BaseAdapter {
		Context mContext;
		List<CarOwner> data;
		
		OwnerListAdapter(Context context, List<CarOwner> data) {
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Owner rows have no color logic; the name field fills the slot that the other layouts
			// use for the order type.
			final CarOwner item = (CarOwner) getItem(position);
			OwnerViewHolder holder;
			if(null==convertView){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ownercar_item, null);
				holder = new OwnerViewHolder();
				holder.TxtType = (TextView) convertView.findViewById(R.id.Txt_Type);
				holder.TxtTime = (TextView) convertView.findViewById(R.id.Txt_Time);
				holder.TxtCarType = (TextView) convertView.findViewById(R.id.Txt_CarType);
				holder.TxtAddrS = (TextView) convertView.findViewById(R.id.Txt_Addr);
				convertView.setTag(holder);
			}else{
				holder = (OwnerViewHolder) convertView.getTag();
			}
			holder.TxtType.setText(item.name);
			holder.TxtTime.setText(item.yytime);
			holder.TxtCarType.setText(item.cartype);
			holder.TxtAddrS.setText(item.address);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Ownerjump(item);
				}
			});
			return convertView;
		}
	}
	/**
	 * The holder keeps four views, matching the four fields the owner row displays.
	 */
	private static class OwnerViewHolder {
		public TextView TxtType;
		public TextView TxtTime;
		public TextView TxtCarType;
		public TextView TxtAddrS;
	}
}
