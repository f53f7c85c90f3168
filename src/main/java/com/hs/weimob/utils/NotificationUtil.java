/*
 * Posts status-bar notifications for chat events and a persistent app notification, each gated by
 * the logged-in user's settings. notice_single_message turns a message type into text and passes
 * it to notice_base. notice_base maps an event type to text and a sound choice, then calls one of
 * the two noti_without_intent overloads. Those overloads check login again, apply the push,
 * vibration and sound settings, and post under a new id. Both overloads share the static id
 * counter, which cancelNotificationAll resets; the persistent notification uses its own fixed id.
 */
package com.hs.weimob.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hs.weimob.R;
import com.hs.weimob.WeimobMainGroupActivity;
import com.hs.weimob.common.Constant;
import com.hs.weimob.entities.User;
import com.hs.weimob.user.UserCenter;

public class NotificationUtil {
	public static final int NOTIFICATION_ALWAYS_ID = 876; // 常驻通知ID
	public static final int NOTIFICATION_MESSAGES_ID = 877;
	public static final int TYPE_NEW_MESSAGE = 1; // 收到了新的信息
	public static final int TYPE_NEW_DIALOG = 2; // 弹出对话框
	public static final int TYPE_NEW_OFFLINE = 5; // 该账号在异地登陆
	public static final int TYPE_NEW_BROWSE = 33;// 新客户加入[浏览中]
	public static final int TYPE_NEW_TRANSFER = 32;// 新客户加入[转接中]
	public static final int TYPE_NEW_WAIT = 31;// 新客户加入[等待中]
	public static final int TYPE_NEW_MEMBER = 43;// 收到了新的会员消息
	public static final int TYPE_NEW_WEIMOB = 41;// 收到了新的微盟消息
	public static final int TYPE_NEW_ORDER = 42;// 收到了新的订单消息
	/**
	 * Last id used for an event notification. Each post increments it first, so the first id is
	 * 8001 and each later notification gets a new id, which makes them stack instead of replacing
	 * one another.
	 */
	private static int NOTIFICATION_NOTALWAYS_ID = 8000; // 滚动界面通知 ID 从8000

	/**
	 * The counter goes back to this value in cancelNotificationAll, so numbering restarts at 8001.
	 */
	private static final int NOTIFICATION_DEFAULT_ID = 8000;

	/**
	 * 通知 提醒 震动 响
	 */
	public static void notice_base(Context ctx, int type, String info) {
		// Returns without showing anything when no one is logged in or no user is loaded, since
		// every case reads that user's settings.
		UserCenter uc = UserCenter.getInstance(ctx);
		if (null == uc || !uc.isLogin()) {
			return;
		}
		User user = uc.getUser();
		if (user == null) {
			return;
		}
		// Each case picks the text and whether sound plays. New messages, browse, transfer and
		// dialog events follow per-event user switches; member, order, weimob, offline and wait
		// always request sound. A type with no case shows nothing.
		switch (type) {
		case TYPE_NEW_MESSAGE:
			noti_without_intent(ctx, info, user.getSet_msg_sy_1() != 0);
			break;

		case TYPE_NEW_BROWSE:
			noti_without_intent(ctx, "新客户加入[浏览中]列表", user.getSet_msg_sy_2() != 0);
			break;
		case TYPE_NEW_WAIT:
			// Wait and transfer use the overload that takes a raw sound resource, so they play
			// their own sound instead of the user's chosen tone. Wait plays it regardless of
			// settings.
			noti_without_intent(ctx, "新客户加入[等待中]列表", true,R.raw.wait);
			break;
		case TYPE_NEW_TRANSFER:
			noti_without_intent(ctx, "新客户加入[转接中]列表", user.getSet_msg_sy_4() != 0,R.raw.transfer);
			break;

		case TYPE_NEW_DIALOG:
			noti_without_intent(ctx, "", user.getSet_msg_sy_3() != 0);
			break;
		case TYPE_NEW_MEMBER:
			noti_without_intent(ctx, "收到新的会员消息", true);
			break;
		case TYPE_NEW_ORDER:
			noti_without_intent(ctx, "收到新的订单消息", true);
			break;
		case TYPE_NEW_WEIMOB:
			noti_without_intent(ctx, "收到新的微盟消息", true);
			break;
		case TYPE_NEW_OFFLINE:
			noti_without_intent(ctx, "该账号当前在异地登陆", true);
			break;
		}

	}

	/**
	 * 针对单独消息 提醒 震动 响
	 * 
	 * @param ctx
	 * @param messagetype
	 * @param info
	 */
	public static void notice_single_message(Context ctx, String messagetype, String info) {
		UserCenter uc = UserCenter.getInstance(ctx);
		if (null == uc || !uc.isLogin()) {
			return;
		}
		User user = uc.getUser();
		if (user == null) {
			return;
		}
		String reponse_text = "";
		// messagetype must not be null, since equals is called on it. A type that matches no
		// branch leaves the text empty.
		if (messagetype.equals("text")) {
			reponse_text = "新的消息：" + info;// 文本消息
			// When the detail setting is 0, the message content is hidden and only a generic label
			// is shown.
			if (user.getSet_msg_detail() == 0) {
				reponse_text = "收到文本消息";
			}
		}
		if (messagetype.equals("image")) {
			reponse_text = "收到图片消息";
		}
		if (messagetype.equals("faceimg")) {
			reponse_text = "收到表情消息";
		}
		if (messagetype.equals("voice")) {
			reponse_text = "收到语音消息";
		}
		if (messagetype.equals("news")) {
			reponse_text = "收到图文消息";
		}

		notice_base(ctx, TYPE_NEW_MESSAGE, reponse_text);

	}

	public static void notice(Context ctx, int type) {
		// Passes null text, so it fits event types whose case supplies its own text.
		notice_base(ctx, type, null);
	}

	/**
	 * 弹出通知
	 */
	public static void noti_without_intent(Context ctx, String text, boolean isDolw) {
		UserCenter uc = UserCenter.getInstance(ctx);
		if (null == uc || !uc.isLogin()) {
			return;
		}
		User user = uc.getUser();
		if (user == null) {
			return;
		}
		// A push setting of 0 turns off every event notification, including its vibration and
		// sound.
		if (user.getSet_msg_push() == 0) {
			return;
		}
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.app_icon_small, text, System.currentTimeMillis());
		// The vibration pattern alternates off and on in milliseconds: start at once, vibrate 100,
		// pause 200, vibrate 300.
		if (user.getSet_msg_zd() == 1) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.vibrate = new long[] { 0, 100, 200, 300 };
		}
		// This is a plain assignment, so the notification carries only auto-cancel and a tap
		// removes it.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		if (isDolw)
			switch (user.getSet_msg_sy_type()) {
			case Constant.Sound.TYPE_BZ:
				n.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.type_1);
				break;
			case Constant.Sound.TYPE_HX:
				n.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.type_2);
				break;
			case Constant.Sound.TYPE_BMH:
				n.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.type_3);
				break;
			}
		Intent intent = new Intent(ctx, WeimobMainGroupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares one
		// PendingIntent. Tapping any of them opens the main group activity and clears the
		// activities above it.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(ctx, ctx.getResources().getString(R.string.weimobxiaoxi), text, pi);
		// Incremented before posting so that each notification gets a new id.
		NOTIFICATION_NOTALWAYS_ID++;
		nm.notify(NOTIFICATION_NOTALWAYS_ID, n);

	}
	/**
	 * 清空通知状态栏所有通知图标
	 */
	public static void cancelNotificationAll(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll also clears the ongoing notification posted under the fixed id, so
		// showAlwayNotification must be called again to bring it back.
		NOTIFICATION_NOTALWAYS_ID = NOTIFICATION_DEFAULT_ID;
		nm.cancel(NOTIFICATION_NOTALWAYS_ID);
		nm.cancelAll();
	}
	/**
	 * Same steps as the three-argument overload, except the sound is the raw resource id given in
	 * path. It is used whenever isDolw is true, instead of the user's tone type.
	 */
	public static void noti_without_intent(Context ctx, String text, boolean isDolw, int path) {
		UserCenter uc = UserCenter.getInstance(ctx);
		if (null == uc || !uc.isLogin()) {
			return;
		}
		User user = uc.getUser();
		if (user == null) {
			return;
		}
		if (user.getSet_msg_push() == 0) {
			return;
		}
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.app_icon_small, text, System.currentTimeMillis());
		if (user.getSet_msg_zd() == 1) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.vibrate = new long[] { 0, 100, 200, 300 };
		}
		n.flags = Notification.FLAG_AUTO_CANCEL;
		if (isDolw)
			n.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + path);
		Intent intent = new Intent(ctx, WeimobMainGroupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(ctx, ctx.getResources().getString(R.string.weimobxiaoxi), text, pi);
		NOTIFICATION_NOTALWAYS_ID++;
		nm.notify(NOTIFICATION_NOTALWAYS_ID, n);

	}

	/**
	 * 通知状态栏 用户图标
	 */
	public static void showAlwayNotification(Context ctx) {
		NotificationManager notificationManager;
		Notification notification;
		Intent intent;
		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.app_icon_small, ctx.getResources().getString(R.string.weimob),
				System.currentTimeMillis());
		// The ongoing flag keeps this notification from being swiped away. Posting again under the
		// same fixed id replaces it rather than adding another.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		intent = new Intent(ctx, WeimobMainGroupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, ctx.getResources().getString(R.string.weimob), ctx.getResources()
				.getString(R.string.weimob_notification_info), contentIntent);
		notificationManager.notify(NOTIFICATION_ALWAYS_ID, notification);
	}

	/**
	 * Removes only the ongoing notification; event notifications stay.
	 */
	public static void cancelAlwayNotification(Context ctx) {
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ALWAYS_ID);
	}

	/**
	 * Delegates to cancelNotificationAll, so it also resets the id counter.
	 */
	public static void cancelALLNotification(Context ctx) {
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		cancelNotificationAll(ctx);
	}
}
