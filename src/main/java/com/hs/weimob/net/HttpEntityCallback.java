package com.hs.weimob.net;

/**
 * The answer of a POST, called on the main thread with the entity that was sent, its response set
 * on success.
 */
public interface HttpEntityCallback {

	void success(HttpEntity entity);

	void failure(HttpEntity entity);
}
