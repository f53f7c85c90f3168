/*
 * Shows the always-on background notification when Home is pressed and clears it each time the
 * activity comes back to the foreground. The HomeKeyHandler is built in onCreate, watches from
 * onResume and stops in onPause, so its callbacks are tied to the activity's time in front.
 */
package com.hs.weimob;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hs.weimob.handler.HomeKeyHandler;
import com.hs.weimob.utils.NotificationUtil;

/**
 * Fragment界面的Activity父类：与WeimobBaseActivity一样，按Home键时显示后台运行通知，回到前台时取消。
 * socket消息由子类自己注册；FragmentActivity把Fragment发起的startActivityForResult的结果交回该Fragment。
 */
public class WeimobFragmentBaseActivity extends FragmentActivity {
	/**
	 * Created in onCreate, so onResume and onPause can start and stop it.
	 */
	private HomeKeyHandler homeKeyHandler;

	private HomeKeyHandler.OnHomePressedListener onHomePressedListener = new HomeKeyHandler.OnHomePressedListener() {

		@Override
		public void onHomePressed() {
			NotificationUtil.showAlwayNotification(WeimobFragmentBaseActivity.this);
		}

		// A long press is ignored; only a short press raises the notification.
		@Override
		public void onHomeLongPressed() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		homeKeyHandler = new HomeKeyHandler(this);
		homeKeyHandler.setOnHomePressedListener(onHomePressedListener);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		homeKeyHandler.startWatch();
		// 取消后台运行提示
		NotificationUtil.cancelAlwayNotification(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		homeKeyHandler.stopWatch();
		super.onPause();
	}
}
