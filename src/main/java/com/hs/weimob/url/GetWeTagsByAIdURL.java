package com.hs.weimob.url;

/**
 * All tags of the account.
 */
public class GetWeTagsByAIdURL {

	public static String generate(int aid) {
		return BaseURL.get("GetWeTagsByAId", "aid", aid);
	}
}
