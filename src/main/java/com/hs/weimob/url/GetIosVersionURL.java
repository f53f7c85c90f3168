package com.hs.weimob.url;

/**
 * The newest version of the iOS app.
 */
public class GetIosVersionURL {

	public static String generate() {
		return BaseURL.get("GetIosVersion");
	}
}
