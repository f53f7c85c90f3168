package com.hs.weimob.v2.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.v2.V2BaseActivity;

/**
 * v2主界面：消息、联系人、设置三个Tab
 */
public class V2MainTabActivity extends V2BaseActivity {
	private static final int[] LABELS = { R.string.v2_tab_message, R.string.v2_tab_contacts, R.string.v2_tab_setting };
	private static final int[] ICONS = { R.drawable.v2_tab_message, R.drawable.v2_tab_contacts, R.drawable.v2_tab_setting };
	private static final int[] PAGES = { R.layout.v2_maintab_message_layout, R.layout.v2_maintab_contacts_layout, R.layout.v2_maintab_setting_layout };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_maintab_activity_layout);
		final LayoutInflater inflater = LayoutInflater.from(this);
		final FrameLayout content = (FrameLayout) findViewById(R.id.v2_main_tabcontent);
		TabHost tabHost = (TabHost) findViewById(R.id.v2_main_tabhost);
		tabHost.setup();
		TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				content.removeAllViews();
				inflater.inflate(PAGES[Integer.parseInt(tabId)], content, true);
			}
		};
		TabHost.TabContentFactory empty = new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(V2MainTabActivity.this);
			}
		};
		for (int i = 0; i < LABELS.length; i++) {
			View indicator = inflater.inflate(R.layout.v2_maintab_object_layout, null);
			((ImageView) indicator.findViewById(R.id.v2_maintab_object_icon)).setImageResource(ICONS[i]);
			((TextView) indicator.findViewById(R.id.v2_maintab_object_label)).setText(LABELS[i]);
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator).setContent(empty));
		}
		tabHost.setOnTabChangedListener(onTabChangeListener);
		onTabChangeListener.onTabChanged(tabHost.getCurrentTabTag());
	}
}
