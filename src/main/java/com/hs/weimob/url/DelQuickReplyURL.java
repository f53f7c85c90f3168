/*
 * Builds the GET address for one phrase, keyed by reply id and account.
 */
package com.hs.weimob.url;

/**
 * Deletes a quick-reply phrase.
 */
public class DelQuickReplyURL {

	public static String generate(int replyId, int aid) {
		return BaseURL.get("DelQuickReply", "replyid", replyId, "aid", aid);
	}
}
