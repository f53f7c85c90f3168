package com.hs.weimob.url;

/**
 * The agents of an account.
 */
public class GetCustomerServiceUsersByAIdURL {

	public static String generate(int aid) {
		return BaseURL.get("GetCustomerServiceUsersByAId", "aid", aid);
	}
}
