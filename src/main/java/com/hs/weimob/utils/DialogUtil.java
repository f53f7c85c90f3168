package com.hs.weimob.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hs.weimob.R;

/**
 * Dialogs of the app.
 */
public class DialogUtil {

	/** A square "working" dialog: a spinner over the message. The caller shows and dismisses it. */
	public static Dialog getProgressDialog(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_square_layout, null);
		((TextView) view.findViewById(R.id.dialog_square_message)).setText(message);
		Dialog dialog = new Dialog(context, R.style.dialog_tran);
		dialog.setContentView(view);
		return dialog;
	}
}
