/*
 * Drives the app under Robolectric against an in-process Backend. Each test logs in as kf01,
 * usually binds the push service through socket(backend, 1), sends events with sim, and then polls
 * with await until notices, database counts or user fields show the result. Before each test,
 * fresh empties the static singletons and listener lists. After each test, pause pauses every
 * activity that StartRunner recorded as built. A test that opens a socket destroys its
 * ServiceController at the end, and reconnects leaves a newly started backend in the shared field.
 */
package com.hs.weimob;

import static com.hs.weimob.MessageJobsTest.login;
import static com.hs.weimob.MessageJobsTest.notices;
import static com.hs.weimob.MessageJobsTest.socket;
import static com.hs.weimob.MessageJobsTest.takeOver;
import static com.hs.weimob.StartRunner.alert;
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import backend.Backend;

import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.WeimobMsgDB;
import com.hs.weimob.entities.User;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.NotificationUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The push socket and what hangs on it, against the backend stand-in, as agent kf01 (小王,
 * account 101): re-login at start, logged in elsewhere, every event type and its notice,
 * reconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketJobsTest extends BackendTestBase {

	@Before
	public void fresh() {
		StartRunner.allowEmbeddedActivities();
		// Nulling the static singleton fields means the next getInstance call cannot hand back the
		// user or socket objects from the previous test.
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		// These lists are static, so without clearing them, listeners registered in an earlier
		// test would still receive events in this one.
		SingleSocketService.list.clear();
		INotificationReceiver.list.clear();
	}

	@After
	public void pause() {
		// pause is also called directly in the middle of a test, so clearing the list afterwards
		// keeps the @After run from pausing the same controllers a second time.
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			controller.pause();
		}
		StartRunner.built.clear();
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** J05, J12: offline, the stored account opens the main screen as it is; Home leaves a notice. */
	@Test
	public void offlineStartAndHomeNotice() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		// The homekey reason on this broadcast is what the test expects to raise the always-on
		// notice that the entry screen must later remove.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		assertTrue(await(() -> shadowOf(manager()).getNotification(NotificationUtil.NOTIFICATION_ALWAYS_ID) != null));
		User user = UserCenter.getInstance(main).getUser();
		user.setOnlinetype(2);
		UserCenter.getInstance(main).updateUserOnlineType(user);
		sim("Version", "versioncode", 112, "minversioncode", 100);
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and online type set to 2, the entry screen has to reuse the
		// stored account rather than log in again.
		shadowOf(net).setActiveNetworkInfo(null);
		// Clearing the started services now means the null check after build sees only services
		// started by the entry activity.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		build(WeimobEntryActivity.class, null);
		assertTrue(started() instanceof WeimobMainGroupActivity);
		assertNull(shadowOf(manager()).getNotification(NotificationUtil.NOTIFICATION_ALWAYS_ID));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(2, UserCenter.getInstance(main).getUser().getOnlinetype());
	}

	/** J06: logged in elsewhere: notice and dialog; log in again (events come again), or leave. */
	@Test
	public void elsewhereLoginAgainOrLeave() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		ServiceController<SingleSocketService> socket = socket(backend, 1);
		main.findViewById(R.id.tab_text_3).performClick();
		// Nothing from this first message may become a notice; the assertion on 一 after leaving
		// confirms it.
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "一");
		sim("Elsewhere", "id", 1);
		assertTrue(await(() -> alert() != null));
		assertTrue(texts(alert().getWindow().getDecorView()).contains("该账号已在异地登录"));
		assertTrue(notices().contains("该账号当前在异地登陆"));
		// The Elsewhere event leaves online type 4 stored on the user, and the positive button
		// must bring it back to 1.
		assertEquals(4, UserCenter.getInstance(main).getUser().getOnlinetype());

		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> UserCenter.getInstance(main).getUser().getOnlinetype() == 1));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SingleSocketService.class.getName(), restart.getComponent().getClassName());
		// Robolectric only records the service start, so startCommand delivers it to the bound
		// controller before the next message is written.
		socket.startCommand(0, 2);
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "二");
		assertTrue(await(() -> notices().contains("新的消息：二")));

		// Resetting drops the dismissed dialog, so the await below waits for the dialog raised by
		// the second Elsewhere event.
		ShadowDialog.reset();
		sim("Elsewhere", "id", 1);
		assertTrue(await(() -> alert() != null));
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(await(() -> !UserCenter.getInstance(main).isLogin()));
		assertTrue(started() instanceof WeimobLoginActivity);
		assertFalse(notices().contains("新的消息：一"));
		socket.destroy();
	}

	/** J05, J11: after "logged in elsewhere" a new login on the login screen gets socket lines again. */
	@Test
	public void elsewhereThenNewLoginDelivers() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		ServiceController<SingleSocketService> socket = socket(backend, 1);
		sim("Elsewhere", "id", 1);
		assertTrue(await(() -> UserCenter.getInstance(main).getUser().getOnlinetype() == 4));
		login("kf01", "123456");
		socket.startCommand(0, 2);
		// Pausing the built activities puts the app in the background, which is the case where the
		// new message must show up as a notice.
		pause();
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "又来了");
		assertTrue(await(() -> notices().contains("新的消息：又来了")));
		socket.destroy();
	}

	/** J11, J12: each event type is stored and noticed; muted customers and notice kinds stay silent. */
	@Test
	public void eventTypesAndNotices() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		ServiceController<SingleSocketService> socket = socket(backend, 1);
		NewsTipDB muted = new NewsTipDB(main);
		// Both entries are muted. The o-li message must still count as unread while raising no
		// notice.
		muted.add(101, "o-li");
		muted.add(101, "openid_oforder3");
		takeOver(101, 1, "o-li");
		sim("Write", "aid", 101, "openid", "o-li", "content", "悄悄话");
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "发货了吗");
		MsgDB chats = new MsgDB(main);
		// Both conditions are polled together because unread storage and notice posting can finish
		// in either order.
		assertTrue(await(() -> chats.getUnReadCount(101, 1, "o-li") == 2 && notices().contains("新的消息：发货了吗")));
		assertFalse(notices().toString().contains("悄悄话"));

		User user = UserCenter.getInstance(main).getUser();
		// These settings change the alert style. The following message must use the type_2 sound
		// and no vibration pattern.
		user.setSet_msg_sy_type(2);
		user.setSet_msg_zd(0);
		UserCenter.getInstance(main).updateUser(user);
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "在吗");
		assertTrue(await(() -> notices().contains("新的消息：在吗")));
		Notification last = shadowOf(manager()).getAllNotifications().get(0);
		// Starts from the first notification and keeps the last one whose ticker matches, so an
		// earlier notice with other settings is not checked.
		for (Notification n : shadowOf(manager()).getAllNotifications()) {
			last = "新的消息：在吗".equals(n.tickerText) ? n : last;
		}
		assertTrue(last.sound.toString().endsWith("/" + R.raw.type_2));
		assertNull(last.vibrate);

		sim("Write", "aid", 101, "openid", "o-qian", "content", "又来了");
		sim("Write", "aid", 101, "openid", "o-wang", "content", "转过来了吗");
		sim("Visit", "aid", 101, "openid", "o-new", "nickname", "访客", "page", "http://127.0.0.1/shop");
		sim("Notice", "aid", 101, "module", "Weimob", "title", "公告", "describe", "");
		sim("Notice", "aid", 101, "module", "Order", "title", "新订单", "describe", "");
		sim("Notice", "aid", 101, "module", "Member", "title", "新会员", "describe", "");
		assertTrue(await(() -> notices().containsAll(java.util.Arrays.asList("新客户加入[等待中]列表", "新客户加入[转接中]列表",
				"新客户加入[浏览中]列表", "收到新的微盟消息", "收到新的会员消息"))));
		// The order notice is checked in the order database, not among notices, because no order
		// notice text may appear.
		assertTrue(await(() -> new OrderMsgDB(main).getLastMsg().contains("新订单")));
		assertFalse(notices().contains("收到新的订单消息"));
		assertTrue(new WeimobMsgDB(main).getUnreadCount(101) > 0);

		// away, a customer taken over on the PC writes while the list (paused) does not know it yet
		ActivityController<? extends Activity> group = StartRunner.built.get(StartRunner.built.size() - 1);
		group.pause();
		user.setOnlinetype(2);
		UserCenter.getInstance(main).updateUserOnlineType(user);
		takeOver(101, 1, "o-zhao");
		sim("Write", "aid", 101, "openid", "o-zhao", "content", "你好");
		assertTrue(await(() -> chats.getUnReadCount(101, 1, "o-zhao") == 1));
		// Resuming returns the group to the state the @After pause expects.
		group.resume();
		socket.destroy();
	}

	/** J11: the socket comes back after the stand-in restarts, and after a connection reset. */
	@Test
	public void reconnects() throws Exception {
		WeimobMainGroupActivity main = login("kf01", "123456");
		ServiceController<SingleSocketService> socket = socket(backend, 1);
		backend.stop();
		backend = new Backend("stubs/backend/seed.txt");
		backend.start(0, 0);
		// The new backend listens on fresh ports, so the HTTP base in the system property has to
		// follow it.
		System.setProperty("weimob.server", "http://127.0.0.1:" + backend.httpPort() + "/");
		// it comes back on a free port, and the stored address follows it (rebinding the old port failed at times)
		User user = UserCenter.getInstance(main).getUser();
		user.setSlbPort(String.valueOf(backend.socketPort()));
		// Waits until the client has opened exactly one connection to the new backend.
		assertTrue(await(() -> backend.connections(1) == 1));

		// Port 0 on the loopback address gives a free port. The 20-second timeout makes accept
		// throw instead of hanging if the client never connects.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(20000);
			user.setSlbSocketIp("127.0.0.1");
			user.setSlbPort(String.valueOf(server.getLocalPort()));
			// Stopping the backend drops the current connection, so the client's next attempt goes
			// to the address just stored on the user.
			backend.stop();
			Socket first = server.accept();
			InputStream payload = first.getInputStream();
			// The client writes at least one byte after connecting. This read confirms the
			// connection is live before it is reset.
			assertTrue(payload.read(new byte[1000]) > 0);
			Thread.sleep(1500);
			// Linger on with timeout 0 makes close abort the connection with a reset instead of a
			// normal shutdown.
			first.setSoLinger(true, 0);
			first.close();
			// A second accept within the timeout proves the client reconnected after the reset.
			server.accept().close();
		}
		socket.destroy();
		// The previous backend was stopped, so a new one is started for the tests that follow.
		backend = new Backend("stubs/backend/seed.txt");
		backend.start(0, 0);
	}
}
