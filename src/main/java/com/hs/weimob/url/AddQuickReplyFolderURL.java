package com.hs.weimob.url;

/**
 * Adds a quick-reply folder of the agent.
 */
public class AddQuickReplyFolderURL {

	public static String generate(int aid, int id, String details, int sort) {
		return BaseURL.get("AddQuickReplyFolder", "aid", aid, "id", id, "details", details, "sort", sort);
	}
}
