package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the social share SDK's entry point (the real SDK talks to the share platforms,
 * which can't be had here). It only remembers whether it was started.
 */
public class ShareSDK {
	private static boolean started;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void initSDK(Context context, String appKey) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}

	public static boolean isStarted() {
		return started;
	}
}
