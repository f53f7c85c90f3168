package com.hs.weimob.utils;

import android.util.Log;

/**
 * Debug log of the app, written to android.util.Log.
 */
public class LogUtil {

	private static final String TAG = "weimob";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
