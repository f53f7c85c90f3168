package com.hs.weimob.url;

/**
 * A page (from 1) of the account's news articles.
 */
public class GetTuWenURL {

	public static String generate(int aid, int page) {
		return BaseURL.get("GetTuWen", "aid", aid, "page", page);
	}
}
