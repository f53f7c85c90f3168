package cn.sharesdk.system.email;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's e-mail platform (see Platform: a share is only recorded).
 */
public class Email extends Platform {
	public Email(Context context) {
		super(context);
	}
}
