package com.hs.weimob;

import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.started;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.hs.weimob.childactivities.ChildContactActivity;
import com.hs.weimob.childactivities.ChildFlagActivity;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.json.GetCustomerUserByOpenIdJSON;
import com.hs.weimob.pulllib.PullToRefreshExpandableListView;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.url.GetCustomerUserByOpenIdURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Jobs9PngProbe extends ContactsFlagsGroupsTest {

	private static void dialogPng(String file) throws Exception {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		android.view.View root = d.getWindow().getDecorView();
		int w = root.getResources().getDisplayMetrics().widthPixels;
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.AT_MOST));
		root.layout(0, 0, w, root.getMeasuredHeight());
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, root.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void png() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Activity login = build(WeimobLoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_username)).setText("kf01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		WeimobMainGroupActivity main = (WeimobMainGroupActivity) started();
		for (String o : new String[] { "o-li", "o-zhang", "o-qian" }) {
			LockCustomer c = GetCustomerUserByOpenIdJSON.parse(call(GetCustomerUserByOpenIdURL.generate(101, o)));
			c.setTimestamp(System.currentTimeMillis() - (o.equals("o-li") ? 48 : 1) * 3600 * 1000L);
			new RecentDB(app).add(c);
		}
		main.findViewById(R.id.labelview_right).performClick();
		await(() -> false == true || ((ListView) ((PullToRefreshSlideListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.flag_fragment_list)).getRefreshableView()).getCount() == 5);
		StartRunner.screenshot(main, "/tmp/png-jobs9/flags.png");
		main.findViewById(R.id.tab_text_2).performClick();
		ExpandableListView groups = ((PullToRefreshExpandableListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
		await(() -> groups.getExpandableListAdapter().getChildrenCount(2) == 1);
		groups.expandGroup(0);
		groups.expandGroup(1);
		groups.expandGroup(2);
		await(() -> true);
		StartRunner.screenshot(main, "/tmp/png-jobs9/groups.png");
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		dialogPng("/tmp/png-jobs9/transfer-dialog.png");
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.labelview_right).performClick();
		Activity contacts = main.getLocalActivityManager().getCurrentActivity();
		await(() -> ((ListView) contacts.findViewById(R.id.contact_listview)).getCount() == 3);
		StartRunner.screenshot(main, "/tmp/png-jobs9/contacts.png");
		((ListView) contacts.findViewById(R.id.contact_listview)).performItemClick(null, 2, 2);
		dialogPng("/tmp/png-jobs9/contact-delete-dialog.png");
	}
}
