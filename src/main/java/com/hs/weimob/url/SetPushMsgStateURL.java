package com.hs.weimob.url;

/**
 * Sets whether a module's notices are notified (isNotice) and used (useType).
 */
public class SetPushMsgStateURL {

	public static String generate(int aid, int id, String module, boolean isNotice, boolean useType) {
		return BaseURL.get("SetPushMsgState", "aid", aid, "id", id, "module", module, "isnotice", isNotice, "usetype", useType);
	}
}
