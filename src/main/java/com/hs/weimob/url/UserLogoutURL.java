/*
 * Builds the GET address with aid, id and bid, each value URL-encoded.
 */
package com.hs.weimob.url;

/**
 * Logs the agent out.
 */
public class UserLogoutURL {

	public static String generate(int aid, int id, int bid) {
		return BaseURL.get("UserLogout", "aid", aid, "id", id, "bid", bid);
	}
}
