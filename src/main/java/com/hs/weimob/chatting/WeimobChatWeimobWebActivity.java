/*
 * Shows a pushed page in a WebView with back, forward and refresh buttons. onCreate reads the
 * "url" extra, decodes it, adds the APP parameter and loads it. iWebClient overwrites currentUrl
 * whenever a page starts, so refresh reloads the page now shown rather than the first one. The
 * back and forward images follow the WebView history after each page finishes and after each
 * button press, and a page with an SSL error is cancelled.
 */
package com.hs.weimob.chatting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.Util;

public class WeimobChatWeimobWebActivity extends WeimobBaseActivity implements View.OnClickListener {

	private WebView webView;
	private TextView textView;
	private ImageButton back, forward;
	/**
	 * The last URL that started loading; refresh loads whatever this holds.
	 */
	private String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_chatwebview_layout);
		// initView must run first because refresh uses webView and updateBackAndForward uses the
		// buttons.
		initView();
		Intent intent = getIntent();
		currentUrl = intent.getStringExtra("url");
		LogUtil.d("currentUrl:" + currentUrl);
		// Html.fromHtml decodes entities in the extra, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		// "APP=true" is then appended as a further query parameter, or as the query itself.
		currentUrl = Html.fromHtml(currentUrl).toString();
		// An empty URL is left as is with no suffix; for example "page" becomes "page?APP=true".
		currentUrl = Util.isEmpty(currentUrl) ? currentUrl : currentUrl + (currentUrl.contains("?") ? "&" : "?") + "APP=true";
		LogUtil.d("fromHtml:" + currentUrl);
		refresh();
	}

	private void refresh() {

		// With no URL nothing is loaded and the WebView stays blank.
		if (!Util.isEmpty(currentUrl)) {
			LogUtil.d("refresh:loadUrl:" + currentUrl);
			webView.loadUrl(currentUrl);
		}

	}

	private void initView() {
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.tuwen));
		textView = (TextView) findViewById(R.id.chatweblayout_textview);
		webView = (WebView) findViewById(R.id.chatweblayout_webview);
		// Setting a WebViewClient keeps followed links inside this WebView and lets onPageStarted
		// track currentUrl.
		webView.setWebViewClient(new iWebClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		// JavaScript is turned on for the loaded pages.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		back = (ImageButton) findViewById(R.id.chatweblayout_back);
		forward = (ImageButton) findViewById(R.id.chatweblayout_next);
		findViewById(R.id.chatweblayout_back).setOnClickListener(this);
		findViewById(R.id.chatweblayout_next).setOnClickListener(this);
		findViewById(R.id.chatweblayout_refresh).setOnClickListener(this);
		// Before any load the history is empty, so both buttons get their _2 images.
		updateBackAndForward();
	}

	private class iWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records each new page, including links followed inside the WebView, so refresh
			// reloads it.
			currentUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Cancelling stops the load of a page whose certificate failed.
			handler.cancel();
			LogUtil.d("---------->");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Redraws the history buttons once a page has loaded, since loads change back and
			// forward history.
			updateBackAndForward();
		}
	}

	private void updateBackAndForward() {
		if (webView.canGoBack()) {
			back.setBackgroundResource(R.drawable.icon_history_back_1);
		} else {
			back.setBackgroundResource(R.drawable.icon_history_back_2);
		}
		if (webView.canGoForward()) {
			forward.setBackgroundResource(R.drawable.icon_history_forward_1);
		} else {
			forward.setBackgroundResource(R.drawable.icon_history_forward_2);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.chatweblayout_back:
			webView.goBack();
			// Updates right away with the history at this moment; onPageFinished updates again
			// when the page has loaded.
			updateBackAndForward();
			break;
		case R.id.chatweblayout_next:
			webView.goForward();
			updateBackAndForward();
			break;
		case R.id.chatweblayout_refresh:
			// Reloads currentUrl, the last page that started loading, not the URL the screen was
			// opened with.
			refresh();
			updateBackAndForward();
			break;
		default:
			break;
		}
	}

}
