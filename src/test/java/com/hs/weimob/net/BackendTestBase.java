package com.hs.weimob.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import com.hs.weimob.url.BaseURL;

import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the backend stand-in on free ports before each test and points the url classes at it;
 * call() runs a request through HttpRequest and returns what reached the main-thread callback.
 */
public abstract class BackendTestBase {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend("stubs/backend/seed.txt");
		backend.start(0, 0);
		System.setProperty("weimob.server", "http://127.0.0.1:" + backend.httpPort() + "/");
	}

	@After
	public void stopBackend() throws Exception {
		backend.stop();
		System.clearProperty("weimob.server");
	}

	/** The answer of a GET, or "failure". */
	protected static String call(String url) {
		final String[] answer = new String[1];
		HttpRequest.get(url, new HttpCallback() {
			@Override
			public void success(String response) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				answer[0] = response;
			}

			@Override
			public void failure() {
				answer[0] = "failure";
			}
		});
		await(answer);
		return answer[0];
	}

	/** The answer of a POST, or "failure". */
	protected static String post(HttpEntity entity, List<NameValuePair> params) {
		final String[] answer = new String[1];
		HttpRequest.post(entity, params, new HttpEntityCallback() {
			@Override
			public void success(HttpEntity entity) {
				answer[0] = entity.getResponse();
			}

			@Override
			public void failure(HttpEntity entity) {
				answer[0] = "failure";
			}
		});
		await(answer);
		return answer[0];
	}

	/** A request acting as the customer or the platform (the stand-in's sim/ paths). */
	protected static String sim(String path, Object... pairs) {
		return call(BaseURL.get("sim/" + path, pairs));
	}

	private static void await(Object[] box) {
		for (int i = 0; i < 1000 && box[0] == null; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(getMainLooper()).idle();
		}
	}
}
