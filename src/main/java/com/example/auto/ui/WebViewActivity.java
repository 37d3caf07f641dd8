/*
 * Shows a web page in a WebView, taking the address from the "URL" extra and the title bar text
 * from the "Title" extra of the starting Intent.
 */
package com.example.auto.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.auto.R;

public class WebViewActivity extends Base {
	
	private WebView mWB;
	String URL ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// URL must be read before initView, which loads it at once.
		URL = getIntent().getStringExtra("URL");
		initView();
	}
	
	private void initView() {
		mWB = (WebView) findViewById(R.id.webview);
		
		mWB.getSettings().setUseWideViewPort(false);
		mWB.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		mWB.loadUrl(URL);
	}

	@Override
	protected String $getTitle() {
		
		return getIntent().getStringExtra("Title");
	}

	@Override
	protected int $getLayout() {
		
		return R.layout.webview;
	}

	@Override
	protected boolean needTitle() {
		
		return true;
	}

}
