package com.hs.weimob.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.hs.weimob.R;

/**
 * A list row that slides left to show its buttons behind the right edge: mode 1 shows the flag
 * button only (the flag lists), mode 2 the flag and delete buttons (the message lists). The list
 * (PullToRefreshSlideListView) hands it the touches of its row through onRequireTouchEvent. A
 * slide that ends past half of the buttons opens the row, else it closes; either end is reported
 * to the OnSlideListener with the new status. shrink() closes the row without a report.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private LinearLayout viewContent;
	private Scroller scroller;
	private OnSlideListener onSlideListener;
	private int holderWidth;
	private int touchSlop;
	private int slideStatus = SLIDE_STATUS_OFF;
	private float downX, downY, lastX;
	private boolean sliding;

	public SlideView(Context context, int mode) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		viewContent = (LinearLayout) findViewById(R.id.view_content);
		View holder = findViewById(R.id.holder);
		if (mode == 1) {
			findViewById(R.id.delete).setVisibility(View.GONE);
		}
		holderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70 * mode,
				getResources().getDisplayMetrics()));
		holder.getLayoutParams().width = holderWidth;
	}

	public void setContentView(View view) {
		viewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public int getSlideStatus() {
		return slideStatus;
	}

	public void shrink() {
		slideStatus = SLIDE_STATUS_OFF;
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * Takes one touch of this row. Returns true while the touch is a sideways slide, so the list
	 * leaves it alone.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = event.getY();
			sliding = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > 2 * Math.abs(event.getY() - downY)) {
				sliding = true;
				slideStatus = SLIDE_STATUS_START_SCROLL;
				if (onSlideListener != null) {
					onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
				}
			}
			if (sliding) {
				int scrollX = getScrollX() + (int) (lastX - x);
				scrollTo(Math.max(0, Math.min(holderWidth, scrollX)), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (sliding) {
				sliding = false;
				boolean open = getScrollX() > holderWidth / 2;
				smoothScrollTo(open ? holderWidth : 0);
				slideStatus = open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
				if (onSlideListener != null) {
					onSlideListener.onSlide(this, slideStatus);
				}
				return true;
			}
			break;
		}
		return sliding;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
