package com.hs.weimob.url;

/**
 * The newest version of the app.
 */
public class GetVersionInfoURL {

	public static String generate() {
		return BaseURL.get("GetVersionInfo");
	}
}
