package com.hs.weimob.url;

/**
 * Adds a quick-reply phrase to a folder of the agent.
 */
public class AddQuickReplyURL {

	public static String generate(int aid, int id, String details, int folderId, int sort) {
		return BaseURL.get("AddQuickReply", "aid", aid, "id", id, "details", details, "folderid", folderId, "sort", sort);
	}
}
