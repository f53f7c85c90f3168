/*
 * Runs each HTTP GET and form POST on a new thread and hands the result to the main thread through
 * a Handler on the main looper. Both go through request(), which turns any non-200 answer or
 * exception into null. Null leads to the failure callback and any other body to the success
 * callback.
 */
package com.hs.weimob.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP on a background thread; the callbacks run on the main thread.
 */
public class HttpRequest {

	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	public static void get(final String url, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String response = request(url, null);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							callback.success(response);
						} else {
							callback.failure();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A form POST of params (UTF-8) to the entity's address. callback may be null.
	 */
	public static void post(final HttpEntity entity, final List<NameValuePair> params, final HttpEntityCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder form = new StringBuilder();
				try {
					for (NameValuePair pair : params) {
						// Pairs are joined with & and each name and value is URL-encoded, so a
						// value "a b" is sent as a+b.
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
								.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String response = request(entity.getUrl(), form.toString());
				// With no callback the request is still sent; only the answer is dropped.
				if (callback == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							// The body is stored on the entity that was passed in, and that entity
							// is what success receives.
							entity.setResponse(response);
							callback.success(entity);
						} else {
							callback.failure(entity);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The body of an HTTP 200 answer, null on any other answer or error. form null makes a GET.
	 */
	private static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Without a form the connection keeps its default method, GET.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// A 200 answer with an empty body gives an empty string, which still counts as
			// success.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
