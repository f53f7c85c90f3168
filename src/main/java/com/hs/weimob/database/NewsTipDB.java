package com.hs.weimob.database;

import android.content.Context;

/**
 * The conversations whose new messages are not notified, per account.
 */
public class NewsTipDB extends OpenidListDB {

	public NewsTipDB(Context context) {
		super(context, "newstip");
	}
}
