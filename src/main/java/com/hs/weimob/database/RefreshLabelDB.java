package com.hs.weimob.database;

import android.content.Context;

/**
 * Opened by the message fragment; it keeps nothing in it.
 */
public class RefreshLabelDB extends WeimobDatabaseHelper {

	public RefreshLabelDB(Context context) {
	}
}
