package com.hs.weimob.url;

/**
 * The new notices of a module (Weimob, Order or Member) for the agent.
 */
public class GetPushMessageURL {

	public static String generate(int aid, int id, String module) {
		return BaseURL.get("GetPushMessage", "aid", aid, "id", id, "module", module);
	}
}
