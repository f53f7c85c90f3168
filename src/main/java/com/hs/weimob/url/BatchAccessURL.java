package com.hs.weimob.url;

/**
 * Takes over up to count waiting customers at once.
 */
public class BatchAccessURL {

	public static String generate(int aid, int id, String nickname, int count, String state) {
		return BaseURL.get("BatchAccess", "aid", aid, "id", id, "nickname", nickname, "count", count, "state", state);
	}
}
