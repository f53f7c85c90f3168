package com.hs.weimob.url;

import android.content.Context;

/**
 * Marks the customer's mark as resolved.
 */
public class CompleteMarkURL {

	public static String generate(Context context, int aid, String openid, int id) {
		return BaseURL.get("CompleteMark", "aid", aid, "openid", openid, "id", id);
	}
}
