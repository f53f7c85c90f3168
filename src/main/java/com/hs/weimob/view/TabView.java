/*
 * Wires the three tab texts of the inflated layout to one click handler. onClick maps the tapped
 * view to a 1-based index, then select stores it and swaps each tab's icon and text colour. Only
 * after that is the listener told which tab was hit. The constructor selects tab 1 before any
 * listener can be set, so that first selection is never reported. setTab1Count drives only the
 * badge and does not touch the selection.
 */
package com.hs.weimob.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;

/**
 * The bottom tab bar of the main screen: messages, contacts, settings. A tap selects the tab and
 * reports it; position() is the selected tab (1..3); setTab1Count shows the unread badge of tab 1
 * (hidden at 0).
 */
public class TabView extends LinearLayout implements View.OnClickListener {

	public interface OnTabChangeListener {
		void tab1();

		void tab2();

		void tab3();
	}

	/**
	 * Index i holds the normal icon of tab i+1. ICONS_SELECTED must keep the same order.
	 */
	private static final int[] ICONS = { R.drawable.main_icon_tab1, R.drawable.main_icon_tab2, R.drawable.main_icon_tab3 };
	private static final int[] ICONS_SELECTED = { R.drawable.main_icon_tab1_selected,
			R.drawable.main_icon_tab2_selected, R.drawable.main_icon_tab3_selected };

	private TextView[] tabs = new TextView[3];
	private TextView countText;
	/**
	 * This is 1-based, as position() returns it. select converts it with position - 1 to index the
	 * arrays.
	 */
	private int position = 1;
	private OnTabChangeListener onTabChangeListener;

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tabview_layout, this);
		tabs[0] = (TextView) findViewById(R.id.tab_text_1);
		tabs[1] = (TextView) findViewById(R.id.tab_text_2);
		tabs[2] = (TextView) findViewById(R.id.tab_text_3);
		countText = (TextView) findViewById(R.id.tab_count_text);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		select(1);
	}

	public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
		this.onTabChangeListener = onTabChangeListener;
	}

	public int position() {
		return position;
	}

	public void setTab1Count(int count) {
		// Counts above 99 show as "99+"; for example, 150 shows "99+" and 7 shows "7". At zero or
		// below the badge is hidden, though its text is still set.
		countText.setText(count > 99 ? "99+" : String.valueOf(count));
		countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void select(int position) {
		this.position = position;
		for (int i = 0; i < 3; i++) {
			boolean selected = i == position - 1;
			// Only the top drawable is set, so the icon sits above the label and the other sides
			// stay empty.
			tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, selected ? ICONS_SELECTED[i] : ICONS[i], 0, 0);
			tabs[i].setTextColor(getResources().getColor(selected ? R.color.tab_selected : R.color.tab_normal));
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than the first two tabs counts as tab 3.
		int index = v == tabs[0] ? 1 : v == tabs[1] ? 2 : 3;
		// A tap on the tab that is already selected still reaches the listener.
		select(index);
		if (onTabChangeListener == null) {
			return;
		}
		if (index == 1) {
			onTabChangeListener.tab1();
		} else if (index == 2) {
			onTabChangeListener.tab2();
		} else {
			onTabChangeListener.tab3();
		}
	}
}
