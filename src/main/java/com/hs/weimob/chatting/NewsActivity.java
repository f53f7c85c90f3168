/*
 * Keeps the current address in currentUrl. It starts as the label of the Chats extra and is
 * overwritten by each finished page, so refresh reloads whatever page is showing. Back and forward
 * step through the WebView history. Their icons are recomputed after each step and after each
 * finished page.
 */
package com.hs.weimob.chatting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.utils.Util;

/**
 * 图文消息页面: opens the article link that a news bubble carries in its label.
 */
public class NewsActivity extends WeimobBaseActivity implements View.OnClickListener {

	private WebView webView;
	private Button back, forward;
	/**
	 * Null until a Chats extra supplies it or a page finishes; refresh does nothing while it is
	 * null or empty.
	 */
	private String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsviewer_layout);
		initView();
		Chats chats = (Chats) getIntent().getSerializableExtra("chats");
		if (chats != null) {
			currentUrl = chats.getLabel();
		}
		refresh();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.tuwen));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.newviewer_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Followed links update it, so refresh reloads the last finished page rather than
				// the first article.
				currentUrl = url;
				updateBackAndForward();
			}
		});
		WebSettings webSettings = webView.getSettings();
		// Zoom support together with the built-in controls allows pinch and on-screen zoom.
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		back = (Button) findViewById(R.id.newviewer_back);
		forward = (Button) findViewById(R.id.newviewer_next);
		back.setOnClickListener(this);
		forward.setOnClickListener(this);
		findViewById(R.id.newviewer_refresh).setOnClickListener(this);
		// Runs before any page loads, when the WebView has no history, so both buttons start with
		// the unavailable icons.
		updateBackAndForward();
	}

	private void refresh() {
		if (!Util.isEmpty(currentUrl)) {
			webView.loadUrl(currentUrl);
		}
	}

	/**
	 * The _1 icons mean that direction is available, the _2 icons that it is not.
	 */
	private void updateBackAndForward() {
		back.setCompoundDrawablesWithIntrinsicBounds(0,
				webView.canGoBack() ? R.drawable.icon_history_back_1 : R.drawable.icon_history_back_2, 0, 0);
		forward.setCompoundDrawablesWithIntrinsicBounds(0,
				webView.canGoForward() ? R.drawable.icon_history_forward_1 : R.drawable.icon_history_forward_2, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.newviewer_back:
			webView.goBack();
			// The icons are recomputed again in onPageFinished once the new page has loaded.
			updateBackAndForward();
			break;
		case R.id.newviewer_next:
			webView.goForward();
			updateBackAndForward();
			break;
		case R.id.newviewer_refresh:
			refresh();
			break;
		default:
			break;
		}
	}
}
