package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's WeChat moments platform (see Platform: a share is only recorded).
 */
public class WechatMoments extends Platform {
	public WechatMoments(Context context) {
		super(context);
	}
}
