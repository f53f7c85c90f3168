package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's QZone platform (see Platform: a share is only recorded).
 */
public class QZone extends Platform {
	public QZone(Context context) {
		super(context);
	}
}
