/*
 * A Handler runnable polls the server every PERIOD milliseconds, and the HTTP callback passes each
 * answer to store. store first checks the status, then refreshes the stored customers from the
 * response and the current list, and for each new chat saves it, updates its customer's timestamp,
 * notifies unless the customer is in NewsTipDB, and calls every registered socket handler.
 */
package com.hs.weimob.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.BaseService;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.utils.NotificationUtil;

import java.util.ArrayList;

/**
 * 消息同步：每5秒从服务器取已接入的客户和新消息存入本地库（Fragment主界面的消息列表读本地库），
 * 新消息发通知并交给socket消息监听者；退出登录后自行停止。消息列表的下拉刷新也用store存入结果。
 */
public class SyncService extends BaseService {
	/**
	 * Counted from when each request is sent, since the next run is posted right after the request
	 * rather than after its answer.
	 */
	private static final long PERIOD = 5000;

	private Handler handler = new Handler();

	private Runnable sync = new Runnable() {
		@Override
		public void run() {
			User user = getCurrentUser();
			if (user == null) {
				// Returning before postDelayed ends the loop, so no further poll is scheduled once
				// no one is logged in.
				stopSelf();
				return;
			}
			HttpRequest.get(GetLockingWaitNewMsgUrl.generate(user.getAid(), user.getId()), callback);
			handler.postDelayed(this, PERIOD);
		}
	};

	private HttpCallback callback = new HttpCallback() {
		@Override
		public void success(String data) {
			User user = getCurrentUser();
			// The user is read again because a logout may happen between the request and its
			// answer.
			if (user != null) {
				store(SyncService.this, user, data);
			}
		}

		@Override
		public void failure() {
		}
	};

	/**
	 * 存入一次GetLockingWaitNewMsg的结果：已接入的客户，以及新消息（发通知并交给socket消息监听者）
	 */
	public static void store(Context context, User user, String data) {
		if (GetLockingWaitNewMsgJSON.statusCode(data) != 200) {
			return;
		}
		LockCustomersDB lockCustomersDB = new LockCustomersDB(context);
		MsgDB msgDB = new MsgDB(context);
		lockCustomersDB.update(GetLockingWaitNewMsgJSON.getLockCustomers(data, lockCustomersDB.getLockCustomers(user.getAid())));
		for (Chats chat : GetLockingWaitNewMsgJSON.getNewChats(user, data)) {
			msgDB.add(chat);
			lockCustomersDB.updateTimestamp(chat.getOpenid(), user.getAid(), System.currentTimeMillis());
			if (!new NewsTipDB(context).list(user.getAid()).contains(chat.getOpenid())) {
				NotificationUtil.notice_single_message(context, chat.getMsgtype(), chat.getContent());
			}
			// Iterates over a copy, so a handler that adds or removes handlers during the call
			// does not disturb this loop.
			for (SingleSocketService.SocketMsgHandler h : new ArrayList<SingleSocketService.SocketMsgHandler>(SingleSocketService.list)) {
				h.single_message(chat);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first means repeated start commands still leave only one polling loop.
		handler.removeCallbacks(sync);
		handler.post(sync);
		// START_STICKY asks the system to recreate the service after killing it, which restarts
		// polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(sync);
		super.onDestroy();
	}
}
