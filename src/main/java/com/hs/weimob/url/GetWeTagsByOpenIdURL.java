/*
 * Builds a GET address for one customer by account and openid.
 */
package com.hs.weimob.url;

/**
 * The customer's tags.
 */
public class GetWeTagsByOpenIdURL {

	public static String generate(int aid, String openid) {
		return BaseURL.get("GetWeTagsByOpenId", "aid", aid, "openid", openid);
	}
}
