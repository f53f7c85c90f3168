package com.hs.weimob.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hs.weimob.R;

/**
 * The notice that the account has logged in elsewhere: log in again (onClickYes) or leave to
 * the login screen (onClickNo). It can't be closed any other way.
 */
public class LogOffUtil {

	public interface LogOffCallback {
		void onClickYes();

		void onClickNo();
	}

	public static void show(Context context, final LogOffCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.xiaxiantishi)
				.setMessage(R.string.zhanghaoyididengl)
				.setCancelable(false)
				.setPositiveButton(R.string.chongxindenglu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onClickYes();
					}
				})
				.setNegativeButton(R.string.tuichu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onClickNo();
					}
				})
				.show();
	}
}
