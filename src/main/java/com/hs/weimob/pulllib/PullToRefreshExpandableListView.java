/*
 * Gives PullToRefreshBase an ExpandableListView as its list, so the pull-down header, refresh
 * callbacks and last-row notice work the same over groups and children.
 */
package com.hs.weimob.pulllib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * A pull-to-refresh ExpandableListView (see PullToRefreshBase).
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context) {
		return new ExpandableListView(context);
	}
}
