package com.hs.weimob.utils;

import android.content.Context;

import com.hs.weimob.database.CyyDB;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.database.WeimobMsgDB;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The clean-up rows of the assistant screens.
 */
public class CleanUtil {

	/** Empties the image cache, in memory and on disk. */
	public static void cleanCache(Context context) {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/** Empties the recent contacts. */
	public static void cleanRecentHistory(Context context) {
		new RecentDB(context).clean_table();
	}

	/** Empties the quick phrases kept on the phone. */
	public static void cleanLocalCyy(Context context) {
		new CyyDB(context).clearAll();
	}

	public static void cleanWeimobMessage(Context context) {
		new WeimobMsgDB(context).clean_table();
	}

	public static void cleanOrderMessage(Context context) {
		new OrderMsgDB(context).clean_table();
	}

	public static void cleanMemberMessage(Context context) {
		new MemberMsgDB(context).clean_table();
	}
}
