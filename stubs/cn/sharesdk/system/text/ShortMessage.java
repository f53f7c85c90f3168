package cn.sharesdk.system.text;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's text message platform (see Platform: a share is only recorded).
 */
public class ShortMessage extends Platform {
	public ShortMessage(Context context) {
		super(context);
	}
}
