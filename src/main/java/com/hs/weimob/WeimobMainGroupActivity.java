/*
 * Hosts five child screens in one container. The bottom TabView chooses tab 1, 2 or 3, and the top
 * LabelView chooses the left or right screen inside tabs 1 and 2. show() swaps the chosen child's
 * window into the container. Two booleans remember each tab's last side, so going back to a tab
 * restores it. The back key is caught during dispatch and asks for confirmation before the socket
 * is stopped and the group closes.
 */
package com.hs.weimob;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hs.weimob.childactivities.ChildContactActivity;
import com.hs.weimob.childactivities.ChildFlagActivity;
import com.hs.weimob.childactivities.ChildGroupActivity;
import com.hs.weimob.childactivities.ChildMessageActivity;
import com.hs.weimob.childactivities.ChildSettingActivity;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.utils.NotificationUtil;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;
import com.hs.weimob.view.LabelView;
import com.hs.weimob.view.TabView;

/**
 * 主界面：底部Tab与顶部左右标签切换子Activity（消息|标记、分组|联系人、设置）
 */
public class WeimobMainGroupActivity extends ActivityGroup {
	private TabView tabView;
	private LabelView labelView;
	private LinearLayout container;

	/**
	 * One flag per two-sided tab; tab 3 has a single screen, so it needs no flag.
	 */
	private boolean isTab1Left = true;
	private boolean isTab2Left = true;

	private ConfirmDialog confirmDialog = null;

	/**
	 * second() cancels every notification, stops the shared socket and finishes the group. frist()
	 * and dismiss() do nothing here.
	 */
	private ConfirmCallback confirmCallback = new ConfirmCallback() {
		@Override
		public void second() {
			NotificationUtil.cancelALLNotification(WeimobMainGroupActivity.this);
			SocketCenter.getInstance(WeimobMainGroupActivity.this).stopSocket();
			finish();
		}

		@Override
		public void frist() {}

		@Override
		public void dismiss() {}
	};

	/**
	 * 层切换回调
	 */
	private LabelView.OnLabelChangeListener onLabelChangeListener = new LabelView.OnLabelChangeListener() {
		@Override
		public void right() {
			// Separate ifs rather than else-if; position 3 matches neither, so a label swipe on
			// the settings tab changes nothing.
			if(tabView.position() == 1){
				isTab1Left = false;
				labelView.setPosition(2);
				show(ChildFlagActivity.class);
			}
			if(tabView.position() == 2){
				isTab2Left = false;
				labelView.setPosition(4);
				show(ChildContactActivity.class);
			}
		}

		@Override
		public void left() {
			if(tabView.position() == 1){
				isTab1Left = true;
				labelView.setPosition(1);
				show(ChildMessageActivity.class);
			}
			if(tabView.position() == 2){
				isTab2Left = true;
				labelView.setPosition(3);
				show(ChildGroupActivity.class);
			}
		}
	};

	/**
	 * Tab切换回调
	 */
	private TabView.OnTabChangeListener onTabChangeListener = new TabView.OnTabChangeListener() {
		@Override
		public void tab3() {
			// Label positions map 1 to messages, 2 to flags, 3 to groups, 4 to contacts and 5 to
			// settings. For example, tab2 with isTab2Left false sets 4 and shows
			// ChildContactActivity.
			labelView.setPosition(5);
			show(ChildSettingActivity.class);
		}

		@Override
		public void tab2() {
			labelView.setPosition(isTab2Left ? 3 : 4);
			show(isTab2Left ? ChildGroupActivity.class : ChildContactActivity.class);
		}

		@Override
		public void tab1() {
			labelView.setPosition(isTab1Left ? 1 : 2);
			show(isTab1Left ? ChildMessageActivity.class : ChildFlagActivity.class);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_maingroup_layout);

		container = (LinearLayout) findViewById(R.id.maingroup_container);
		tabView = (TabView) findViewById(R.id.maingroup_tablayout);
		tabView.setOnTabChangeListener(onTabChangeListener);
		labelView = (LabelView) findViewById(R.id.maingroup_toplayout);
		labelView.setOnLabelChangeListener(onLabelChangeListener);
		// Position 1 with messages matches both flags starting true and the show call at the end
		// of onCreate.
		labelView.setPosition(1);

		// Built once and reused for every back press; the three texts are the exit prompt, the
		// confirm label and the cancel label.
		confirmDialog = new ConfirmDialog(this, 1, confirmCallback);
		confirmDialog.setText(getResources().getString(R.string.alert_exit_msg), getResources().getString(R.string.alert_exit_ok), getResources().getString(R.string.quxiao));

		show(ChildMessageActivity.class);
	}

	/**
	 * 显示子Activity的窗口（已启动过的子Activity被恢复而不是重建）
	 */
	private void show(Class<?> cls) {
		// The class name is the id given to the local activity manager, so each child class keeps
		// a single instance across tab switches.
		View view = getLocalActivityManager().startActivity(cls.getName(), new Intent(this, cls)).getDecorView();
		// Only one child window is attached at a time. Clearing first stops the old window from
		// staying under the new one.
		container.removeAllViews();
		container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 返回键在分发给子Activity之前拦截：弹出退出确认
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up, so children never receive it. The dialog opens
		// only on down, so one press shows it once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				confirmDialog.show();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
