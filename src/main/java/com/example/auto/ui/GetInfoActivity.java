/*
 * Lists information-centre messages for the logged-in user and opens one in detail on tap.
 * onCreate binds the ListView, and load posts the "STFID" preference as "user" to the info_center
 * service. The parsed array replaces list, and paint wraps it in a new MyListAdapter. Each row
 * shows type, time and title. A tap serializes that Item to JSON and passes it as the "json" extra
 * to InfoDetailActivity.
 */
package com.example.auto.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class GetInfoActivity extends Base {
	/**
	 * Starts empty and is replaced wholesale by each successful load rather than added to.
	 */
	protected List<Item> list = new ArrayList<Item>();
	private ListView fInfo;
	private MyListAdapter adapter;

	@Override
	protected String $getTitle() {
		return "信息中心";
	}

	@Override
	protected int $getLayout() {
		return R.layout.info_center;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fInfo = (ListView) findViewById(R.id.info_lv);
		load();
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.url(GetInfoActivity.this, "http://203.0.113.10:8888/axis2/services/At_Action/info_center");
		RequestParams params = new RequestParams();
		// "0" is sent when login has stored no STFID.
		params.put("user", Pref.getString(this, "STFID", "0"));
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		mDlg = dlg;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				String json = Parser.parse(new String(responseBody));
				list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	protected void paint(List<Item> list) {
		// A fresh adapter is built on each load; it holds the same list reference it was given.
		adapter = new MyListAdapter(GetInfoActivity.this, list);
		fInfo.setAdapter(adapter);
	}

	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView TxtType;
		TextView TxtTime;
		TextView TxtTitle;
	}

	private class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final Item item = (Item) getItem(position);
			ViewHolder holder;
			// A row is inflated only when the ListView has no recycled view to hand back; a reused
			// view already carries its ViewHolder as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.info_item, null);
				holder = new ViewHolder();
				holder.TxtType = (TextView) convertView.findViewById(R.id.info_type);
				holder.TxtTime = (TextView) convertView.findViewById(R.id.info_time);
				holder.TxtTitle = (TextView) convertView.findViewById(R.id.info_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.TxtType.setText("【" + item.type + "】");
			holder.TxtTime.setText(item.time);
			holder.TxtTitle.setText(item.title);
			// Same colour rule as InfoDetailActivity: "政策公告" gets 0xFF319c1f and any other type,
			// null included, gets 0xFFff9844.
			if ("政策公告".equals(item.type)) {
				holder.TxtType.setTextColor(0xFF319c1f);
			} else {
				holder.TxtType.setTextColor(0xFFff9844);
			}

			// The listener is set again on every bind, so a recycled row opens the item it now
			// shows, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					jump(item);

				}
			});

			return convertView;

		}

	}

	protected void jump(Item itemlist) {
		Intent intent = new Intent(this, InfoDetailActivity.class);
		// The whole Item travels as JSON, including note, which the list never shows;
		// InfoDetailActivity parses it back into this same class.
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivity(intent);
	}

	/**
	 * Public fields whose names fastjson matches to JSON keys, both for the server reply and for
	 * the "json" extra.
	 */
	public static class Item {
		public String type;
		public String time;
		public String title;
		public String note;
	}
}
