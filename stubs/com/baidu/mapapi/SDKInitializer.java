package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's initializer (the real SDK is a native map renderer that can't be had here).
 * It only remembers the application context, so that the app's start path runs.
 */
public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static boolean isInitialized() {
		return context != null;
	}
}
