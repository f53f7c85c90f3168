/*
 * Keeps platform notices in the "weimob_msgs" tables through PushMsgDB; unlike MemberMsgDB, its
 * unread count and last title are limited to the given aid.
 */
package com.hs.weimob.database;

import android.content.Context;

import com.hs.weimob.entities.WeimobMessage;

/**
 * The platform notices, per account.
 */
public class WeimobMsgDB extends PushMsgDB {

	public WeimobMsgDB(Context context) {
		super(context, "weimob_msgs");
	}

	public void addWeimobMsg(int aid, WeimobMessage message) {
		add(aid, message);
	}

	public int getUnreadCount(int aid) {
		return unreadCount(aid);
	}

	public String getLastMsg(int aid) {
		return lastMsg(aid);
	}
}
