/*
 * Loads the "url" extra in a WebView with JavaScript enabled. A missing or empty url leaves the
 * page blank, and the back button closes the screen.
 */
package com.hs.weimob.chatting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.utils.Util;

/**
 * 当前浏览网页: shows the page passed as the "url" extra.
 */
public class MyWebViewActivity extends WeimobBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview_layout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.dangqianliulanwangye));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.mywebview);
		// A plain WebViewClient keeps followed links inside this WebView instead of opening an
		// external app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		if (!Util.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_toplayout_left) {
			ifinish();
		}
	}
}
