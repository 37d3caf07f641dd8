/*
 * A page of the big-image pager that shows one network image. It returns an empty ImageView at
 * once and fills it when the download of the path argument finishes.
 */
package com.example.auto.util;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 大图页面：显示参数path所指的网络图片
 */
public class Fragment_Big_Image extends Fragment {

	private ImageView mImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImg = new ImageView(getActivity());
		// The fragment must be created with an arguments bundle holding path; without one,
		// getArguments() returns null.
		String path = getArguments().getString("path");
		new AsyncHttpClient().get(Pref.url(getActivity(), path), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the whole reply at full size. A body that is not an image decodes to
				// null and leaves the view empty.
				mImg.setImageBitmap(BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		return mImg;
	}
}
