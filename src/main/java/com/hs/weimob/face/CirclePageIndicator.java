/*
 * Sizes itself from the pager's page count, three radii per dot, and draws the dots centred in
 * whatever width it is given. The current page is read from the pager when it is attached and then
 * tracked through onPageSelected, which also triggers a redraw.
 */
package com.hs.weimob.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.hs.weimob.R;

/**
 * A row of dots under a ViewPager, one a page, the current page filled. It listens to the pager
 * and hands the page events on to its own OnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setColor(getResources().getColor(R.color.default_circle_indicator_page_color));
		fillPaint.setColor(getResources().getColor(R.color.default_circle_indicator_fill_color));
		radius = getResources().getDimension(R.dimen.default_circle_indicator_radius);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// This takes over the pager's page-change listener slot, so other code that wants page
		// events must register through setOnPageChangeListener here instead of on the pager.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// requestLayout re-measures with the pager's page count and invalidate redraws; if the
		// pager has no adapter yet, the count reads as 0 and the width is padding only.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		// Each dot takes three radii: for 5 pages at radius 4 px the content width is 60 px before
		// padding; the height is one diameter plus padding plus 1 px.
		int width = (int) (count * radius * 3 + getPaddingLeft() + getPaddingRight());
		int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float step = radius * 3;
		// Centres the row: with width 100, 5 dots and step 12, left is (100-60)/2+6 = 26, giving
		// centres 26, 38, 50, 62 and 74.
		float left = (getWidth() - count * step) / 2 + step / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
