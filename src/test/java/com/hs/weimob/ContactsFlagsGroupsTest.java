/*
 * Robolectric tests drive the flag list, the recent-contacts list and the grouped list of waiting,
 * transferred and browsing customers against a local backend loaded from a seed file with extra
 * rows. Each test logs in, either through the login screen or by calling the login and poll
 * requests directly, then finds the list screen and works its lists, dialogs and started intents.
 * The helpers poll with await until background loads settle, and they read rows through the
 * adapters. Results from UserMarkActivity are handed back to the list screen by hand. Setup
 * restarts the backend and clears two singletons, and teardown pauses every built screen and
 * destroys the socket service if one was started.
 */
package com.hs.weimob;

import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.started;
import static com.hs.weimob.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.hs.weimob.chatting.CustomerDetailActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.childactivities.ChildContactActivity;
import com.hs.weimob.childactivities.ChildFlagActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.GroupTag;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.json.BaseJSON;
import com.hs.weimob.json.GetCustomerUserByOpenIdJSON;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshExpandableListView;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.BaseURL;
import com.hs.weimob.url.DeleteMarkURL;
import com.hs.weimob.url.GetCustomerUserByOpenIdURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.url.TransferCustomerUsersURL;
import com.hs.weimob.user.UserCenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The flag list (J28), the recent contacts (J29) and the group list of the main screen (J30) against
 * the backend stand-in, as agent kf01 (小王) of account 101.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFlagsGroupsTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Only groupListOnMainScreen starts the socket service, so this stays null in the other tests
	 * and pause() checks it before destroying.
	 */
	private ServiceController<SingleSocketService> socket;

	/** The common seed plus two more marks of kf01 and a customer served by kf02. */
	@Before
	public void seed() throws Exception {
		// Appends two marks for agent 1 (o-li with flag 1, o-qian with flag 4) and a locked
		// customer o-zhou held by agent 2, which the take-over and refusal cases below rely on.
		StringBuilder seed = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.txt")), StandardCharsets.UTF_8));
		seed.append("mark|Id=12|AId=101|OpenId=o-li|Agent=1|NickName=李四|WeimobId=wm1002|Flag=1|Mark=回访|AddTime=2026-12-17 08:40:00|IsComplete=false\n");
		seed.append("mark|Id=15|AId=101|OpenId=o-qian|Agent=1|NickName=钱七|WeimobId=wm1005|Flag=4|Mark=退货|AddTime=2026-12-17 08:50:00|IsComplete=false\n");
		seed.append("customer|Id=17|AId=101|OpenId=o-zhou|NickName=周九|LastMsg=你好|IsLock=true|LastAddTime=2026-12-17 08:00:00|State=lock|Agent=2|Served=2\n");
		File file = File.createTempFile("seed", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The inherited backend is replaced so the extra rows are loaded, and the HTTP port is
		// read back after start so the app's server property points at whatever port it bound.
		backend.stop();
		backend = new Backend(file.getPath());
		backend.start(0, 0);
		System.setProperty("weimob.server", "http://127.0.0.1:" + backend.httpPort() + "/");
		StartRunner.allowEmbeddedActivities();
		// Nulling these static fields makes the next lookup build a fresh object instead of
		// reusing one left by an earlier test.
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
	}

	@After
	public void pause() {
		// StartRunner.built is static and spans tests, so every screen is paused and the list is
		// emptied before the next test builds its own.
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			controller.pause();
		}
		StartRunner.built.clear();
		if (socket != null) {
			socket.destroy();
		}
	}

	/** Logs kf01 in as the login screen does, with the taken-over customers stored as the message poll stores them. */
	private void loggedIn() {
		// Skips the login screen: the login answer is parsed into saved users, then the
		// waiting-message poll is merged with the lock rows already stored for account 101 and
		// written back, so screens built afterwards find a logged-in agent and its served
		// customers.
		String answer = call(LoginUrl.generate(0, 0, app, "kf01", "123456", "1"));
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, answer, "kf01", "123456"));
		LockCustomersDB locks = new LockCustomersDB(app);
		locks.update(GetLockingWaitNewMsgJSON.getLockCustomers(call(GetLockingWaitNewMsgUrl.generate(101, 1)), locks.getLockCustomers(101)));
	}

	/** Logs kf01 in on the login screen, which opens the main screen. */
	private static WeimobMainGroupActivity login() throws Exception {
		Activity login = build(WeimobLoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_username)).setText("kf01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		// The cast fails the test if the login starts any screen other than the main group screen.
		return (WeimobMainGroupActivity) started();
	}

	private Intent next() throws Exception {
		// A one-element array holds the result because the lambda can only capture effectively
		// final locals. Each call consumes one recorded start, so calls must follow the order in
		// which the screens were started.
		final Intent[] next = new Intent[1];
		assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		return next[0];
	}

	private static void shows(Activity screen, String... expected) throws Exception {
		// On timeout, the assertion message lists every text that was found, which shows what the
		// screen drew instead.
		boolean shown = await(() -> texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(expected)));
		assertTrue(texts(screen.getWindow().getDecorView()).toString(), shown);
	}

	private static String toast() {
		// Returns an empty string when no toast has been shown, so the contains checks simply stay
		// false until one appears.
		return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView(), false).toString();
	}

	private static void confirm(int button) {
		// Every list tap in these tests opens a dialog with two choices, and this clicks one of
		// them by id on the most recent dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static String customer(Intent intent) {
		// The started screen receives the tapped row as a LockCustomer2 under "item". The cast
		// throws if another type is passed.
		return ((LockCustomer2) intent.getSerializableExtra("item")).getOpenid();
	}

	private static ActivityController<? extends Activity> controller(Activity screen) {
		// The get() at the end throws if the screen was not built through StartRunner.
		return StartRunner.built.stream().filter(c -> c.get() == screen).findFirst().get();
	}

	/** The position of the customer's row in the list (headers included), or -1. */
	private static int row(ListView list, String openid) {
		// Scans adapter positions, so the index can go straight to performItemClick and
		// getItemAtPosition. Rows that are not LockCustomer, such as headers, are skipped.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof LockCustomer && openid.equals(((LockCustomer) item).getOpenid())) {
				return i;
			}
		}
		return -1;
	}

	/** J28: the marks from the stand-in, search, a mark edited after a search lands on its customer, removed. */
	@Test
	public void flagListSearchEditRemove() throws Exception {
		WeimobMainGroupActivity main = login();
		main.findViewById(R.id.labelview_right).performClick();
		Activity flags = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(flags instanceof ChildFlagActivity);
		ListView list = ((PullToRefreshSlideListView) flags.findViewById(R.id.flag_fragment_list)).getRefreshableView();
		// Counts include the list's header rows: five here for three marks, and three after the
		// search below, which leaves its one match at position 2.
		assertTrue(await(() -> list.getCount() == 5));
		shows(flags, "老客户", "李四", "钱七");

		EditText search = (EditText) flags.findViewById(R.id.common_search_edit);
		search.setText("李");
		assertEquals(3, list.getCount());
		list.performItemClick(null, 2, 2);
		Intent started = next();
		assertEquals("o-li", customer(started));
		// The main screen is paused while the mark screen is in front and resumed before the
		// result is checked.
		controller(main).pause();
		UserMarkActivity mark = build(UserMarkActivity.class, started);
		((EditText) mark.findViewById(R.id.usermark_text)).setText("已回访");
		mark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(mark::isFinishing));
		controller(mark).pause();
		// Pointing the app at an unused address makes sure the rows checked after resume come from
		// the handed-back result and not from a new fetch. The real address is restored afterwards
		// to confirm the server stored the edit.
		String server = BaseURL.server();
		System.setProperty("weimob.server", "http://127.0.0.1:1/");
		// the group hands the result to its child (Robolectric records no child as the target)
		shadowOf(flags).receiveResult(started, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
		controller(main).resume();
		assertEquals(5, list.getCount());
		assertEquals("已回访", ((LockCustomer) list.getItemAtPosition(row(list, "o-li"))).getFlagmark());
		assertEquals("退货", ((LockCustomer) list.getItemAtPosition(row(list, "o-qian"))).getFlagmark());
		System.setProperty("weimob.server", server);
		assertTrue(BaseJSON.XML2JSON(call(GetLockingWaitNewMsgUrl.generate(101, 1))).contains("\"Mark\":\"已回访\""));

		// The mark is deleted on the server first, so tapping the row's flag button fails, shows
		// the failure toast and keeps five rows. A pull refresh then drops the count to four.
		call(DeleteMarkURL.generate(app, "101", "o-li", "1"));
		// The row view is built through the adapter to reach its flag button.
		View button = list.getAdapter().getView(row(list, "o-li"), null, list).findViewById(R.id.flag);
		button.performClick();
		assertTrue(await(() -> toast().contains("删除失败")));
		assertEquals(5, list.getCount());
		((PullToRefreshSlideListView) flags.findViewById(R.id.flag_fragment_list)).setRefreshing();
		assertTrue(await(() -> list.getCount() == 4));
		button = list.getAdapter().getView(row(list, "o-zhang"), null, list).findViewById(R.id.flag);
		button.performClick();
		// Removing o-zhang succeeds this time, which leaves three rows: the headers plus o-qian.
		assertTrue(await(() -> toast().contains("已删除") && list.getCount() == 3));
		assertEquals(-1, row(list, "o-zhang"));
	}

	/** J27, J28: a flag changed or removed on the flag list reaches the locked customer's row, no poll between. */
	@Test
	public void flagEditAndRemoveReachLockedRow() throws Exception {
		WeimobMainGroupActivity main = login();
		LockCustomersDB locks = new LockCustomersDB(app);
		// Waits until the login's background load has stored o-zhang among the locked customers,
		// so the flag changes below have a row to update.
		assertTrue(await(() -> locks.getItemByOpenId(101, "o-zhang") != null));
		main.findViewById(R.id.labelview_right).performClick();
		Activity flags = main.getLocalActivityManager().getCurrentActivity();
		ListView list = ((PullToRefreshSlideListView) flags.findViewById(R.id.flag_fragment_list)).getRefreshableView();
		assertTrue(await(() -> list.getCount() == 5));
		controller(main).pause();
		list.performItemClick(null, row(list, "o-zhang"), row(list, "o-zhang"));
		Intent started = next();
		UserMarkActivity mark = build(UserMarkActivity.class, started);
		mark.findViewById(R.id.usermark_flag_select).performClick();
		// The flag picker's result code is taken as the chosen flag: 4 here, which is then
		// expected in LockCustomersDB.
		shadowOf(mark).receiveResult(next(), 4, null);
		mark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(mark::isFinishing));
		shadowOf(flags).receiveResult(started, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
		// No poll runs between the result and this check, so the flag screen itself must have
		// written the change to the locked row.
		assertEquals(4, locks.getItemByOpenId(101, "o-zhang").getFlag());

		assertTrue(await(() -> list.getCount() == 5));
		list.getAdapter().getView(row(list, "o-zhang"), null, list).findViewById(R.id.flag).performClick();
		assertTrue(await(() -> toast().contains("已删除")));
		// Removing the mark on the flag list resets the stored flag to 0.
		assertEquals(0, locks.getItemByOpenId(101, "o-zhang").getFlag());
	}

	/** The flag list of the fragment main screen: a mark edited after a search lands on the tapped customer. */
	@Test
	public void fragmentFlagEditAfterSearch() throws Exception {
		// Agent 1 accepts o-li on the server before login, so o-li is among the locked customers
		// loggedIn stores and its mark can be checked at the end.
		call(AccessOrRefusedCustomerUserURL.generate(101, 1, "o-li", "小王", "true", "", ""));
		loggedIn();
		WeimobMainActivity main = build(WeimobMainActivity.class, null);
		main.findViewById(R.id.labelview_right).performClick();
		assertTrue(await(() -> main.findViewById(R.id.flag_fragment_list) != null));
		ListView list = ((PullToRefreshSlideListView) main.findViewById(R.id.flag_fragment_list)).getRefreshableView();
		assertEquals(4, list.getCount());
		((EditText) list.findViewById(R.id.common_search_edit)).setText("张");
		list.performItemClick(null, 2, 2);
		Intent started = next();
		assertEquals("o-zhang", customer(started));
		controller(main).pause();
		UserMarkActivity mark = build(UserMarkActivity.class, started);
		((EditText) mark.findViewById(R.id.usermark_text)).setText("已发货");
		mark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(mark::isFinishing));
		controller(mark).pause();
		shadowOf(main).receiveResult(started, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
		controller(main).resume();
		LockCustomersDB locks = new LockCustomersDB(app);
		// Only the tapped customer's mark changes while o-li keeps its seeded mark, which shows
		// the result went to the filtered row and not to the row that position 2 holds in the
		// unfiltered list.
		assertEquals("已发货", locks.getItemByOpenId(101, "o-zhang").getFlagmark());
		assertEquals("回访", locks.getItemByOpenId(101, "o-li").getFlagmark());
	}

	/** Puts the customer in the recent list as a chat opened the given hours ago. */
	private void recent(String openid, int hoursAgo) {
		LockCustomer customer = GetCustomerUserByOpenIdJSON.parse(call(GetCustomerUserByOpenIdURL.generate(101, openid)));
		// Backdates the chat: for 48 hours that is 48 * 3600 = 172800, times 1000L = 172800000 ms.
		// The long literal keeps the product and the subtraction in long.
		customer.setTimestamp(System.currentTimeMillis() - hoursAgo * 3600 * 1000L);
		new RecentDB(app).add(customer);
	}

	/** The name and state of each contact row, as the adapter draws them. */
	private static List<String> contactRows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is drawn fresh by the adapter, and its title and message texts are joined
			// with a space.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.contact_listitem_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.contact_listitem_msg)).getText());
		}
		return rows;
	}

	private static void tap(ListView list, String openid) {
		// The id argument is 0, so the list screen has to find the customer by position.
		list.performItemClick(null, row(list, openid), 0);
	}

	/**
	 * J29: recent customers newest first, contactable while served or within 24 h, search; a closed
	 * one taken over again, one served by another agent refused, detail, an expired one deleted.
	 */
	@Test
	public void contactsSearchTakeOverDetailDelete() throws Exception {
		// Only o-zhou and o-qian are within 24 hours. Of the older two, o-zhang is served after
		// login and so stays contactable, while o-li at 48 hours is not.
		recent("o-li", 48);
		recent("o-zhang", 72);
		recent("o-zhou", 1);
		recent("o-qian", 2);
		WeimobMainGroupActivity main = login();
		// the message list has loaded the customers served now
		assertTrue(await(() -> new LockCustomersDB(app).getItemByOpenId(101, "o-zhang") != null));
		// Switches to tab 2 and taps the right label, which opens the contacts child screen.
		main.findViewById(R.id.tab_text_2).performClick();
		main.findViewById(R.id.labelview_right).performClick();
		Activity contacts = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(contacts instanceof ChildContactActivity);
		ListView list = (ListView) contacts.findViewById(R.id.contact_listview);
		assertEquals(Arrays.asList("钱七 可联系", "周九 可联系", "老客户 可联系", "李四 不可联系"), contactRows(list));

		EditText search = (EditText) contacts.findViewById(R.id.common_search_edit);
		// The search filters by name fragment: one match each for two different fragments, and all
		// four rows come back once the field is empty.
		search.setText("老");
		assertEquals(1, list.getCount());
		assertEquals("o-zhang", ((LockCustomer) list.getItemAtPosition(0)).getOpenid());
		search.setText("七");
		assertEquals(1, list.getCount());
		search.setText("");
		assertEquals(4, list.getCount());

		// o-zhou is held by agent 2 in the seed, so taking it over fails with an alert and no
		// screen is started.
		tap(list, "o-zhou");
		confirm(R.id.common_confirm_frist);
		assertTrue(await(() -> StartRunner.alert() != null));
		assertTrue(texts(StartRunner.alert().getWindow().getDecorView()).containsAll(Arrays.asList("接入失败", "该客户已被其他客服接入")));
		StartRunner.alert().dismiss();
		assertNull(shadowOf(app).getNextStartedActivity());

		// For a contactable row, the second choice opens the customer's detail and the first takes
		// it over. After that, the customer is stored locally and is locked on the server.
		tap(list, "o-qian");
		confirm(R.id.common_confirm_second);
		Intent detail = next();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("o-qian", detail.getStringExtra("openid"));
		tap(list, "o-qian");
		confirm(R.id.common_confirm_frist);
		Intent chat = next();
		assertEquals(WeimobChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("o-qian", customer(chat));
		assertTrue(new LockCustomersDB(app).getItemByOpenId(101, "o-qian") != null);
		assertTrue(BaseJSON.XML2JSON(call(GetCustomerUserByOpenIdURL.generate(101, "o-qian"))).contains("\"IsLock\":true"));

		// For a row that is not contactable, the second choice removes it from both the list and
		// RecentDB.
		tap(list, "o-li");
		confirm(R.id.common_confirm_second);
		assertEquals(3, list.getCount());
		assertEquals(-1, row(list, "o-li"));
		assertEquals(3, new RecentDB(app).list(101).size());
	}

	/** The numbers of waiting, transferred and browsing customers the group list shows. */
	private static String counts(ExpandableListView groups) {
		// Joins the child count of each group, so "111" means one waiting, one transferred and one
		// browsing customer. This only reads correctly while every count has one digit.
		StringBuilder counts = new StringBuilder();
		for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
			counts.append(groups.getExpandableListAdapter().getChildrenCount(i));
		}
		return counts.toString();
	}

	/** Taps the customer row of the group list. */
	private static void tapGroupRow(ExpandableListView groups, int group, int child) {
		// Converts group and child into a flat list position, which depends on which groups above
		// are expanded.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/**
	 * J30 on the main screen's tab 2: waiting, transferred and browsing customers; expand and collapse;
	 * refreshed on pull and on a queue change from the socket; take over (once too late), refuse and
	 * accept a transfer, open a visitor's detail.
	 */
	@Test
	public void groupListOnMainScreen() throws Exception {
		WeimobMainGroupActivity main = login();
		main.findViewById(R.id.tab_text_2).performClick();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) tab.findViewById(R.id.pull_refresh_expandable_list);
		ExpandableListView groups = pull.getRefreshableView();
		assertTrue(await(() -> "111".equals(counts(groups))));
		shows(main, "等待中", "转接中", "浏览中");
		for (int i = 0; i < 3; i++) {
			groups.expandGroup(i);
		}
		shows(main, "李四", "在吗", "王五", "帮我查下订单 [转接中]", "赵六", "http://127.0.0.1/shop/item?id=9");
		groups.collapseGroup(2);
		assertFalse(((GroupTag) groups.getExpandableListAdapter().getGroup(2)).isExpanding());
		assertTrue(await(() -> !texts(main.getWindow().getDecorView()).contains("赵六")));

		// Agent 2 accepts o-li on the server first, so this agent's take-over of the waiting row
		// is too late and fails with an alert.
		call(AccessOrRefusedCustomerUserURL.generate(101, 2, "o-li", "小李", "true", "", ""));
		tapGroupRow(groups, 0, 0);
		confirm(R.id.common_confirm_frist);
		assertTrue(await(() -> StartRunner.alert() != null));
		assertTrue(texts(StartRunner.alert().getWindow().getDecorView()).contains("该客户已被其他客服接入"));
		StartRunner.alert().dismiss();
		// A new visitor is added and the list is pulled. o-li has left the waiting group, so the
		// counts become 0, 1, 2.
		sim("Visit", "aid", 101, "openid", "o-new", "nickname", "访客", "page", "http://127.0.0.1/shop");
		pull.setRefreshing();
		assertTrue(await(() -> "012".equals(counts(groups))));

		// Once the socket service is connected, a new message from o-new2 must reach the waiting
		// group with no pull, which turns the counts into 1, 1, 2.
		socket = Robolectric.buildService(SingleSocketService.class).create().startCommand(0, 0);
		assertTrue(await(() -> backend.connections(1) > 0));
		sim("Write", "aid", 101, "openid", "o-new2", "nickname", "新客户", "content", "你好");
		assertTrue(await(() -> "112".equals(counts(groups))));
		shows(main, "新客户", "你好");
		// Taking over the new customer opens its chat and empties the waiting group again.
		tapGroupRow(groups, 0, 0);
		confirm(R.id.common_confirm_frist);
		Intent chat = next();
		assertEquals(WeimobChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("o-new2", customer(chat));
		assertTrue(await(() -> "012".equals(counts(groups))));

		// Refusing the transfer empties the transferred group. Agent 2 then transfers o-wang
		// again, and accepting it opens its chat.
		tapGroupRow(groups, 1, 0);
		confirm(R.id.common_confirm_second);
		assertTrue(await(() -> toast().contains("已拒绝") && "002".equals(counts(groups))));
		// back with 小李, who transfers the customer again
		assertTrue(call(TransferCustomerUsersURL.generate(101, "o-wang", "王五", 2, "小李", 1, "小王", "")).contains("\"code\":200"));
		assertTrue(await(() -> "012".equals(counts(groups))));
		tapGroupRow(groups, 1, 0);
		confirm(R.id.common_confirm_frist);
		assertEquals("o-wang", customer(next()));
		assertTrue(await(() -> "002".equals(counts(groups))));

		// Group 2 was collapsed earlier and must be expanded again before its child has a flat
		// position. The second choice then opens the visitor's detail.
		groups.expandGroup(2);
		tapGroupRow(groups, 2, 0);
		confirm(R.id.common_confirm_second);
		Intent detail = next();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("o-zhao", detail.getStringExtra("openid"));
	}
}
