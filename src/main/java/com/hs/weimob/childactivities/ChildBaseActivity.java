/*
 * Base for child screens of the main interface: iStartActivity ignores a null intent and otherwise
 * starts it with the slide enter and exit animations.
 */
package com.hs.weimob.childactivities;

import android.content.Intent;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;

/**
 * 主界面下的子Activity父类，实现页面间跳转动画
 */
public class ChildBaseActivity extends WeimobBaseActivity { 

	public static final int REQUEST_CODE = 206;



	@Override
	public void iStartActivity(Intent intent) {
		if (intent == null) {
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_start_slide_enter,
				R.anim.anim_start_slide_exit);
	}



}
