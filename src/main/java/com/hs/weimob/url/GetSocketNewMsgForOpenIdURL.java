package com.hs.weimob.url;

import java.util.List;

/**
 * The new messages of the given customers.
 */
public class GetSocketNewMsgForOpenIdURL {

	public static String generate(String aid, List<String> openids) {
		return BaseURL.get("GetSocketNewMsgForOpenId", "aid", aid, "openids", BaseURL.join(openids));
	}
}
