/*
 * Drives the tab group screen WeimobMainGroupActivity through the real login screen and checks its
 * message tab against the backend of BackendTestBase. Its static helpers are also used by other
 * tests: login walks the login screen and the account picker, list and row find shown rows, pull
 * forces a poll, takeOver changes the backend as the PC client would, notices reads posted
 * notifications, and socket connects the socket service. Each test starts with cleared singletons
 * and handler lists and ends with every built screen paused. Checks wait with await, since polls,
 * timers and pushes land after the action that causes them.
 */
package com.hs.weimob;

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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.childactivities.ChildMessageActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.ShareDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.GetHistoryChatMsgByAIdAndOpenIdURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.view.SlideView;

import java.util.ArrayList;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * The message tab against the backend stand-in: the list (poll, counts, notice rows, search), the
 * slide buttons and the rules that run on its timer. Agent kf01 (小王, account 101) serves 张三
 * (o-zhang, marked 老客户); 李四 (o-li) waits; the platform login shop has account 201.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends BackendTestBase {

	@Before
	public void fresh() {
		StartRunner.allowEmbeddedActivities();
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		SingleSocketService.list.clear();
		// INotificationReceiver.list is static like the socket list, so receivers left by an
		// earlier test are dropped too.
		INotificationReceiver.list.clear();
	}

	@After
	public void pause() {
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			controller.pause();
		}
		StartRunner.built.clear();
	}

	/** Logs in through the login screen (and the account picker) to the main screen. */
	static WeimobMainGroupActivity login(String name, String password) throws Exception {
		Activity login = build(WeimobLoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		Activity next = started();
		// When login leads to the account picker, its top-right button confirms and goes on to the
		// main screen.
		if (next instanceof WeimobUserSelectActivity) {
			next.findViewById(R.id.common_toplayout_right).performClick();
			next = started();
		}
		return (WeimobMainGroupActivity) next;
	}

	static ListView list(Activity messages) {
		return ((PullToRefreshSlideListView) messages.findViewById(R.id.list)).getRefreshableView();
	}

	/**
	 * Looks only at children the list has laid out, so a row out of view or not yet bound gives
	 * null.
	 */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i), false).contains(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Starts pull-to-refresh as a user's pull would, which makes the tab poll at once.
	 */
	static void pull(Activity messages) {
		((PullToRefreshSlideListView) messages.findViewById(R.id.list)).setRefreshing();
	}

	/** What the agent does on the PC client: take over a customer. */
	static void takeOver(int aid, int id, String openid) {
		// Takes over the customer for agent id of account aid, so the customer then appears in
		// that agent's list.
		call(AccessOrRefusedCustomerUserURL.generate(aid, id, openid, "小王", "true", "", ""));
	}

	static List<CharSequence> notices() {
		List<CharSequence> texts = new ArrayList<CharSequence>();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Only ticker texts are collected; the tests tell notices apart by them.
			texts.add(n.tickerText);
		}
		return texts;
	}

	static ServiceController<SingleSocketService> socket(Backend backend, int agent) throws Exception {
		ServiceController<SingleSocketService> service = Robolectric.buildService(SingleSocketService.class).create().startCommand(0, 1);
		// Returns only once the backend counts one connection for the agent, so later events go
		// through the socket path.
		assertTrue(await(() -> backend.connections(agent) == 1));
		return service;
	}

	/** J08: polled customers with unread counts and the badge; search; open a chat. */
	@Test
	public void listPollsCountsSearchesAndOpensChat() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		// The message tab runs inside the group screen's LocalActivityManager and is reached as
		// its current activity.
		ChildMessageActivity messages = (ChildMessageActivity) main.getLocalActivityManager().getCurrentActivity();
		main.findViewById(R.id.tab_text_3).performClick();
		main.findViewById(R.id.tab_text_1).performClick();
		// Switching to the settings tab and back must leave the message screen registered for
		// socket pushes exactly once.
		assertEquals(1, SingleSocketService.list.stream().filter(h -> h == messages).count());

		takeOver(101, 1, "o-li");
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "还在吗");
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "快点发货");
		pull(messages);
		ListView list = list(messages);
		// Two Writes from o-zhang give the marked row 2 unread and o-li shows 1, so the badge
		// below sums them: 2 + 1 = 3.
		assertTrue(await(() -> row(list, "李四") != null && texts(row(list, "老客户")).contains("2")));
		assertTrue(texts(row(list, "李四")).contains("1"));
		assertEquals("3", ((TextView) main.findViewById(R.id.tab_count_text)).getText().toString());

		EditText search = (EditText) messages.findViewById(R.id.common_search_edit);
		// Searching '李' keeps o-li's row and hides the marked one; clearing the search brings both
		// back.
		search.setText("李");
		assertTrue(await(() -> row(list, "李四") != null && row(list, "老客户") == null));
		search.setText("");
		assertTrue(await(() -> row(list, "李四") != null && row(list, "老客户") != null));

		// Position 1 is the search header, not a customer.
		assertFalse(list.getAdapter().isEnabled(1));
		View zhang = row(list, "老客户");
		// A row click opens the chat with the customer in the 'item' extra.
		list.performItemClick(zhang, list.getPositionForView(zhang), 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(WeimobChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("o-zhang", ((LockCustomer2) chat.getSerializableExtra("item")).getOpenid());
	}

	/** J08, J12: a platform account's notice rows; a muted notice kind stays silent. */
	@Test
	public void platformNoticeRows() throws Exception {
		// The platform login of account 201, whose list also holds the notice rows.
		WeimobMainGroupActivity main = login("shop", "888888");
		Activity messages = main.getLocalActivityManager().getCurrentActivity();
		takeOver(201, 3, "o-sun");
		pull(messages);
		ListView list = list(messages);
		assertTrue(await(() -> row(list, "孙八") != null && row(list, "平台消息") != null && row(list, "订单消息") != null));

		// This NewsTipDB entry for account 201 goes with the Order notice posting no notification,
		// while the Weimob notice still posts one.
		new NewsTipDB(main).add(201, "openid_oforder3");
		sim("Notice", "aid", 201, "module", "Order", "title", "新订单", "describe", "孙八下单");
		sim("Notice", "aid", 201, "module", "Weimob", "title", "公告", "describe", "今晚升级");
		assertTrue(await(() -> texts(list).contains("新订单") && texts(list).contains("公告")));
		assertTrue(notices().contains("收到新的微盟消息"));
		assertFalse(notices().contains("收到新的订单消息"));

		// newest first: the notice rows move above the customer, on the rows the customer used
		pull(messages);
		assertTrue(await(() -> list.indexOfChild(row(list, "孙八")) > list.indexOfChild(row(list, "订单消息"))));
		// Notice rows offer no refuse: their delete button has no click listener.
		assertNull(shadowOf((View) row(list, "平台消息").findViewById(R.id.delete)).getOnClickListener());

		// the customer's row, slid open, moves up: the notice row shown on its view is closed
		SlideView sun = (SlideView) row(list, "孙八");
		// A 200 px left swipe (down at x 300, then move and up at 100) slides o-sun's row open.
		for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
			sun.onRequireTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 10, 0));
		}
		assertEquals(SlideView.SLIDE_STATUS_ON, sun.getSlideStatus());
		// Pushing o-sun's timestamp 60 s ahead and reloading through the emptied search puts it
		// back on top, so its old view now shows a notice row.
		new LockCustomersDB(main).updateTimestamp("o-sun", 201, System.currentTimeMillis() + 60000);
		((EditText) messages.findViewById(R.id.common_search_edit)).setText("");
		assertTrue(await(() -> list.indexOfChild(row(list, "孙八")) < list.indexOfChild(row(list, "订单消息"))));
		// The reused view must not keep the open state of the row it showed before.
		assertFalse(texts(sun, false).contains("孙八"));
		assertEquals(SlideView.SLIDE_STATUS_OFF, sun.getSlideStatus());
	}

	/** J09: remove a flag, flag again through the mark screen, refuse a customer. */
	@Test
	public void slideFlagAndRefuse() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		Activity messages = main.getLocalActivityManager().getCurrentActivity();
		ListView list = list(messages);
		LockCustomersDB locks = new LockCustomersDB(main);
		assertTrue(await(() -> row(list, "老客户") != null));
		// The seed gives o-zhang flag 2.
		assertEquals(2, locks.getItemByOpenId(101, "o-zhang").getFlag());

		// With a flag set, the flag button clears it to 0; with none, the same button opens the
		// mark screen.
		row(list, "老客户").findViewById(R.id.flag).performClick();
		assertTrue(await(() -> locks.getItemByOpenId(101, "o-zhang").getFlag() == 0));
		row(list, "老客户").findViewById(R.id.flag).performClick();
		Intent mark = shadowOf(main).getNextStartedActivity();
		assertEquals("message", mark.getStringExtra("from"));
		// The last built controller is the group screen; it is paused while the mark screen runs
		// and resumed afterwards, as a return to it would be, and then it shows the saved flag.
		ActivityController<? extends Activity> group = StartRunner.built.get(StartRunner.built.size() - 1);
		group.pause();
		UserMarkActivity marking = build(UserMarkActivity.class, mark);
		((EditText) marking.findViewById(R.id.usermark_text)).setText("要发票");
		marking.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(() -> marking.isFinishing()));
		group.resume();
		// With no flag picked in the mark screen, the saved flag is 1, together with the typed
		// text.
		assertTrue(await(() -> locks.getItemByOpenId(101, "o-zhang").getFlag() == 1
				&& "要发票".equals(locks.getItemByOpenId(101, "o-zhang").getFlagmark())));

		// refuse the lower row; meanwhile it gets a message and the list is re-sorted
		takeOver(101, 1, "o-li");
		sim("Write", "aid", 101, "openid", "o-li", "content", "在线吗");
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "发票呢");
		pull(messages);
		assertTrue(await(() -> row(list, "李四") != null));
		// Which row is lower depends on how the two Writes get sorted, so the lower and upper rows
		// are worked out at run time.
		boolean liLower = list.indexOfChild(row(list, "李四")) > list.indexOfChild(row(list, "老客户"));
		String lower = liLower ? "李四" : "老客户", upper = liLower ? "老客户" : "李四";
		String upperId = liLower ? "o-zhang" : "o-li";
		MsgDB chats = new MsgDB(main);
		// The upper customer's unread count is kept to check that the refuse leaves it untouched.
		int unread = chats.getUnReadCount(101, 1, upperId);
		row(list, lower).findViewById(R.id.delete).performClick();
		// The refused customer's timestamp moves 60 s ahead, which would sort it to the top if it
		// came back.
		locks.updateTimestamp(liLower ? "o-li" : "o-zhang", 101, System.currentTimeMillis() + 60000);
		EditText search = (EditText) messages.findViewById(R.id.common_search_edit);
		assertTrue(await(() -> row(list, lower) == null));
		search.setText(lower.substring(0, 1)); // a search at once (no poll while searching) reloads the store
		assertTrue(await(() -> row(list, lower) == null));
		search.setText("x");
		search.setText("");
		// Searching 'x' and then clearing it reloads the full list, in which only the upper row is
		// left.
		assertTrue(await(() -> row(list, lower) == null && row(list, upper) != null));
		assertEquals(unread, chats.getUnReadCount(101, 1, upperId));
		// The backend's own list for agent 1 no longer holds the refused customer's nickname.
		for (LockCustomer served : GetLockingWaitNewMsgJSON.getLockCustomers(call(GetLockingWaitNewMsgUrl.generate(101, 1)), null)) {
			assertFalse(served.getNickname().equals(liLower ? "李四" : "张三"));
		}
	}

	/**
	 * J10: with PC settings on, idle customers are refused and waiting ones taken over up to the
	 * set number; away, new messages get the auto-reply on the poll and the socket paths.
	 */
	@Test
	public void pcRulesAndAwayReplies() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		main.findViewById(R.id.tab_text_3).performClick();
		// Turns on the PC-settings switch on the settings tab, after which the user has
		// set_use_pcset 1.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.setting_sydncysz_check).performClick();
		UserCenter users = UserCenter.getInstance(main);
		assertEquals(1, users.getUser().getSet_use_pcset());
		// The last auto-refuse is set 31 minutes back, so the idle rule is due on the message
		// tab's next timer run.
		new ShareDB(main).setAutoRefuseTimestamp(System.currentTimeMillis() - 31 * 60000);
		main.findViewById(R.id.tab_text_1).performClick();
		Activity messages = main.getLocalActivityManager().getCurrentActivity();
		// The idle customer is refused, and its history gets the '长时间未回复' message.
		assertTrue(await(() -> call(GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 0, "o-zhang", 0, 20, 0)).contains("长时间未回复")));
		// o-li, who was waiting, is taken over and shows in the list.
		assertTrue(await(() -> row(list(messages), "李四") != null));

		User user = users.getUser();
		// Online type 2 is away, so a new message gets the away reply.
		user.setOnlinetype(2);
		users.updateUserOnlineType(user);
		String history = GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 0, "o-li", 0, 20, 0);
		sim("Write", "aid", 101, "openid", "o-li", "content", "有人吗");
		pull(messages);
		// A split into 2 parts means one '离开状态' reply, from the poll path; 3 parts after the
		// socket push means a second reply, from the socket path.
		assertTrue(await(() -> call(history).split("离开状态").length == 2));
		ServiceController<SingleSocketService> socket = socket(backend, 1);
		sim("Write", "aid", 101, "openid", "o-li", "content", "人呢");
		assertTrue(await(() -> call(history).split("离开状态").length == 3));
		socket.destroy();
	}
}
