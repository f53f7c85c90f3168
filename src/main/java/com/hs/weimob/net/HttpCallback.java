package com.hs.weimob.net;

/**
 * The answer of a GET, called on the main thread: the body on HTTP 200, failure otherwise.
 */
public interface HttpCallback {

	void success(String response);

	void failure();
}
