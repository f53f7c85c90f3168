/*
 * Builds a GET address from only the account id and agent id.
 */
package com.hs.weimob.url;

/**
 * The agent's own profile.
 */
public class GetCustomerServiceUsersByIdURL {

	public static String generate(int aid, int id) {
		return BaseURL.get("GetCustomerServiceUsersById", "aid", aid, "id", id);
	}
}
