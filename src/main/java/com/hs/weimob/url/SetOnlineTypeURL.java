package com.hs.weimob.url;

import android.content.Context;

/**
 * Sets the agent online (1) or away (2).
 */
public class SetOnlineTypeURL {

	public static String generate(Context context, int aid, int id, int type) {
		return BaseURL.get("SetOnlineType", "aid", aid, "id", id, "type", type);
	}
}
