/*
 * Uploads and deletes photos on an image store by key, and uses the label beside each photo as its
 * status: 上传中 while sending, 删除 once stored, 上传失败 on failure. Uploading is asynchronous and
 * reports back through callbacks. Deleting blocks on a synchronous client, then posts the label
 * and image reset to the main thread. Both build the store address through Pref.url, so a
 * configured SERVER replaces the host.
 */
package com.example.auto.qike;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auto.R;
import com.example.auto.util.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 图片存储：按key上传、删除照片，上传状态写在删除标签上
 */
public class ImageUpload {

	private static final String STORE = "http://img.example/";

	public static void getUploadNew(String key, String path, final TextView label) {
		RequestParams params = new RequestParams();
		params.put("key", key);
		try {
			params.put("file", new File(path));
		} catch (FileNotFoundException e) {
			label.setText("上传失败");
			return;
		}
		label.setText("上传中");
		new AsyncHttpClient().post(Pref.url(label.getContext(), STORE + "upload"), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// After a successful upload the label becomes the delete action, 删除.
						label.setText("删除");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						label.setText("上传失败");
					}
				});
	}

	/**
	 * 在工作线程中调用：删除存储中的照片，再回到界面线程清除并隐藏标签、恢复添加图片
	 */
	public static void deleteFile(String key, final TextView label, final ImageView image) {
		RequestParams params = new RequestParams();
		params.put("key", key);
		// The synchronous client blocks the calling thread until the request ends. Both callbacks
		// are empty, so the reset below runs whether or not the delete succeeded.
		new SyncHttpClient().post(Pref.url(label.getContext(), STORE + "delete"), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
		// Views may only be changed on the main thread, so the reset is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				label.setText("");
				label.setVisibility(View.GONE);
				image.setImageResource(R.drawable.talk_post_add_photo);
			}
		});
	}
}
