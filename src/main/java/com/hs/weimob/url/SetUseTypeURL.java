package com.hs.weimob.url;

/**
 * Turns a module's notices (Weimob, Order or Member) on or off.
 */
public class SetUseTypeURL {

	public static String generate(int aid, int id, String module, boolean useType) {
		return BaseURL.get("SetUseType", "aid", aid, "id", id, "module", module, "usetype", useType);
	}
}
