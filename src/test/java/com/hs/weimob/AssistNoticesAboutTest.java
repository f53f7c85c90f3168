/*
 * Robolectric tests that drive the assistant hub, its three detail screens, the notice lists
 * opened from the message list and the About screen, against a local backend started from a
 * modified seed. Each test logs in through the real login parsing and UserCenter, then clicks
 * views. It then checks the app's local databases and also the records the backend kept, which
 * state reads by reflection. Server reachability is switched through the weimob.server property:
 * pointing it at DEAD makes requests fail, so rollback can be checked. Screens come from
 * StartRunner.build and are paused in tearDown.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.sharesdk.framework.Platform;

import com.hs.weimob.aboutus.WeimobAboutActivity;
import com.hs.weimob.aboutus.WeimobFeedbackActivity;
import com.hs.weimob.aboutus.WeimobFunctionActivity;
import com.hs.weimob.aboutus.WeimobStipulationActivity;
import com.hs.weimob.assist.WeimobAssistActivity;
import com.hs.weimob.assist.WeimobAssistOrderActivity;
import com.hs.weimob.assist.WeimobAssistVipActivity;
import com.hs.weimob.assist.WeimobAssistWeimobActivity;
import com.hs.weimob.chatting.WeimobChatMemberActivity;
import com.hs.weimob.chatting.WeimobChatOrderActivity;
import com.hs.weimob.chatting.WeimobChatWeimobActivity;
import com.hs.weimob.chatting.WeimobChatWeimobWebActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.database.WeimobMsgDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.location.WeimobMapViewActivity;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.view.SwitchButton;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * The assistant hub (J37), its three detail screens with share and map (J38), the notice lists
 * opened from the message list's fixed rows (J39) and About with the version check (J40), against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistNoticesAboutTest extends BackendTestBase {

	/** An address where no server answers. */
	private static final String DEAD = "http://127.0.0.1:9/";

	/**
	 * The app context is the one the databases, UserCenter and the started-activity shadow are
	 * queried through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Only mainScreen sets this, and tearDown destroys it only when it was set.
	 */
	private ServiceController<SingleSocketService> socket;
	/**
	 * This is the base URL of the backend started in seed. Tests set weimob.server back to it
	 * after each DEAD phase.
	 */
	private String server;

	/** The common seed with a platform member grade that keeps the clean-up rows, and a second waiting customer of account 201. */
	@Before
	public void seed() throws Exception {
		// The platform line's grade value is replaced, and one more waiting customer of account
		// 201 is appended. If the exact platform line were absent, replace would change nothing
		// and no error would show.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.txt")), StandardCharsets.UTF_8)
				.replace("platform|LoginName=shop|Pwd=888888|BId=20|MemGrade=2", "platform|LoginName=shop|Pwd=888888|BId=20|MemGrade=5")
				+ "customer|Id=18|AId=201|OpenId=o-wu|NickName=吴十|LastMsg=在吗|IsLock=false|LastAddTime=2026-12-17 07:10:00|State=wait\n";
		// The seed goes to a temp file because the Backend constructor takes a path.
		File file = File.createTempFile("seed", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
		// The base class's backend is stopped and replaced, so every later use of backend sees the
		// reseeded one.
		backend.stop();
		backend = new Backend(file.getPath());
		// Both ports are passed as 0, so the HTTP port is read back from httpPort rather than
		// assumed.
		backend.start(0, 0);
		server = "http://127.0.0.1:" + backend.httpPort() + "/";
		// The app's requests follow this property, which the DEAD switches below rely on to cut
		// the server off.
		System.setProperty("weimob.server", server);
		StartRunner.allowEmbeddedActivities();
		// Clearing these singletons keeps a user or socket left by an earlier test out of this
		// one.
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		// Shares are collected in this list. Clearing it lets the share check read index 0 as this
		// test's own.
		Platform.SHARED.clear();
	}

	@After
	public void tearDown() {
		// Every screen built during the test is paused and the list emptied, so no screen carries
		// over into the next test.
		StartRunner.built.forEach(c -> c.pause());
		StartRunner.built.clear();
		if (socket != null) {
			socket.destroy();
		}
	}

	/** Logs in as the login screen does; "shop" is the platform login (account 201, agent 3). */
	private User login(String name, String password) {
		// The real login response goes through LoginJSON into saveUsers, so the stored user
		// matches what the login screen would keep.
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, call(LoginUrl.generate(0, 0, app, name, password, "1")), name, password));
		return UserCenter.getInstance(app).getUser();
	}

	/** A value the stand-in keeps in a record (what the app's requests stored there). */
	@SuppressWarnings("unchecked")
	private String state(String kind, String idKey, Object id, String key) {
		// The backend's private db map is read by reflection, with kind picking the record list.
		// For example, agent(3, "UseTypeOrder") looks through the "agent" records for Id "3". A
		// kind with no list throws in the loop; an unmatched id returns null.
		for (Map<String, String> rec : ((Map<String, List<Map<String, String>>>) ReflectionHelpers.getField(backend, "db")).get(kind)) {
			// String.valueOf lets an int id match the text values held in the records.
			if (rec.get(idKey).equals(String.valueOf(id))) {
				return rec.get(key);
			}
		}
		return null;
	}

	private String agent(int id, String key) {
		return state("agent", "Id", id, key);
	}

	private Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		// The intent is assigned inside the condition, so the one that ended the wait is returned.
		// Each call takes the next started activity, so repeated calls walk through the starts in
		// order.
		assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		return next[0];
	}

	/** The screen the app starts next, built from the intent it gave. */
	private <T extends Activity> T open(Class<T> type) throws Exception {
		Intent intent = next();
		// This fails at once when the app started a different screen than the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	private static ActivityController<? extends Activity> controller(Activity screen) {
		// The get() on the Optional throws if the screen was not built through StartRunner.build.
		return StartRunner.built.stream().filter(c -> c.get() == screen).findFirst().get();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void confirm() {
		// In ConfirmDialog types 1 and 2 the second text is the confirm action, so this accepts
		// the latest sheet.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_second).performClick();
	}

	private static String toast() {
		// With no toast yet this returns empty text rather than null, so equality checks fail with
		// a readable value.
		return ShadowToast.getLatestToast() == null ? "" : String.join("", texts(ShadowToast.getLatestToast().getView(), false));
	}

	private String string(int id) {
		return app.getString(id);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The row view the list's adapter gives for a position. */
	private static View row(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// The adapter is asked for a fresh row view rather than a laid-out child, so rows can be
		// checked and clicked without a layout pass.
		return view.getAdapter().getView(position, null, view);
	}

	/** J37: the three switches are saved at the stand-in and reverted when it can't be reached; the clean-up rows. */
	@Test
	public void assistantHubSwitchesAndCleanRows() throws Exception {
		login("shop", "888888");
		List<LockCustomer> taken = new ArrayList<LockCustomer>();
		// Two waiting customers are taken over through the server and each is added to the recent
		// list, so the clean-up rows have data to remove.
		for (String openid : new String[] { "o-sun", "o-wu" }) {
			taken.add(AccessOrRefusedCustomerUserJSON.getCustomer(call(AccessOrRefusedCustomerUserURL.generate(201, 3, openid, "店长", "true", "Browse", ""))));
			new RecentDB(app).add(taken.get(taken.size() - 1));
		}
		// Both taken customers become the local lock list that the second clean row empties.
		new LockCustomersDB(app).update(taken);
		WeimobAssistActivity hub = build(WeimobAssistActivity.class, new Intent(app, WeimobAssistActivity.class));
		SwitchButton order = (SwitchButton) hub.findViewById(R.id.assist_order_check);
		SwitchButton member = (SwitchButton) hub.findViewById(R.id.assist_vip_check);
		// For this login both switches start on.
		assertTrue(order.isChecked() && member.isChecked());

		order.performClick();
		// Each toggle is checked twice: in the stored user (0 off, 1 on) and in the agent record
		// the server updated.
		assertTrue(await(() -> UserCenter.getInstance(app).getUser().getSet_assit_order() == 0));
		assertEquals("false", agent(3, "UseTypeOrder"));
		order.performClick();
		assertTrue(await(() -> UserCenter.getInstance(app).getUser().getSet_assit_order() == 1));
		assertEquals("true", agent(3, "UseTypeOrder"));

		// With the server unreachable, the member switch must end up checked again and the stored
		// value must stay 1.
		System.setProperty("weimob.server", DEAD);
		member.performClick();
		assertTrue(await(() -> member.isChecked()));
		assertEquals(1, UserCenter.getInstance(app).getUser().getSet_assit_vip());
		System.setProperty("weimob.server", server);

		// Clearing taken customers empties the local lock list and also closes them at the server;
		// the appended customer's record shows this.
		click(hub, R.id.assist_clean2_layout);
		confirm();
		assertTrue(await(() -> new LockCustomersDB(app).getLockCustomers(201).isEmpty()));
		assertEquals(string(R.string.yiqingkong), toast());
		assertEquals("closed", state("customer", "OpenId", "o-wu", "State"));
		// A second clear, with nothing left, still shows the cleared toast.
		click(hub, R.id.assist_clean2_layout);
		confirm();
		assertEquals(string(R.string.yiqingkong), toast());
		// The third clean row empties the recent list.
		click(hub, R.id.assist_clean3_layout);
		confirm();
		assertTrue(new RecentDB(app).list(201).isEmpty());

		click(hub, R.id.assist_vip_layout);
		open(WeimobAssistVipActivity.class);
	}

	/** J37: a staff-number login gets the notice rows greyed and off, and its member grade only the cache row. */
	@Test
	public void assistantHubForStaffLogin() throws Exception {
		// For a staff login the platform notice switch is both off and disabled.
		login("kf01", "123456");
		WeimobAssistActivity hub = build(WeimobAssistActivity.class, new Intent(app, WeimobAssistActivity.class));
		CompoundButton weimob = (CompoundButton) hub.findViewById(R.id.assist_weimob_check);
		assertFalse(weimob.isChecked() || weimob.isEnabled());
		// Tapping the greyed row must start no screen; the final getNextStartedActivity check
		// covers this.
		click(hub, R.id.assist_weimob_layout);
		// Only the cache row stays clickable for this login.
		assertFalse(hub.findViewById(R.id.assist_clean2_layout).isClickable());
		click(hub, R.id.assist_clean1_layout);
		confirm();
		assertEquals(string(R.string.yiqingkong), toast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * J38: the platform notices' detail screen from the hub: on/off and the new-notice switch saved at
	 * the stand-in (the switch put back when it can't be reached), pin, clear, call, the notice list,
	 * the map and share.
	 */
	@Test
	public void platformNoticeDetailScreen() throws Exception {
		login("shop", "888888");
		WeimobAssistActivity hub = build(WeimobAssistActivity.class, new Intent(app, WeimobAssistActivity.class));
		click(hub, R.id.assist_weimob_layout);
		WeimobAssistWeimobActivity detail = open(WeimobAssistWeimobActivity.class);
		assertEquals(string(R.string.yikaiqi), text(detail, R.id.weimob_detail_status));

		// Turning the function off updates the status text, the agent record and the stored user,
		// and hides the new-notice row.
		click(detail, R.id.weimob_detail_function_onoff);
		assertTrue(await(() -> text(detail, R.id.weimob_detail_status).equals(string(R.string.weikaiqi))));
		assertEquals("false", agent(3, "UseTypeWeimob"));
		assertEquals(0, UserCenter.getInstance(app).getUser().getSet_assit_wm());
		assertEquals(View.GONE, detail.findViewById(R.id.weimob_detail_function_new).getVisibility());
		click(detail, R.id.weimob_detail_function_onoff);
		assertTrue(await(() -> text(detail, R.id.weimob_detail_function_onoff_text).equals(string(R.string.tingyong))));
		assertEquals("true", agent(3, "UseTypeWeimob"));

		SwitchButton news = (SwitchButton) detail.findViewById(R.id.weimob_detail_function_new_switch);
		// Turning new notices off also puts the fixed row's openid into the local no-tip list, and
		// turning them on takes it out again.
		news.performClick();
		assertTrue(await(() -> UserCenter.getInstance(app).getUser().getSet_assit_wm_news() == 0));
		assertEquals("false", agent(3, "IsNoticeWeimob"));
		assertTrue(new NewsTipDB(app).list(201).contains("openid_ofweimob2"));
		news.performClick();
		assertTrue(await(() -> UserCenter.getInstance(app).getUser().getSet_assit_wm_news() == 1));
		assertEquals("true", agent(3, "IsNoticeWeimob"));
		// After the failed attempt the switch is checked again and the no-tip list still lacks the
		// openid, so a failure leaves local state unchanged.
		System.setProperty("weimob.server", DEAD);
		news.performClick();
		assertTrue(await(() -> news.isChecked()));
		assertFalse(new NewsTipDB(app).list(201).contains("openid_ofweimob2"));
		System.setProperty("weimob.server", server);

		// Pinning stores the fixed row's openid in the top list.
		click(detail, R.id.weimob_detail_function_top_switch);
		assertTrue(new TopDB(app).list(201).contains("openid_ofweimob2"));
		// One message is added so the clear below has something to remove.
		new WeimobMsgDB(app).addWeimobMsg(201, new WeimobMessage());
		click(detail, R.id.weimob_detail_function_clean);
		confirm();
		assertTrue(new WeimobMsgDB(app).list(201).isEmpty());
		assertEquals(string(R.string.yiqingkong), toast());

		// The call must be confirmed first; only then is the call intent with the fixed number
		// started.
		click(detail, R.id.weimob_detail_function_1);
		confirm();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-000-0000", call.getDataString());
		click(detail, R.id.weimob_detail_function_2);
		open(WeimobChatWeimobActivity.class);
		click(detail, R.id.weimob_detail_function_3);
		WeimobMapViewActivity map = open(WeimobMapViewActivity.class);
		assertEquals(string(R.string.chakanweizhixinxi), text(map, R.id.common_toplayout_title));
		click(map, R.id.mapview_daohang);
		// The navigate button starts a chooser. Its wrapped intent is a geo query for the address
		// string.
		Intent navigate = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("geo:0,0?q=" + string(R.string.mapview_dizhi), Uri.decode(navigate.getDataString()));

		// Picking a platform closes the sheet. The recorded share carries the share text and
		// points at an image file that exists and is not empty.
		click(detail, R.id.common_toplayout_right);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.shareview_weixin).performClick();
		assertFalse(sheet.isShowing());
		Platform shared = Platform.SHARED.get(0);
		assertEquals("Wechat", shared.getName());
		assertEquals(string(R.string.share_content), shared.getShareParams().get("text"));
		assertTrue(new File((String) shared.getShareParams().get("imagePath")).length() > 0);
	}

	/** J38: the order and member detail screens send their own new-notice switch and open their lists. */
	@Test
	public void orderAndMemberDetailScreens() throws Exception {
		login("shop", "888888");
		// Each row holds, in order: the screen class, its new-notice switch, the row opening its
		// list, the suffix of the agent fields, the fixed row's openid, and the list screen
		// expected.
		Object[][] screens = { { WeimobAssistOrderActivity.class, R.id.order_detail_function_new_switch, R.id.order_detail_function_2, "Order", "openid_oforder3", WeimobChatOrderActivity.class },
				{ WeimobAssistVipActivity.class, R.id.member_detail_function_new_switch, R.id.member_detail_function_2, "Member", "openid_ofmember4", WeimobChatMemberActivity.class } };
		for (Object[] screen : screens) {
			Activity detail = build(((Class<?>) screen[0]).asSubclass(Activity.class), new Intent(app, (Class<?>) screen[0]));
			click(detail, (Integer) screen[1]);
			// The test waits until the latest dialog is no longer showing before it reads the
			// server record.
			assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
			assertEquals("false", agent(3, "IsNotice" + screen[3]));
			assertTrue(new NewsTipDB(app).list(201).contains(screen[4]));
			// Turning notices off leaves the function itself on.
			assertEquals("true", agent(3, "UseType" + screen[3]));
			click(detail, (Integer) screen[2]);
			open(((Class<?>) screen[5]).asSubclass(Activity.class));
		}
	}

	/** The main screen of the platform login, with the socket connected. */
	private WeimobMainGroupActivity mainScreen() throws Exception {
		login("shop", "888888");
		WeimobMainGroupActivity main = build(WeimobMainGroupActivity.class, new Intent(app, WeimobMainGroupActivity.class));
		// The socket service is started and the test waits until the backend counts a connection
		// for agent 3. Pushed notices reach the app through that connection.
		socket = Robolectric.buildService(SingleSocketService.class).create().startCommand(0, 0);
		assertTrue(await(() -> backend.connections(3) > 0));
		return main;
	}

	/** Opens a fixed row of the message list once it shows the unread count; the list is paused behind it. */
	private <T extends Activity> T openFixedRow(WeimobMainGroupActivity main, String key, int unread, Class<T> type) throws Exception {
		// The message list lives in the current tab activity held by the group's
		// LocalActivityManager.
		ListView rows = ((PullToRefreshSlideListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list)).getRefreshableView();
		final int[] position = { -1 };
		// Every row is scanned on each poll, and the last row whose openid and unread count both
		// match is kept. The wait therefore ends only once all pushes have been counted.
		assertTrue(await(() -> {
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				Object item = rows.getAdapter().getItem(i);
				if (item instanceof LockCustomer && key.equals(((LockCustomer) item).getOpenid()) && ((LockCustomer) item).getNewmsgsize() == unread) {
					position[0] = i;
				}
			}
			return position[0] >= 0;
		}));
		// The group is resumed only around the click and paused once the new screen is built.
		controller(main).resume();
		rows.performItemClick(null, position[0], 0);
		T screen = open(type);
		controller(main).pause();
		return screen;
	}

	/**
	 * J39: orders from the message list's fixed row: read on opening, a card with only OK shows no
	 * stray divider, contacting an unknown customer fails with the server's message, contacting the
	 * order's customer takes them over and opens the chat, OK answers the order, a new order appears live.
	 */
	@Test
	public void orderNoticesFromTheMessageList() throws Exception {
		WeimobMainGroupActivity main = mainScreen();
		// Two orders are pushed: one with OK and Cancel for a customer the server knows, and one
		// with only OK for an unknown openid.
		sim("Notice", "aid", 201, "module", "Order", "moduletype", "Order", "orderid", "A1", "openid", "o-sun", "title", "新订单",
				"describe", "孙八下单", "attribute", "金额^99.00^Text;电话^13900000000^Tel", "button", "确认发货^Confirm^OK;取消订单^Cancel^Cancel");
		sim("Notice", "aid", 201, "module", "Order", "moduletype", "Order", "orderid", "A2", "openid", "o-nobody", "title", "待收款",
				"describe", "", "button", "确认收款^Paid^OK");
		WeimobChatOrderActivity orders = openFixedRow(main, "openid_oforder3", 2, WeimobChatOrderActivity.class);
		assertEquals(2, ((ListView) orders.findViewById(R.id.weimob_chatorder_listview)).getCount());
		// Opening the list marks every order read.
		assertEquals(0, new OrderMsgDB(app).getUnreadCount());

		// Row 1 is the order with only OK. Both its cancel part and the second divider are hidden.
		View onlyOk = row(orders, R.id.weimob_chatorder_listview, 1);
		assertEquals(View.GONE, onlyOk.findViewById(R.id.pushmsg_order_listitem_bottom_cancel_layout).getVisibility());
		assertEquals(View.GONE, onlyOk.findViewById(R.id.pushmsg_order_listitem_bottom_line2).getVisibility());
		// Contacting fails here because the server does not know the openid, and the alert shows
		// the failure text.
		onlyOk.findViewById(R.id.pushmsg_order_listitem_bottom_connect).performClick();
		assertTrue(await(() -> StartRunner.alert() != null));
		assertTrue(texts(StartRunner.alert().getWindow().getDecorView()).contains(string(R.string.jierushibai)));
		StartRunner.alert().dismiss();

		// Row 0 is the known customer's order. Contacting takes the customer over at the server,
		// stores the customer locally and opens the chat with them as the item.
		row(orders, R.id.weimob_chatorder_listview, 0).findViewById(R.id.pushmsg_order_listitem_bottom_connect).performClick();
		Intent chat = next();
		assertEquals(WeimobChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("o-sun", ((LockCustomer2) chat.getSerializableExtra("item")).getOpenid());
		assertEquals("lock", state("customer", "OpenId", "o-sun", "State"));
		assertEquals("孙八", new LockCustomersDB(app).getItemByOpenId(201, "o-sun").getNickname());

		// The view shows orders in reverse of the stored list, so row 0 is stored index 1. Its
		// buttons are emptied after the server records the action.
		row(orders, R.id.weimob_chatorder_listview, 0).findViewById(R.id.pushmsg_order_listitem_bottom_ok).performClick();
		assertTrue(await(() -> "Confirm".equals(state("notice", "OrderId", "A1", "Action"))));
		assertTrue(await(() -> new OrderMsgDB(app).list(201).get(1).getButton().isEmpty()));

		// A push that arrives while the list is open shows up without reopening it.
		sim("Notice", "aid", 201, "module", "Order", "moduletype", "Order", "orderid", "A3", "title", "退款申请", "describe", "申请退款");
		assertTrue(await(() -> ((ListView) orders.findViewById(R.id.weimob_chatorder_listview)).getCount() == 3));
	}

	/**
	 * J39: platform notices (single and multi news, a news without a link) open their pages; member
	 * notices are read on opening and new ones appear live.
	 */
	@Test
	public void platformAndMemberNoticesFromTheMessageList() throws Exception {
		WeimobMainGroupActivity main = mainScreen();
		// Three news notices are pushed: a single one, one with two items, and one whose link
		// field is empty.
		sim("Notice", "aid", 201, "module", "Weimob", "moduletype", "News", "title", "活动", "news", "年终活动^活动^http://127.0.0.1:9/news/1?id=1^");
		sim("Notice", "aid", 201, "module", "Weimob", "moduletype", "News", "title", "合集", "news", "新品^新品上市^http://127.0.0.1:9/news/2?id=2^;教程^使用教程^http://127.0.0.1:9/news/3?id=3^");
		sim("Notice", "aid", 201, "module", "Weimob", "moduletype", "News", "title", "无链接", "news", "说明^说明^^");
		WeimobChatWeimobActivity weimob = openFixedRow(main, "openid_ofweimob2", 3, WeimobChatWeimobActivity.class);
		assertEquals(0, new WeimobMsgDB(app).getUnreadCount(201));
		row(weimob, R.id.weimob_chatweimob_listview, 0).findViewById(R.id.pushmsg_weimob_news_single_layout).performClick();
		WebView page = (WebView) open(WeimobChatWeimobWebActivity.class).findViewById(R.id.chatweblayout_webview);
		// The loaded URL is the news link with &APP=true appended.
		assertEquals("http://127.0.0.1:9/news/1?id=1&APP=true", shadowOf(page).getLastLoadedUrl());
		View multi = row(weimob, R.id.weimob_chatweimob_listview, 1);
		// The multi card's title text is the first item, yet tapping child 0 of its news container
		// opens the second item's link.
		assertEquals("新品", text(multi, R.id.pushmsg_weimob_news_multi_layout_text));
		((ViewGroup) multi.findViewById(R.id.pushmsg_weimob_news_multi_layout_news)).getChildAt(0).performClick();
		page = (WebView) open(WeimobChatWeimobWebActivity.class).findViewById(R.id.chatweblayout_webview);
		assertEquals("http://127.0.0.1:9/news/3?id=3&APP=true", shadowOf(page).getLastLoadedUrl());
		row(weimob, R.id.weimob_chatweimob_listview, 2).findViewById(R.id.pushmsg_weimob_news_single_layout).performClick();
		// A news item without a link still opens the page screen, which loads nothing.
		assertNull(shadowOf((WebView) open(WeimobChatWeimobWebActivity.class).findViewById(R.id.chatweblayout_webview)).getLastLoadedUrl());

		// The notice list is left and paused before the member push, so the message list counts
		// that push as unread.
		weimob.findViewById(R.id.common_toplayout_left).performClick();
		controller(weimob).pause();
		sim("Notice", "aid", 201, "module", "Member", "moduletype", "Member", "openid", "o-sun", "title", "新会员", "describe", "孙八成为会员", "attribute", "等级^银卡^Text");
		controller(main).resume();
		WeimobChatMemberActivity members = openFixedRow(main, "openid_ofmember4", 1, WeimobChatMemberActivity.class);
		assertEquals(0, new MemberMsgDB(app).getUnreadCount());
		sim("Notice", "aid", 201, "module", "Member", "moduletype", "Member", "title", "会员升级", "describe", "孙八升为金卡");
		// A member push that arrives while its list is open is shown and stays read.
		assertTrue(await(() -> ((ListView) members.findViewById(R.id.weimob_chatmember_listview)).getCount() == 2));
		assertEquals(0, new MemberMsgDB(app).getUnreadCount());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the update row and waits for the installer the download opens; returns the downloaded file's text. */
	private String installerAfterDownload(boolean cancelable) throws Exception {
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The most recently shown ProgressDialog is the download one, and its cancelable flag is
		// what differs between optional and forced updates.
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
		assertEquals(cancelable, shadowOf(progress).isCancelable());
		// This returns the contents of the file the installer intent points to.
		return new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8);
	}

	/**
	 * J40: About checks the version at the stand-in: no update, an optional update (offered, then
	 * downloaded and handed to the installer), a forced one (downloaded at once); an unreachable
	 * server leaves the status; the rows open guide, function intro, feedback, terms and the call.
	 */
	@Test
	public void aboutVersionCheckAndRows() throws Exception {
		login("kf01", "123456");
		// versioncode 112 matches the shown "V 1.1.2", so the check reports the latest version.
		sim("Version", "versioncode", 112, "minversioncode", 100);
		WeimobAboutActivity about = build(WeimobAboutActivity.class, new Intent(app, WeimobAboutActivity.class));
		assertEquals("V 1.1.2", text(about, R.id.versionTxtView));
		assertTrue(await(() -> text(about, R.id.about_update_info).equals(string(R.string.yishizuixinbanben))));

		// A higher version with a lower minimum is optional: an offer appears and the update info
		// shows the new version name.
		sim("Version", "versioncode", 113, "minversioncode", 100);
		click(about, R.id.about_update_layout);
		assertTrue(await(() -> StartRunner.alert() != null));
		AlertDialog offer = StartRunner.alert();
		assertTrue(texts(offer.getWindow().getDecorView()).contains(string(R.string.youxindebanbenfdabu)));
		assertEquals("1.1.3", text(about, R.id.about_update_info));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("stand-in package 1.1.3", installerAfterDownload(true));

		// Raising the minimum to the new version forces the update: no offer appears, and the
		// download dialog cannot be cancelled.
		sim("Version", "versioncode", 113, "minversioncode", 113);
		click(about, R.id.about_update_layout);
		assertEquals("stand-in package 1.1.3", installerAfterDownload(false));
		// a server that gives no length still leads to the installer; a failed download closes the dialog
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// In this HTTP server a response length of 0 means a chunked body, so no content length is
		// sent.
		chunked.createContext("/", x -> { x.sendResponseHeaders(200, 0); x.getResponseBody().write("no length".getBytes()); x.close(); });
		chunked.start();
		// updatemust is called directly so that the download comes from this server.
		about.updatemust("http://127.0.0.1:" + chunked.getAddress().getPort() + "/update.apk");
		assertEquals("no length", installerAfterDownload(false));
		chunked.stop(0);
		// A download from an unreachable address must close the progress dialog.
		about.updatemust(DEAD + "update.apk");
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));

		// When the version server is unreachable, the last update info stays as it was.
		System.setProperty("weimob.server", DEAD);
		click(about, R.id.about_update_layout);
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("1.1.3", text(about, R.id.about_update_info));
		System.setProperty("weimob.server", server);

		click(about, R.id.about_welcome_layout);
		WeimobGuideActivity guide = open(WeimobGuideActivity.class);
		// Entering from a guide that About opened must finish the guide without starting another
		// screen.
		StartRunner.enterFromGuide(guide);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The two arrays are parallel: each row opens the screen at the same index, and that
		// screen's back button finishes it.
		int[] rows = { R.id.about_function_layout, R.id.about_feedback_layout, R.id.about_copyright_contact_1 };
		Class<?>[] screens = { WeimobFunctionActivity.class, WeimobFeedbackActivity.class, WeimobStipulationActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(about, rows[i]);
			Activity screen = open(screens[i].asSubclass(Activity.class));
			click(screen, R.id.common_toplayout_left);
			assertTrue(screen.isFinishing());
		}
		// The contact row asks for confirmation before it starts the call intent.
		click(about, R.id.about_copyright_contact_2);
		confirm();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}
}
