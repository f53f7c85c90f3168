package com.hs.weimob.url;

/**
 * The names of the agents who served the customer.
 */
public class GetConnectedServiceNameURL {

	public static String generate(int aid, String openid) {
		return BaseURL.get("GetConnectedServiceName", "aid", aid, "openid", openid);
	}
}
