package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's Sina Weibo platform (see Platform: a share is only recorded).
 */
public class SinaWeibo extends Platform {
	public SinaWeibo(Context context) {
		super(context);
	}
}
