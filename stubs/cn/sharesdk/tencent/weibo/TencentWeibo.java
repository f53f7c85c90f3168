package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's Tencent Weibo platform (see Platform: a share is only recorded).
 */
public class TencentWeibo extends Platform {
	public TencentWeibo(Context context) {
		super(context);
	}
}
