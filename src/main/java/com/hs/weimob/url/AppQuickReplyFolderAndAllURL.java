package com.hs.weimob.url;

/**
 * The agent's quick-reply folders with their phrases.
 */
public class AppQuickReplyFolderAndAllURL {

	public static String generate(int aid, int id) {
		return BaseURL.get("AppQuickReplyFolderAndAll", "aid", aid, "id", id);
	}
}
