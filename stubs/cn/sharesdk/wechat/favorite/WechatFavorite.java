package cn.sharesdk.wechat.favorite;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's WeChat favourites platform (see Platform: a share is only recorded).
 */
public class WechatFavorite extends Platform {
	public WechatFavorite(Context context) {
		super(context);
	}
}
