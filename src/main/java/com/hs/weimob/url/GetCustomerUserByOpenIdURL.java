/*
 * Builds a GET address keyed by account id and customer openid.
 */
package com.hs.weimob.url;

/**
 * One customer.
 */
public class GetCustomerUserByOpenIdURL {

	public static String generate(int aid, String openid) {
		return BaseURL.get("GetCustomerUserByOpenId", "aid", aid, "openid", openid);
	}
}
