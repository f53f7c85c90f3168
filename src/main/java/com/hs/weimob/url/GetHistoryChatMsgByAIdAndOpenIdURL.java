package com.hs.weimob.url;

/**
 * A page of a customer's chat history, newest first: cid 0 for all agents, offset and count, messages up to anchorId (0: all).
 */
public class GetHistoryChatMsgByAIdAndOpenIdURL {

	public static String generate(int aid, int cid, String openid, int offset, int count, int anchorId) {
		return BaseURL.get("GetHistoryChatMsgByAIdAndOpenId", "aid", aid, "cid", cid, "openid", openid, "offset", offset, "count", count, "anchorid", anchorId);
	}
}
