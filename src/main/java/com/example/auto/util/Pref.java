/*
 * Reads and writes string settings in the private preferences file auto, converts dp to pixels,
 * and points request addresses at the SERVER setting when one is stored.
 */
package com.example.auto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：用户信息、服务器地址设置
 */
public class Pref {

	private static final String NAME = "auto";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 1 dp at 1.75
		// gives 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 服务器地址：设置了SERVER（如 http://127.0.0.1:8888）时，用它替换地址中的协议和主机部分，
	 * 否则用代码中写的地址
	 */
	public static String url(Context context, String url) {
		String server = getString(context, "SERVER", null);
		if (server == null) {
			return url;
		}
		// Finds the first slash after the scheme's //. SERVER plus that path replaces the scheme
		// and host, and an address with no path becomes SERVER alone.
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return path < 0 ? server : server + url.substring(path);
	}
}
