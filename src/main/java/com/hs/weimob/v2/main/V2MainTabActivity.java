/*
 * Builds the bottom tab bar in code from three parallel arrays. For each index it inflates an
 * indicator with that icon and label, gives it an equal share of the width and wires its click to
 * select. select replaces the content frame with a fresh inflation of the matching page and marks
 * only that indicator as selected. onCreate ends with select(0), so the first tab shows on start.
 */
package com.hs.weimob.v2.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.v2.V2BaseActivity;

/**
 * v2主界面：消息、联系人、设置三个Tab（底部Tab栏，点击切换上方页面）
 */
public class V2MainTabActivity extends V2BaseActivity {
	/**
	 * LABELS, ICONS and PAGES are indexed together and must keep the same length and order. The
	 * loop in onCreate counts on LABELS.length.
	 */
	private static final int[] LABELS = { R.string.v2_tab_message, R.string.v2_tab_contacts, R.string.v2_tab_setting };
	private static final int[] ICONS = { R.drawable.v2_tab_message, R.drawable.v2_tab_contacts, R.drawable.v2_tab_setting };
	private static final int[] PAGES = { R.layout.v2_maintab_message_layout, R.layout.v2_maintab_contacts_layout, R.layout.v2_maintab_setting_layout };

	private LinearLayout tabs;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_maintab_activity_layout);
		content = (FrameLayout) findViewById(R.id.v2_main_tabcontent);
		tabs = (LinearLayout) findViewById(R.id.v2_main_tabhost);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < LABELS.length; i++) {
			View indicator = inflater.inflate(R.layout.v2_maintab_object_layout, tabs, false);
			((ImageView) indicator.findViewById(R.id.v2_maintab_object_icon)).setImageResource(ICONS[i]);
			((TextView) indicator.findViewById(R.id.v2_maintab_object_label)).setText(LABELS[i]);
			// The index is copied into a final local so that each listener keeps its own tab
			// number, not the loop variable.
			final int index = i;
			indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			// Width 0 with weight 1 splits the bar evenly among the indicators.
			tabs.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		select(0);
	}

	/** 显示第index个Tab的页面 */
	private void select(int index) {
		// The old page's views are dropped and the page is inflated again, so nothing typed or
		// scrolled on a tab survives a switch.
		content.removeAllViews();
		getLayoutInflater().inflate(PAGES[index], content, true);
		// This compares the child index with the tab index, which assumes the indicators added in
		// onCreate are the bar's only children, in array order.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == index);
		}
	}
}
