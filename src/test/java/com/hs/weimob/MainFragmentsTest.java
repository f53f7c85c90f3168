/*
 * Runs the fragment main screen and the v2 splash against the backend of BackendTestBase, logged
 * in as kf01 of account 101 through the login URL rather than the login screen. Screens are built
 * through StartRunner.build, whose controllers land in StartRunner.built. The @After step pauses
 * them all and destroys any sync or socket service a test started. The @Before step clears the
 * UserCenter and SocketCenter singletons and the socket handler list, so nothing carries over from
 * an earlier test. Most checks wait with await, because list loads and pushes arrive after the
 * action that causes them.
 */
package com.hs.weimob;

import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.sync.SyncService;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.v2.activity.V2FlashActivity;
import com.hs.weimob.v2.main.V2MainTabActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The fragment main screen with its five fragments and the sync service (J41), and the v2 splash
 * with its tab screen (J42), against the backend stand-in, as agent kf01 (小王) of account 101.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentsTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SyncService> sync;
	private ServiceController<SingleSocketService> socket;

	@Before
	public void reset() {
		StartRunner.allowEmbeddedActivities();
		// Both singletons are nulled through reflection, so the next getInstance builds a fresh
		// one for this test's application.
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		// The handler list is static and outlives each test, so screens registered by an earlier
		// test are dropped here.
		SingleSocketService.list.clear();
	}

	@After
	public void pause() {
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			// Every built screen runs its pause path before the next test; the shared list is then
			// emptied so a later test never reaches these screens.
			controller.pause();
		}
		StartRunner.built.clear();
		if (sync != null) {
			sync.destroy();
		}
		if (socket != null) {
			socket.destroy();
		}
	}

	private WeimobMainActivity loggedInMain() {
		// Logs in without the login screen: the backend's login answer is parsed by LoginJSON into
		// the account list and saved, so WeimobMainActivity starts with a user.
		String answer = call(LoginUrl.generate(0, 0, app, "kf01", "123456", "1"));
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, answer, "kf01", "123456"));
		return build(WeimobMainActivity.class, null);
	}

	private static void shows(Activity screen, String... expected) throws Exception {
		boolean shown = await(() -> texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(expected)));
		// The current texts are the failure message, so a timeout shows what the window held
		// instead of the expected texts.
		assertTrue(texts(screen.getWindow().getDecorView()).toString(), shown);
	}

	private static ListView list(Activity main) {
		return ((PullToRefreshSlideListView) main.findViewById(R.id.list)).getRefreshableView();
	}

	/** The shown row of the customer in the message list. */
	private static View row(Activity main, String name) throws Exception {
		ListView list = list(main);
		View[] row = new View[1];
		await(() -> {
			// Only a list that has been laid out once has a width to re-measure with; before that,
			// the search below simply finds no children.
			if (list.getWidth() > 0) {
				// rows bound to the current data: an answer since the last frame may have changed it
				list.requestLayout();
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			}
			// Matches on each row's own texts; row[0] stays null if no child matches before await
			// gives up.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i), false).contains(name)) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	private static String toast() {
		// Joins the toast's texts into one string, or gives an empty string when no toast has been
		// shown, so callers compare without a null check.
		return ShadowToast.getLatestToast() == null ? "" : String.join("", texts(ShadowToast.getLatestToast().getView(), false));
	}

	/** J41: the message list loads from the stand-in, the sync brings a new chat, the tabs switch the five fragments, Back asks before it exits. */
	@Test
	public void mainScreenTabsSyncAndExit() throws Exception {
		WeimobMainActivity main = loggedInMain();
		shows(main, "老客户", "请问什么时候发货");
		// The '正在刷新' text must no longer be in the window once the list has loaded.
		assertFalse(texts(main.getWindow().getDecorView()).toString().contains("正在刷新"));

		// The main screen starts SyncService itself; Robolectric only records the call, so the
		// test builds the service from that very intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
		sync = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
		// A new Write from o-zhang reaches the screen through the sync service, so the marked
		// row's unread count becomes 1.
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "还在吗");
		assertTrue(await(() -> texts(row(main, "老客户")).contains("1")));
		// After a pause and resume of the main screen, the tab badge shows the same 1.
		StartRunner.built.get(0).pause().resume();
		assertEquals("1", ((TextView) main.findViewById(R.id.tab_count_text)).getText().toString());

		// On the message tab the right label switches to the mark view, which still lists the
		// marked customer.
		main.findViewById(R.id.labelview_right).performClick();
		shows(main, "消息", "标记", "老客户");
		main.findViewById(R.id.tab_text_2).performClick();
		shows(main, "分组", "联系人", "等待中", "转接中", "浏览中");
		// On the contacts tab the same label switches to WeimobContactFragment.
		main.findViewById(R.id.labelview_right).performClick();
		assertTrue(main.getCurrentFragment() instanceof com.hs.weimob.fragment.WeimobContactFragment);
		main.findViewById(R.id.tab_text_3).performClick();
		shows(main, "设置", "小王", "通知设置", "常用语设置");
		main.findViewById(R.id.tab_text_1).performClick();
		shows(main, "标记", "老客户");

		// Back does not finish at once: it opens a dialog showing R.string.alert_exit_ok, and only
		// the dialog's second button finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.alert_exit_ok)));
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_second).performClick();
		assertTrue(main.isFinishing());
	}
	/** J41 message list: slide buttons remove a mark, set one through the mark screen, refuse a customer for good; a failed refuse keeps the row. */
	@Test
	public void messageRowButtonsAndMarkResult() throws Exception {
		// Taking over o-li before login makes the first load hold two customer rows.
		call(AccessOrRefusedCustomerUserURL.generate(101, 1, "o-li", "小王", "true", "", ""));
		WeimobMainActivity main = loggedInMain();
		shows(main, "老客户", "李四");
		// Adapter position 1 is the search header, so it must not be enabled as a row.
		assertFalse("a tap on the search header opens no row", list(main).getAdapter().isEnabled(1));
		LockCustomersDB locks = new LockCustomersDB(app);

		// the list is re-sorted before the answer comes: it still reaches 老客户's row
		boolean zhangFirst = list(main).indexOfChild(row(main, "老客户")) < list(main).indexOfChild(row(main, "李四"));
		row(main, "老客户").findViewById(R.id.flag).performClick();
		locks.updateTimestamp(zhangFirst ? "o-li" : "o-zhang", 101, System.currentTimeMillis() + 60000);
		((EditText) main.findViewById(R.id.common_search_edit)).setText("");
		// The flag is still removed (0) even though the row moved under the click.
		assertTrue(await(() -> locks.getItemByOpenId(101, "o-zhang").getFlag() == 0));
		assertEquals(main.getString(R.string.yishanchu), toast());
		row(main, "老客户").findViewById(R.id.flag).performClick();
		// With no flag left, the second tap starts the mark screen for a result and passes the
		// customer as a LockCustomer2.
		Intent markIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("o-zhang", ((LockCustomer2) markIntent.getSerializableExtra("item")).getOpenid());
		UserMarkActivity mark = build(UserMarkActivity.class, markIntent);
		mark.findViewById(R.id.usermark_flag_select).performClick();
		// Answers the mark screen's flag picker with result code 4, which is the flag saved below.
		shadowOf(mark).receiveResult(shadowOf(mark).getNextStartedActivity(), 4, new Intent());
		((EditText) mark.findViewById(R.id.usermark_text)).setText("回访");
		mark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(mark::isFinishing));
		// The mark screen's result is handed back to the main screen by hand, which then stores
		// flag 4 and the text.
		shadowOf(main).receiveResult(markIntent, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
		assertEquals(4, locks.getItemByOpenId(101, "o-zhang").getFlag());
		assertEquals("回访", locks.getItemByOpenId(101, "o-zhang").getFlagmark());

		row(main, "李四").findViewById(R.id.delete).performClick();
		// Refusing o-li shows the same toast as removing a flag, and the row leaves the list.
		assertTrue(await(() -> main.getString(R.string.yishanchu).equals(toast()) && !texts(list(main)).contains("李四")));
		((EditText) main.findViewById(R.id.common_search_edit)).setText("李");
		((EditText) main.findViewById(R.id.common_search_edit)).setText("");
		assertTrue(await(() -> locks.getItemByOpenId(101, "o-li") == null));
		assertFalse(texts(list(main)).contains("李四"));

		// With the backend stopped, the refuse request fails: the failure toast shows and the row
		// stays.
		backend.stop();
		row(main, "老客户").findViewById(R.id.delete).performClick();
		assertTrue(await(() -> main.getString(R.string.shanchushibai).equals(toast())));
		assertTrue(texts(list(main)).contains("老客户"));
	}
	/** J41 contacts tab: a customer who writes while the tab is shown appears in it (socket). */
	@Test
	public void contactTabFollowsSocket() throws Exception {
		WeimobMainActivity main = loggedInMain();
		shows(main, "老客户");
		main.findViewById(R.id.tab_text_2).performClick();
		shows(main, "等待中");
		main.findViewById(R.id.labelview_right).performClick();
		shows(main, "分组", "联系人");
		View contacts = main.getCurrentFragment().getView();
		assertFalse(texts(contacts).contains("老客户"));
		// The socket connects only after the contacts view is shown, so the customer can reach it
		// only by a push.
		socket = MessageJobsTest.socket(backend, 1);
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "在吗");
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "还在吗");
		assertTrue(await(() -> texts(contacts).containsAll(Arrays.asList("老客户", main.getString(R.string.kelianxi)))));
	}

	/** Without a logged-in agent the main screen closes at once (a finished screen is never shown). */
	@Test
	public void mainScreenWithoutUserCloses() {
		// Built by hand with no saved user: the screen finishes during its setup and never starts
		// SyncService.
		WeimobMainActivity main = Robolectric.buildActivity(WeimobMainActivity.class).create().start().resume().get();
		assertTrue(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** J42: the splash survives a pause and a resume, opens the tab screen after 5 s, whose three tabs switch its page. */
	@Test
	public void v2SplashThenTabs() throws Exception {
		V2FlashActivity flash = build(V2FlashActivity.class, null);
		// A pause and resume during the splash must not cut it short: no screen has been started
		// yet.
		StartRunner.built.get(0).pause().resume();
		assertTrue(texts(flash.getWindow().getDecorView()).contains(flash.getString(R.string.app_name)));
		assertNull(shadowOf(app).getNextStartedActivity());
		// started() gives the next screen the app starts, here the tab screen once the splash
		// delay has passed.
		V2MainTabActivity tabs = (V2MainTabActivity) StartRunner.started();
		shows(tabs, "消息", "联系人", "设置");
		View page = tabs.findViewById(R.id.v2_main_tabcontent);
		// The page area shows only the selected tab's title, so its texts are exactly one item.
		assertEquals(Arrays.asList("消息"), texts(page));
		ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.v2_main_tabhost);
		assertEquals(3, bar.getChildCount());
		// The third child switches the page to settings and becomes the only selected tab.
		bar.getChildAt(2).performClick();
		assertEquals(Arrays.asList("设置"), texts(page));
		assertTrue(bar.getChildAt(2).isSelected() && !bar.getChildAt(0).isSelected());
		bar.getChildAt(1).performClick();
		assertEquals(Arrays.asList("联系人"), texts(page));
	}
}
