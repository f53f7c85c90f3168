package com.hs.weimob.pulllib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hs.weimob.view.SlideView;

/**
 * A pull-to-refresh list of SlideView rows (see PullToRefreshBase). Its list hands each touch to
 * the SlideView row it started on; while that row slides sideways the list neither scrolls nor
 * takes the touch as a tap.
 */
public class PullToRefreshSlideListView extends PullToRefreshBase<ListView> {

	public PullToRefreshSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new SlideListView(context);
	}

	static class SlideListView extends ListView {

		private SlideView focusedItemView;
		private boolean sliding;

		SlideListView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sliding = false;
				int position = pointToPosition((int) event.getX(), (int) event.getY());
				View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				focusedItemView = child instanceof SlideView ? (SlideView) child : null;
			}
			if (focusedItemView != null && focusedItemView.onRequireTouchEvent(event)) {
				if (!sliding) {
					sliding = true;
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			return sliding || super.onTouchEvent(event);
		}
	}
}
