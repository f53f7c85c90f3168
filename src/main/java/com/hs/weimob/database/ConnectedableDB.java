package com.hs.weimob.database;

import android.content.Context;

/**
 * Opened by the contact screens; they keep nothing in it.
 */
public class ConnectedableDB extends WeimobDatabaseHelper {

	public ConnectedableDB(Context context) {
	}
}
