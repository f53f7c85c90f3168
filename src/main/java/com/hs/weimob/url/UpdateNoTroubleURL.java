package com.hs.weimob.url;

/**
 * Turns do-not-disturb on (1) or off (0).
 */
public class UpdateNoTroubleURL {

	public static String generate(int aid, int id, int noTrouble) {
		return BaseURL.get("UpdateNoTrouble", "aid", aid, "id", id, "notrouble", noTrouble);
	}
}
