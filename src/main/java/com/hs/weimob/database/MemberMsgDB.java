/*
 * Keeps member notices in the "member_msgs" tables through PushMsgDB; the unread count and the
 * last title pass a null aid, so they cover every account.
 */
package com.hs.weimob.database;

import android.content.Context;

import com.hs.weimob.entities.WeimobMessage;

/**
 * The member notices.
 */
public class MemberMsgDB extends PushMsgDB {

	public MemberMsgDB(Context context) {
		super(context, "member_msgs");
	}

	public void addMsg(int aid, WeimobMessage message) {
		add(aid, message);
	}

	/**
	 * Unread member notices of every account.
	 */
	public int getUnreadCount() {
		return unreadCount(null);
	}

	public String getLastMsg() {
		return lastMsg(null);
	}
}
