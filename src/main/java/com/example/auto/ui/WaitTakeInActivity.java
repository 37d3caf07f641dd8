/*
 * Lists the current user's orders in one ListView, switching between three kinds: car
 * pickup/delivery, GPS installation and car-steward service. Each kind has its own loader. The
 * loader posts the stored phone number with type "0", parses the reply through Parser and fastjson
 * into that kind's list field, and attaches a new adapter over it. A header selector opens a
 * three-choice dialog that calls one of the loaders, and onCreate starts with the pickup/delivery
 * loader. Tapping a row opens a detail screen for a result with request code 201, 202 or 203, and
 * a RESULT_OK return reloads the matching list.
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
import android.widget.Button;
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

public class WaitTakeInActivity extends Base implements View.OnClickListener {

	protected LinearLayout mLLTypeSelect;
	private ImageView mImgTypeSelect;
	protected TextView mTxtTypeSelect;
	public Button right_btn;
	private ListView mLV;
	
	/**
	 * Replaced as a whole by load() on each successful reply; the empty initial list is never
	 * bound, since only paint() attaches it and paint() runs only after a reply.
	 */
	protected List<Item> list = new ArrayList<Item>();
	/**
	 * Replaced by loadGPS(), and paintGPS() binds this field directly when building its adapter.
	 */
	protected List<GPSItem> GPSlist = new ArrayList<GPSItem>();
	/**
	 * Replaced by loadCarOwner(); paintOwner() takes no argument and binds this field.
	 */
	protected List<CarOwner> Ownerlist = new ArrayList<CarOwner>();
	
	/**
	 * One pickup/delivery order. fastjson fills these public fields from JSON keys of the same
	 * name, so renaming a field stops it being filled. The list row shows only type, flag, qtime,
	 * cartyp, taddr and saddr, but jump() sends the whole object to the detail screen as JSON.
	 */
	public static class Item {
		public String taddr;
		public String cartyp;
		public String pphone;
		public String billid;
		public String saddr;
		public String qtime;
		public String flag;
		public String lq;
		public String pcar;
		public String ocar;
		public String tregion;
		public String xc;
		public String code;
		public String type;
		public String jt;
		public String jy;
		public String tc;
		public String oil;
		public String city;
		public String ophone;
		public String imga;
		public String imgb;
		public String imgc;
		public String sregion;
		public String km;
		public String memo;
		public String carnum;
	}
	/**
	 * GPS order, filled by field name like Item; the row shows opt, flag, ytime, cartyp and addr,
	 * and GPSjump() passes every field on.
	 */
	public static class GPSItem {
		public String ytime;
		public String cartyp;
		public String gpsc_5;
		public String cartsi;
		public String cartime;
		public String year;
		public String gps_i;
		public String gps_j;
		public String imga;
		public String gps_b;
		public String memo;
		public String billid;
		public String ophone;
		public String gps_a;
		public String gpsc_2;
		public String gpsc_1;
		public String carpay;
		public String fk;
		public String gpsc_4;
		public String carstyle;
		public String city;
		public String addr;
		public String gpsc_3;
		public String gps_d;
		public String ocar;
		public String gps_e;
		public String gps_f;
		public String code;
		public String opt;
		public String imgb;
		public String carnum;
		public String flag;
		public String gps_c;
		public String gps_h;
	}
	
	
	/**
	 * Car-steward record, filled by field name like Item; the row shows name, yytime, cartype and
	 * address.
	 */
	public static class CarOwner {
		public String yytime;
		public String ophone;
		public String billid;
		public String cartype;
		public String address;
		public String area;
		public String flwid;
		public String state;
		public String code;
		public String cmemeo;
		public String name;
		public String typ;
		public String flag;
		public String reason;
		public String history;
		public String pdtime;
	}
	
	/**
	 * Each of these three adapters is rebuilt on every paint call, and only the one set most
	 * recently is attached to mLV.
	 */
	private MyListAdapter adapter;
	private MyGPSListAdapter GPSadapter;
	private OwnerListAdapter mOwnerListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before load, because the success callback writes to mTxtTypeSelect and
		// paint() uses mLV.
		initView();
		
		load();
	}

	private void initView() {

		mLV = (ListView) findViewById(R.id.LV);
		mLLTypeSelect = (LinearLayout) findViewById(R.id.LL_TypeSelect);
		mLLTypeSelect.setOnClickListener(this);
		mImgTypeSelect = (ImageView) findViewById(R.id.Img_TypeSelect);
		mTxtTypeSelect = (TextView) findViewById(R.id.Txt_TypeSelect);
		
		right_btn = (Button) findViewById(R.id.menu_bar_common_btn);
		
	}

	/**
	 * Fetches the pickup/delivery orders; the phone is null if it was never stored. The progress
	 * dialog is also kept in mDlg, and both callbacks dismiss it as their first step.
	 */
	protected void load() {
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(WaitTakeInActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/atbilluser");// 这里的命名空间和服务器发布的名称
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", "0");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				// The header label changes only on success, so after a network error it still
				// names the kind that was shown before.
				mTxtTypeSelect.setText("取送车服务");
				// Decodes the body with the platform default charset; Parser.parse then yields the
				// JSON array text that fastjson maps to Item objects.
				String str = new String(responseBody);
				String json = Parser.parse(str);
				list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	/**
	 * Same request shape as load(), but sent to the GPS endpoint, parsed into GPSItem and shown
	 * through paintGPS.
	 */
	protected void loadGPS() {
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(WaitTakeInActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/atgps");// 这里的命名空间和服务器发布的名称
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", "0");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				mTxtTypeSelect.setText("GPS安装");
				String str = new String(responseBody);
				String json = Parser.parse(str);
				GPSlist = JSON.parseArray(json, GPSItem.class);
				paintGPS(GPSlist);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	/**
	 * Same request shape again, for car-steward records, parsed into CarOwner and shown through
	 * paintOwner.
	 */
	protected void loadCarOwner() {
		String phone = Pref.getString(this, "PHONE", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(WaitTakeInActivity.this, "http://203.0.113.10:8888/axis2/services/At_Bill/ownerCar");// 这里的命名空间和服务器发布的名称
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", "0");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				mTxtTypeSelect.setText("车管家服务");
				String str = new String(responseBody);
				String json = Parser.parse(str);
				Ownerlist = JSON.parseArray(json, CarOwner.class);
				paintOwner();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	/**
	 * Each paint method builds a new adapter instead of updating the old one, so switching kinds
	 * swaps the ListView's whole data source.
	 */
	protected void paintOwner() {
		mOwnerListAdapter = new OwnerListAdapter(this, Ownerlist);
		mLV.setAdapter(mOwnerListAdapter);
	}

	protected void paint(final List<Item> list) {
		adapter = new MyListAdapter(this, list);
		mLV.setAdapter(adapter);
	}

	protected void paintGPS(final List<GPSItem> list) {
		GPSadapter = new MyGPSListAdapter(this, GPSlist);
		mLV.setAdapter(GPSadapter);
	}
	/**
	 * Hands one order to GetCarInfoActivity: the whole Item as JSON, plus billid and code as
	 * separate extras. Request code 201 tells onActivityResult to reload through load().
	 */
	protected void jump(Item itemlist) {
		Intent intent = new Intent(this, GetCarInfoActivity.class);
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		intent.putExtra("billid", itemlist.billid);
		intent.putExtra("code", itemlist.code);
		startActivityForResult(intent, 201);
	}

	/**
	 * GPS counterpart of jump(), opening GPSInfoActivity with request code 202.
	 */
	protected void GPSjump(GPSItem itemlist) {
		Intent intent = new Intent(this, GPSInfoActivity.class);
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		intent.putExtra("billid", itemlist.billid);
		intent.putExtra("code", itemlist.code);
		startActivityForResult(intent, 202);
	}

	/**
	 * Car-steward counterpart of jump(), opening OwnerInfoActivity with request code 203.
	 */
	protected void Ownerjump(CarOwner mOwner) {
		Intent intent = new Intent(this, OwnerInfoActivity.class);
		String json = JSON.toJSONString(mOwner);
		intent.putExtra("json", json);
		intent.putExtra("billid", mOwner.billid);
		intent.putExtra("code", mOwner.code);
		startActivityForResult(intent, 203);
	}
	
	/**
	 * Builds a new dialog from select_dialog on each call and labels its three text views with the
	 * given strings. The views are wired in order to load(), loadGPS() and loadCarOwner(), and the
	 * labels are display text only, so the first argument must describe the pickup/delivery list,
	 * the second GPS and the third car-steward.
	 */
	private void DialogBox (String text1, String text2, String text3) {
		View view =View.inflate(this, R.layout.select_dialog, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.select_dialog_Txt01);
		TextView Txt02 = (TextView) view.findViewById(R.id.select_dialog_Txt02);
		TextView Txt03 = (TextView) view.findViewById(R.id.select_dialog_Txt03);
		Txt01.setText(text1);
		Txt02.setText(text2);
		Txt03.setText(text3);
		final Dialog dialog1 = new Dialog(this, R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();
		
		Txt01.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Closes the chooser before the loader shows its own progress dialog.
				dialog1.cancel();
				load();
			}
		});
		
		Txt02.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog1.cancel();
				loadGPS();
			}
		});
		
		Txt03.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog1.cancel();
				loadCarOwner();
			}
		});
		
	}

	/**
	 * Only the type selector row is handled; the order of the three labels passed here must match
	 * the loader order fixed in DialogBox.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LL_TypeSelect:
			DialogBox ("取送车服务","GPS安装","车管家服务");
			break;
		default:
			break;
		}
	}

	/**
	 * back() and onBackPressed both report RESULT_OK to the caller and finish; onBackPressed does
	 * not call super, so closing depends on the explicit finish().
	 */
	public void back (View v) {
		setResult(RESULT_OK);
		finish();
	}
	
	public void onBackPressed() {  
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Reloads only on RESULT_OK and only for the three request codes the jump methods use. For
	 * example, a detail screen started with 202 that returns RESULT_OK triggers loadGPS(), while
	 * any other result leaves the list unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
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

	/**
	 * Row holders keep the looked-up TextViews in the row view's tag, so a recycled row skips
	 * findViewById; each adapter casts the tag to its own holder type.
	 */
	private static class ViewHolder {
		TextView TxtType;
		TextView TxtIsNew;
		TextView TxtTime;
		TextView TxtCarType;
		TextView TxtAddrS;
		TextView TxtAddrE;
	}
	
	private static class GPSViewHolder {
		TextView TxtType;
		TextView TxtGPSType;
		TextView TxtTime;
		TextView TxtCarType;
		TextView TxtAddrS;
	}
	
	private static class OwnerViewHolder {
		TextView TxtType;
		TextView TxtTime;
		TextView TxtCarType;
		TextView TxtAddrS;
	}

	/**
	 * Adapter over one Item list; positions map straight to list indexes, and the item id is the
	 * position.
	 */
	private class MyListAdapter extends BaseAdapter {

		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list) {
			this.mContext = context;
			this.data = list;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// item is final so that the click listener below captures this row's order.
			final Item item = (Item) this.getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.getcar_item, null);
				holder = new ViewHolder();
				holder.TxtType = (TextView) convertView.findViewById(R.id.Txt_Type);
				holder.TxtIsNew = (TextView) convertView.findViewById(R.id.Txt_IsNew);
				holder.TxtTime = (TextView) convertView.findViewById(R.id.Txt_Time);
				holder.TxtCarType = (TextView) convertView.findViewById(R.id.Txt_CarType);
				holder.TxtAddrS = (TextView) convertView.findViewById(R.id.Txt_AddrS);
				holder.TxtAddrE = (TextView) convertView.findViewById(R.id.Txt_AddrE);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A row whose type equals "还车服务" is drawn green (0xFF319C1F); any other value, null
			// included, is orange (0xFFFF9844).
			holder.TxtType.setText(item.type);
			if ("还车服务".equals(item.type)) {
				holder.TxtType.setTextColor(0xFF319C1F);
			} else {
				holder.TxtType.setTextColor(0xFFFF9844);
			}
			holder.TxtIsNew.setText(item.flag);
			holder.TxtTime.setText(item.qtime);
			holder.TxtCarType.setText(item.cartyp);
			// The first address line shows taddr and the second shows saddr.
			holder.TxtAddrS.setText(item.taddr);
			holder.TxtAddrE.setText(item.saddr);
			
			// The listener is replaced on every bind, so a recycled row opens the order it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jump(item);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Same pattern as MyListAdapter, for GPSItem rows inflated from getcar_gps_item.
	 */
	private class MyGPSListAdapter extends BaseAdapter {

		Context mContext;
		List<GPSItem> data;

		MyGPSListAdapter(Context context, List<GPSItem> list) {
			this.mContext = context;
			this.data = list;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final GPSItem item = (GPSItem) this.getItem(position);
			GPSViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.getcar_gps_item, null);
				holder = new GPSViewHolder();
				holder.TxtType = (TextView) convertView.findViewById(R.id.Txt_Type);
				holder.TxtGPSType = (TextView) convertView.findViewById(R.id.Txt_GPStype);
				holder.TxtTime = (TextView) convertView.findViewById(R.id.Txt_Time);
				holder.TxtCarType = (TextView) convertView.findViewById(R.id.Txt_CarType);
				holder.TxtAddrS = (TextView) convertView.findViewById(R.id.Txt_Addr);
				
				convertView.setTag(holder);
			} else {
				holder = (GPSViewHolder) convertView.getTag();
			}
			// An opt of "安装" is drawn green, "维修" orange, and any other value, null included, red.
			holder.TxtType.setText(item.opt);
			if ("安装".equals(item.opt)) {
				holder.TxtType.setTextColor(0xFF319C1F);
			} else if ("维修".equals(item.opt)){
				holder.TxtType.setTextColor(0xFFFF9844);
			} else {
				holder.TxtType.setTextColor(0xFFff0000);
			}
			holder.TxtGPSType.setText(item.flag);
			holder.TxtTime.setText(item.ytime);
			holder.TxtCarType.setText(item.cartyp);
			holder.TxtAddrS.setText(item.addr);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GPSjump(item);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Same pattern for CarOwner rows inflated from ownercar_item; these rows have no colour rule.
	 */
	private class OwnerListAdapter extends BaseAdapter {

		Context mContext;
		List<CarOwner> data;

		OwnerListAdapter(Context context, List<CarOwner> list) {
			this.mContext = context;
			this.data = list;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CarOwner item = (CarOwner) this.getItem(position);
			OwnerViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ownercar_item, null);
				holder = new OwnerViewHolder();
				holder.TxtType = (TextView) convertView.findViewById(R.id.Txt_Type);
				
				holder.TxtTime = (TextView) convertView.findViewById(R.id.Txt_Time);
				holder.TxtCarType = (TextView) convertView.findViewById(R.id.Txt_CarType);
				holder.TxtAddrS = (TextView) convertView.findViewById(R.id.Txt_Addr);
				
				convertView.setTag(holder);
			} else {
				holder = (OwnerViewHolder) convertView.getTag();
			}
			// The first text view shows the owner's name, not an order type.
			holder.TxtType.setText(item.name);
			
			
			holder.TxtTime.setText(item.yytime);
			holder.TxtCarType.setText(item.cartype);
			holder.TxtAddrS.setText(item.address);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Ownerjump(item);
				}
			});
			return convertView;
		}
	}

	protected String type() {
		return "";
	}

	/**
	 * Base hooks: a fixed title "待接单", the layout that holds LV and the selector views, and a
	 * request for the title bar.
	 */
	@Override
	protected String $getTitle() {
		
		return "待接单";
	}

	@Override
	protected int $getLayout() {

		return R.layout.waittakein_activity;
	}

	@Override
	protected boolean needTitle() {

		return true;
	}

}
