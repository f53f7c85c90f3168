package com.hs.weimob.url;

/**
 * Sets the customer's remark name and remark text, which the server keeps.
 */
public class SetCustomerRemarkURL {

	public static String generate(int aid, String openid, String markname, String mark) {
		return BaseURL.get("SetCustomerRemark", "aid", aid, "openid", openid, "markname", markname, "mark", mark);
	}
}
