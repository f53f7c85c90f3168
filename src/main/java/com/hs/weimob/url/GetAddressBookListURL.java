package com.hs.weimob.url;

/**
 * The account's waiting, being transferred and browsing customers.
 */
public class GetAddressBookListURL {

	public static String generate(int aid, int id) {
		return BaseURL.get("GetAddressBookList", "aid", aid, "id", id);
	}
}
