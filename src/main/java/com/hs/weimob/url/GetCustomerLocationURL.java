package com.hs.weimob.url;

/**
 * The web page the customer is on.
 */
public class GetCustomerLocationURL {

	public static String generate(int aid, String openid) {
		return BaseURL.get("GetCustomerLocation", "aid", aid, "openid", openid);
	}
}
