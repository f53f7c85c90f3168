package com.hs.weimob.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The network-change receiver: each INotificationHandler in list is told onNetworkChange(-1) when
 * the network goes, or the type of the network that is connected (ConnectivityManager.TYPE_WIFI,
 * TYPE_MOBILE, ...). The manifest declares it; from Android 7 on only a receiver registered at run
 * time gets the change, so the app also registers one with watch().
 */
public class INotificationReceiver extends BroadcastReceiver {

	public interface INotificationHandler {
		void onNetworkChange(int status);
	}

	public static final int STATUS_NONE = -1;

	public static List<INotificationHandler> list = new ArrayList<INotificationHandler>();

	/** Registers a receiver for the network changes where the manifest one is not called. */
	public static void watch(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			context.registerReceiver(new INotificationReceiver(),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int status = info != null && info.isConnected() ? info.getType() : STATUS_NONE;
		for (INotificationHandler handler : new ArrayList<INotificationHandler>(list)) {
			handler.onNetworkChange(status);
		}
	}
}
