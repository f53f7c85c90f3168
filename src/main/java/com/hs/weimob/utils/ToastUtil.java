/*
 * Both public methods pass their duration to show. show inflates the rectangle layout with the
 * message, puts it into a new Toast centred with no offset, and shows it at once. Each call builds
 * a separate toast.
 */
package com.hs.weimob.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.weimob.R;

/**
 * Short and long toasts in the app's own rectangle, in the middle of the screen.
 */
public class ToastUtil {

	public static void showShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String msg, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout_rectangle, null);
		((TextView) view.findViewById(R.id.toast_layout_rectangle_message)).setText(msg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(duration);
		// CENTER with zero offsets overrides the toast's default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
