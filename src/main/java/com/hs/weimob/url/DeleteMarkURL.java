package com.hs.weimob.url;

import android.content.Context;

/**
 * Removes the agent's mark of a customer.
 */
public class DeleteMarkURL {

	public static String generate(Context context, String aid, String openid, String id) {
		return BaseURL.get("DeleteMark", "aid", aid, "openid", openid, "id", id);
	}
}
