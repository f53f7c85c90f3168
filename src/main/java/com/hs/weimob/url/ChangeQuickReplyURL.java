package com.hs.weimob.url;

/**
 * Changes the text and folder of a quick-reply phrase.
 */
public class ChangeQuickReplyURL {

	public static String generate(int replyId, int aid, String details, int sort, int folderId) {
		return BaseURL.get("ChangeQuickReply", "replyid", replyId, "aid", aid, "details", details, "sort", sort, "folderid", folderId);
	}
}
