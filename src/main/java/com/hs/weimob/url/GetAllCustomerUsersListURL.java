package com.hs.weimob.url;

/**
 * The other agents of the account, to transfer a customer to.
 */
public class GetAllCustomerUsersListURL {

	public static String generate(int aid, int id) {
		return BaseURL.get("GetAllCustomerUsersList", "aid", aid, "id", id);
	}
}
