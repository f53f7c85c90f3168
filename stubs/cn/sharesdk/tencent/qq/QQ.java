package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's QQ platform (see Platform: a share is only recorded).
 */
public class QQ extends Platform {
	public QQ(Context context) {
		super(context);
	}
}
