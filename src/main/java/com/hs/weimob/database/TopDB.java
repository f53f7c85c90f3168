package com.hs.weimob.database;

import android.content.Context;

/**
 * The conversations pinned to the top of the message list, per account.
 */
public class TopDB extends OpenidListDB {

	public TopDB(Context context) {
		super(context, "top");
	}
}
