package com.hs.weimob.url;

/**
 * The agent's taken-over customers, marks and new chats.
 */
public class GetLockingWaitNewMsgUrl {

	public static String generate(int aid, int id) {
		return BaseURL.get("GetLockingWaitNewMsg", "aid", aid, "id", id);
	}
}
