package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's WeChat friends platform (see Platform: a share is only recorded).
 */
public class Wechat extends Platform {
	public Wechat(Context context) {
		super(context);
	}
}
