package com.hs.weimob.pulllib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;

/**
 * A list that reloads when pulled down from its top. The list itself is getRefreshableView(); it
 * holds one header row of its own (position 0), the refresh header, which is folded away unless
 * the list is pulled or refreshing. Pulling it out fully and letting go, or setRefreshing(), shows
 * the header as refreshing and calls OnRefreshListener.onRefresh(); onRefreshComplete() folds it
 * away. OnLastItemVisibleListener is told when a scroll stops with the last row in sight.
 */
public abstract class PullToRefreshBase<T extends ListView> extends FrameLayout implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;

	protected T refreshableView;
	private View header;
	private TextView headerText;
	private View headerProgress;
	private ImageView headerImage;
	private int headerHeight;
	private int headerPaddingTop;
	private int state = PULL_TO_REFRESH;
	private float startY = -1;
	private boolean lastItemVisible;
	private OnRefreshListener onRefreshListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView = createRefreshableView(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, refreshableView, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		headerPaddingTop = header.getPaddingTop();
		refreshableView.addHeaderView(header, null, false);
		refreshableView.setOnScrollListener(this);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setState(PULL_TO_REFRESH);
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener onLastItemVisibleListener) {
		this.onLastItemVisibleListener = onLastItemVisibleListener;
	}

	/** Shows the list's empty view in place of the list while its adapter is empty. */
	public void setEmptyView(View emptyView) {
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshableView.setEmptyView(emptyView);
	}

	/** Shows the header as refreshing and starts the refresh (once the view is laid out). */
	public void setRefreshing() {
		setState(REFRESHING);
		post(new Runnable() {
			@Override
			public void run() {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
		});
	}

	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH);
	}

	private void setState(int state) {
		this.state = state;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		headerImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		headerText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		if (state != RELEASE_TO_REFRESH) {
			setHeaderHeight(state == REFRESHING ? headerHeight : 0);
		}
	}

	/** A list measures a header of height 0 at full size, so the header is folded by its top padding. */
	private void setHeaderHeight(int height) {
		header.setPadding(0, height - headerHeight + headerPaddingTop, 0, header.getPaddingBottom());
	}

	private boolean isAtTop() {
		return refreshableView.getFirstVisiblePosition() == 0
				&& (refreshableView.getChildCount() == 0 || refreshableView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (startY < 0 && isAtTop()) {
				startY = event.getY();
			}
			if (startY >= 0) {
				int pulled = Math.max(0, (int) (event.getY() - startY) / 2);
				int newState = pulled > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (newState != state) {
					setState(newState);
				}
				setHeaderHeight(pulled);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE_TO_REFRESH) {
				setRefreshing();
			} else if (state == PULL_TO_REFRESH) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
			onLastItemVisibleListener.onLastItemVisible();
		}
	}
}
