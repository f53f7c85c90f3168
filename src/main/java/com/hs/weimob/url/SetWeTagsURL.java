package com.hs.weimob.url;

/**
 * Sets the customer's tags, given as "[id,id,...]".
 */
public class SetWeTagsURL {

	public static String generate(int aid, String tags, String openid) {
		return BaseURL.get("SetWeTags", "aid", aid, "tags", tags, "openid", openid);
	}
}
