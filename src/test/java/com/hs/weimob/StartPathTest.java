package com.hs.weimob;

import static com.hs.weimob.StartRunner.alert;
import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.started;
import static com.hs.weimob.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.childactivities.ChildContactActivity;
import com.hs.weimob.entities.User;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.user.UserCenter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start path against the backend stand-in: splash and version check, guide, login, account
 * picker, re-login at start, and the main screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest extends BackendTestBase {

	@Before
	public void embedded() {
		StartRunner.allowEmbeddedActivities();
		// the app's singletons keep the context of the test that made them
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
	}

	/** Paused, the message tab's polling timer stays idle in later tests. */
	@After
	public void pause() {
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			controller.pause();
		}
		StartRunner.built.clear();
	}

	private static Activity login(String name, String password) throws Exception {
		Activity login = build(WeimobLoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		return started();
	}

	private static UserCenter userCenter() {
		return UserCenter.getInstance(RuntimeEnvironment.getApplication());
	}

	/** J01: the server offers 1.1.3; cancelling the offer goes on to the guide (no account yet). */
	@Test
	public void splashOffersUpdateThenGuide() throws Exception {
		build(WeimobEntryActivity.class, null);
		assertTrue(await(() -> alert() != null));
		assertTrue(texts(alert().getWindow().getDecorView()).toString().contains("1.1.3"));
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(started() instanceof WeimobGuideActivity);
	}

	/** J02: the guide's last page leads to the login screen; opened from About it only closes. */
	@Test
	public void guideLeadsToLogin() throws Exception {
		Activity guide = build(WeimobGuideActivity.class, null);
		StartRunner.enterFromGuide(guide);
		assertTrue(started() instanceof WeimobLoginActivity);

		Intent about = new Intent(RuntimeEnvironment.getApplication(), WeimobGuideActivity.class).putExtra("flag", "about");
		guide = build(WeimobGuideActivity.class, about);
		StartRunner.enterFromGuide(guide);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** J03: a wrong password shows the server's message; a staff number opens the main screen. */
	@Test
	public void staffLoginOpensMainScreen() throws Exception {
		Activity login = build(WeimobLoginActivity.class, null);
		assertFalse(login.findViewById(R.id.login_submit).isEnabled());
		((EditText) login.findViewById(R.id.login_username)).setText("kf01");
		((EditText) login.findViewById(R.id.login_password)).setText("000");
		login.findViewById(R.id.login_submit).performClick();
		assertTrue(await(() -> ShadowToast.getLatestToast() != null
				&& texts(ShadowToast.getLatestToast().getView(), false).contains("密码错误")));

		assertTrue(login("kf01", "123456") instanceof WeimobMainGroupActivity);
		assertEquals(2, userCenter().getUser().getLogintype());
		assertEquals(SingleSocketService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** J04: a platform login lists its public accounts; the ticked one becomes the current account. */
	@Test
	public void platformLoginPicksAccount() throws Exception {
		Activity picker = login("shop", "888888");
		assertTrue(picker instanceof WeimobUserSelectActivity);
		assertEquals(200, picker.getIntent().getIntExtra("flag", 0));
		ListView list = (ListView) picker.findViewById(R.id.user_select_listview);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		picker.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(started() instanceof WeimobMainGroupActivity);
		assertEquals(202, userCenter().getUser().getAid());
	}

	/** J05: a stored account logs in again at start; a forced-off account goes to the guide. */
	@Test
	public void restartReloginsStoredAccount() throws Exception {
		login("kf01", "123456");
		sim("Version", "versioncode", 112, "minversioncode", 100);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		build(WeimobEntryActivity.class, null);
		assertTrue(started() instanceof WeimobMainGroupActivity);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		User user = userCenter().getUser();
		user.setOnlinetype(4);
		userCenter().updateUserOnlineType(user);
		build(WeimobEntryActivity.class, null);
		assertTrue(started() instanceof WeimobGuideActivity);
	}

	/** J07: tabs and labels switch the hosted screens, the badge counts unread chats, Back asks. */
	@Test
	public void mainScreenTabsLabelsBadgeAndBack() throws Exception {
		WeimobMainGroupActivity main = (WeimobMainGroupActivity) login("kf01", "123456");
		final TextView badge = (TextView) main.findViewById(R.id.tab_count_text);
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "还在吗");
		main.findViewById(R.id.tab_text_2).performClick();
		assertTrue(await(() -> texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("等待中", "1"))));
		TextView waiting = (TextView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.expandable_groupnum);
		assertEquals("1", waiting.getText().toString());
		main.findViewById(R.id.labelview_right).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ChildContactActivity);
		main.findViewById(R.id.tab_text_1).performClick();
		assertTrue(await(() -> "1".equals(badge.getText().toString()) && badge.isShown()));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_second).performClick();
		assertTrue(main.isFinishing());
	}
}
