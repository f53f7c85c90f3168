package com.hs.weimob.database;

import android.content.Context;

import com.hs.weimob.entities.WeimobMessage;

/**
 * The order notices. One row per order: callers delete(orderid) before they add it again.
 */
public class OrderMsgDB extends PushMsgDB {

	public OrderMsgDB(Context context) {
		super(context, "order_msgs");
	}

	public void addOrderMsg(int aid, WeimobMessage message) {
		add(aid, message);
	}

	/**
	 * Unread order notices of every account.
	 */
	public int getUnreadCount() {
		return unreadCount(null);
	}

	public String getLastMsg() {
		return lastMsg(null);
	}
}
