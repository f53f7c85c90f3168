package com.hs.weimob.url;

/**
 * The agent's message settings (do not disturb).
 */
public class GetMessageSettingURL {

	public static String generate(int aid, int id) {
		return BaseURL.get("GetMessageSetting", "aid", aid, "id", id);
	}
}
