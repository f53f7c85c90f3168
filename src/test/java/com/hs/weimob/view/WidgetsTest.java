/*
 * Tests the app's custom views inside a plain Robolectric activity: the sliding list row, the
 * pull-to-refresh list, the face grids, the confirm dialog and the network-change receiver.
 * Touches are simulated by dispatching MotionEvents directly to the pull view, and the main looper
 * is idled after steps whose effects are posted. Callbacks append strings to the shared calls
 * list, so one assertion on its text checks both which callbacks fired and in what order.
 */
package com.hs.weimob.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.face.Tab1FaceAdapter;
import com.hs.weimob.face.Tab2FaceAdapter;
import com.hs.weimob.face.Tab3FaceAdapter;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshListView;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.utils.FaceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own activity and
	 * its own empty calls list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<String>();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds one event at the current uptime with meta state 0, dispatches it, and recycles it,
	 * since MotionEvent.obtain takes events from a shared pool.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Idling after setContentView lets layout run, so child positions are valid before any touch.
	 */
	private void show(View v) {
		activity.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		idle();
	}

	@Test
	public void slideRowOpensOnASidewaysDragReportsAndShrinks() {
		PullToRefreshSlideListView pull = new PullToRefreshSlideListView(activity, null);
		final SlideView.OnSlideListener listener = new SlideView.OnSlideListener() {
			@Override
			public void onSlide(View view, int status) {
				calls.add("slide" + status);
			}
		};
		pull.getRefreshableView().setAdapter(new BaseAdapter() {
			public int getCount() { return 3; }
			public Object getItem(int p) { return p; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View cv, ViewGroup parent) {
				SlideView row = new SlideView(activity, 2);
				TextView t = new TextView(activity);
				t.setHeight(100);
				row.setContentView(t);
				row.setOnSlideListener(listener);
				return row;
			}
		});
		pull.getRefreshableView().setOnItemClickListener((parent, view, position, id) -> calls.add("click" + position));
		show(pull);
		// Child 1 is the first data row because child 0 is the list's own header. The touch height
		// y is the middle of the 100 px row.
		SlideView row = (SlideView) pull.getRefreshableView().getChildAt(1);
		float y = row.getTop() + 50;

		// A leftward drag of 240 px, from 300 to 60, in growing steps. The listener reports status
		// 1 during the drag and 2 after release, and the row is left open.
		touch(pull, MotionEvent.ACTION_DOWN, 300, y);
		touch(pull, MotionEvent.ACTION_MOVE, 280, y);
		touch(pull, MotionEvent.ACTION_MOVE, 150, y);
		touch(pull, MotionEvent.ACTION_MOVE, 60, y);
		touch(pull, MotionEvent.ACTION_UP, 60, y);
		idle();
		assertEquals("[slide1, slide2]", calls.toString());
		assertEquals(SlideView.SLIDE_STATUS_ON, row.getSlideStatus());

		// dragged back less than half the buttons: it closes again and says so
		touch(pull, MotionEvent.ACTION_DOWN, 60, y);
		// Dragging right by 140 px from the open position closes the row, and status 0 is the last
		// call reported.
		touch(pull, MotionEvent.ACTION_MOVE, 80, y);
		touch(pull, MotionEvent.ACTION_MOVE, 200, y);
		touch(pull, MotionEvent.ACTION_UP, 200, y);
		assertEquals(SlideView.SLIDE_STATUS_OFF, row.getSlideStatus());
		assertEquals("slide0", calls.get(calls.size() - 1));

		// a tap is still an item click, at the list position (own header + row)
		calls.clear();
		// A down and up at the same point with no move in between. Idling for a full second lets
		// the delayed click run, and the reported position 1 counts the header.
		touch(pull, MotionEvent.ACTION_DOWN, 100, y);
		touch(pull, MotionEvent.ACTION_UP, 100, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[click1]", calls.toString());

		// shrink on a row scrolled 70 px open returns it to off without any idling.
		SlideView open = new SlideView(activity, 1);
		open.scrollTo(70, 0);
		open.shrink();
		assertEquals(SlideView.SLIDE_STATUS_OFF, open.getSlideStatus());
	}

	@Test
	public void pullListHasOneOwnHeaderAndRefreshesOnPullOrSetRefreshing() {
		PullToRefreshListView pull = new PullToRefreshListView(activity, null);
		ListView list = pull.getRefreshableView();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" });
		list.setAdapter(adapter);
		// The pull list adds exactly one header of its own, so adapter item "a" sits at position
		// 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));
		// the message lists add a search header: their rows start at position 2
		list.addHeaderView(new TextView(activity));
		assertEquals("a", list.getItemAtPosition(2));

		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}
		});
		show(pull);
		// setRefreshing posts its onRefresh call instead of making it inline, so nothing is
		// recorded until the looper idles.
		pull.setRefreshing();
		assertTrue(calls.isEmpty());
		idle();
		assertEquals(1, calls.size());
		// The header view is taken at position 0 from the HeaderViewListAdapter that wraps the
		// list's adapter.
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		// a list measures its headers with no height limit: the folded header must measure 0 that way
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		header.measure(unspecified, unspecified);
		assertTrue(header.getMeasuredHeight() > 0);
		// While refreshing, the header measures taller than 0. onRefreshComplete folds it back to
		// 0.
		pull.onRefreshComplete();
		header.measure(unspecified, unspecified);
		assertEquals(0, header.getMeasuredHeight());

		// a short pull does nothing, a long one refreshes on release
		touch(pull, MotionEvent.ACTION_DOWN, 100, 10);
		// A 10 px pull stays below the refresh point, so the count stays at 1. The 390 px pull in
		// two moves triggers a second refresh on release.
		touch(pull, MotionEvent.ACTION_MOVE, 100, 20);
		touch(pull, MotionEvent.ACTION_UP, 100, 20);
		idle();
		assertEquals(1, calls.size());
		touch(pull, MotionEvent.ACTION_DOWN, 100, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 400);
		touch(pull, MotionEvent.ACTION_UP, 100, 400);
		idle();
		assertEquals(2, calls.size());
	}

	@Test
	public void faceGridsOfferNoCellPastTheLastFace() {
		// Every Tab1 page has 21 cells, 20 faces and then a delete key at index 20 that stays
		// enabled. A face cell is enabled only while page * 20 + i is below the face count; on
		// page 5, for example, only cells 0 to 4 are enabled, because 5 faces remain.
		int small = FaceUtil.getJDList().size();
		for (int page = 0; page < 6; page++) {
			Tab1FaceAdapter a = new Tab1FaceAdapter(activity, page);
			assertEquals(21, a.getCount());
			assertTrue("delete key", a.isEnabled(20));
			for (int i = 0; i < 20; i++) {
				assertEquals(page * 20 + i < small, a.isEnabled(i));
			}
		}
		assertEquals(5, small - 5 * 20);
		int dl = FaceUtil.getDLList().size(), xt = FaceUtil.getXTList().size();
		// Tab2 and Tab3 pages hold 8 faces and shrink to the remainder on the last page. Page 3 of
		// the second list has its size minus 24 cells, and page 12 of the third has fewer than 8.
		assertEquals(8, new Tab2FaceAdapter(activity, 0).getCount());
		assertEquals(dl - 3 * 8, new Tab2FaceAdapter(activity, 3).getCount());
		assertEquals(xt - 12 * 8, new Tab3FaceAdapter(activity, 12).getCount());
		assertTrue(new Tab3FaceAdapter(activity, 12).getCount() < 8);
	}

	@Test
	public void confirmDialogCallsTheTappedButtonsCallback() {
		ConfirmCallback callback = new ConfirmCallback() {
			public void frist() { calls.add("frist"); }
			public void second() { calls.add("second"); }
			public void dismiss() { calls.add("dismiss"); }
		};
		// Type 2 hides the third button. Each click dismisses the dialog and calls its own
		// callback, so the dialog is shown again before each next click.
		ConfirmDialog two = new ConfirmDialog(activity, 2, callback);
		two.setText("a", "b", "c");
		two.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, shown.findViewById(R.id.common_confirm_thrid).getVisibility());
		shown.findViewById(R.id.common_confirm_second).performClick();
		assertFalse(shown.isShowing());
		two.show();
		shown.findViewById(R.id.common_confirm_frist).performClick();
		two.show();
		shown.findViewById(R.id.common_confirm_dismiss).performClick();
		assertEquals("[second, frist, dismiss]", calls.toString());

		// type 1: the first line is the message, not a button
		calls.clear();
		// This dialog gets its callback after construction. Its first view has no click listener,
		// so performClick returns false.
		ConfirmDialog one = new ConfirmDialog(activity, 1, null);
		one.setCallback(callback);
		one.show();
		shown = ShadowDialog.getLatestDialog();
		assertFalse(shown.findViewById(R.id.common_confirm_frist).performClick());
		shown.findViewById(R.id.common_confirm_second).performClick();
		assertEquals("[second]", calls.toString());

		calls.clear();
		// Type 3 uses ConfirmCallback2, which adds a third callback. setText with four strings
		// puts the third string on the third button.
		ConfirmDialog three = new ConfirmDialog(activity, 3, null);
		three.setCallback2(new ConfirmCallback2() {
			public void frist() { calls.add("frist"); }
			public void second() { calls.add("second"); }
			public void thrid() { calls.add("thrid"); }
			public void dismiss() { calls.add("dismiss"); }
		});
		three.setText("a", "b", "c", "d");
		three.show();
		shown = ShadowDialog.getLatestDialog();
		assertEquals("c", ((TextView) shown.findViewById(R.id.common_confirm_thrid)).getText().toString());
		shown.findViewById(R.id.common_confirm_thrid).performClick();
		assertEquals("[thrid]", calls.toString());
	}

	@Test
	public void networkChangesReachTheRegisteredHandlers() {
		final List<Integer> statuses = new ArrayList<Integer>();
		INotificationReceiver.INotificationHandler handler = new INotificationReceiver.INotificationHandler() {
			@Override
			public void onNetworkChange(int status) {
				statuses.add(status);
			}
		};
		// The handler joins the static receiver list and is removed in finally, so it cannot reach
		// later tests.
		INotificationReceiver.list.add(handler);
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network the handler gets -1. Once wifi is connected it gets
			// ConnectivityManager.TYPE_WIFI.
			shadowOf(cm).setActiveNetworkInfo(null);
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
			assertEquals(Integer.valueOf(-1), statuses.get(statuses.size() - 1));

			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
			assertEquals(Integer.valueOf(ConnectivityManager.TYPE_WIFI), statuses.get(statuses.size() - 1));
		} finally {
			INotificationReceiver.list.remove(handler);
		}
	}
}
