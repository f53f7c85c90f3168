package com.hs.weimob.url;

/**
 * Takes over (access "true") or closes (access "false", with an optional closing text) a customer.
 */
public class AccessOrRefusedCustomerUserURL {

	public static String generate(int aid, int id, String openid, String nickname, String access, String state, String closeText) {
		return BaseURL.get("AccessOrRefusedCustomerUser", "aid", aid, "id", id, "openid", openid, "nickname", nickname, "access", access, "state", state, "closetext", closeText);
	}
}
