/*
 * Drives the customer screens of a Robolectric-built app against a local backend that serves a
 * seed file, and checks what each screen shows and what the server keeps afterwards. Before each
 * test the backend is restarted on an extended seed and the app is pointed at it through the
 * weimob.server system property. The first agent then logs in, and the taken-over customers are
 * stored locally. Tests move between screens by clicking views, taking the next started intent,
 * building that activity with StartRunner.build and handing results back by hand. After each test
 * every built controller is paused and StartRunner.built is emptied.
 */
package com.hs.weimob;

import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.hs.weimob.chatting.ChatSettingActivity;
import com.hs.weimob.chatting.ChattingChangeActivity;
import com.hs.weimob.chatting.ChattingHistoryUserActivity;
import com.hs.weimob.chatting.CustomerTagActivity;
import com.hs.weimob.childactivities.ChildContactActivity;
import com.hs.weimob.childactivities.ChildFlagActivity;
import com.hs.weimob.chatting.ChattingHistoryActivity;
import com.hs.weimob.chatting.ChattingLocalHistoryActivity;
import com.hs.weimob.chatting.CustomerBZActivity;
import com.hs.weimob.chatting.CustomerDetailActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MsgHistoryDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.Tag;
import com.hs.weimob.image.ImageViewerActivity;
import com.hs.weimob.json.BaseJSON;
import com.hs.weimob.json.GetCustomerUserByOpenIdJSON;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.json.GetWeTagsByOpenIdJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.media.SoundPlayer;
import com.hs.weimob.mark.UserFlagActivity;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshListView;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.url.BaseURL;
import com.hs.weimob.url.GetAddressBookListURL;
import com.hs.weimob.url.GetCustomerUserByOpenIdURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.url.GetWeTagsByOpenIdURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The customer jobs against the backend stand-in, as agent kf01 (小王) of account 101: detail and
 * take-over (J22), remark (J23), tags (J24), history (J25), transfer (J26) and marks (J27).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest extends BackendTestBase {

	/**
	 * Shared by every test; the connectivity manager and the network it reports at construction
	 * are kept so history(false) can remove the active network and history(true) can put the same
	 * one back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	private final NetworkInfo network = connectivity.getActiveNetworkInfo();

	/** The common seed plus a third agent, ten tags, and twelve more chats with 钱七 (two history pages). */
	@Before
	public void loggedIn() throws Exception {
		// The common seed is read as UTF-8 text and extended in memory, so the file on disk is
		// never changed.
		StringBuilder seed = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.txt")), StandardCharsets.UTF_8));
		// The agent with Id 5 is the one the transfer test expects to receive the customer,
		// checked by reading agent 5's address book.
		seed.append("agent|Id=5|AId=101|BId=11|MemGrade=1|UserName=kf03|Pwd=123456|NickName=小张|Role=2\n");
		// Seven tags with ids 11 to 17 are appended; the tag screen then counts 11 rows, with the
		// first tag read at position 1.
		for (int i = 11; i <= 17; i++) {
			seed.append("tag|Id=" + i + "|AId=101|TagName=标签" + i + "\n");
		}
		// Twelve chats with customer o-qian are added, so the history spans two pages of 10
		// together with the chats already in the common seed (15 in all).
		for (int i = 1; i <= 12; i++) {
			// FromType and ReplyUserId by index: odd i gives FromType 1; i divisible by 4 gives
			// FromType 2 with ReplyUserId 2; other even i give FromType 2 with ReplyUserId 1. For
			// example, i=4 answers as user 2 and i=6 as user 1.
			String who = i % 2 == 1 ? "1|ReplyUserId=1" : i % 4 == 0 ? "2|ReplyUserId=2" : "2|ReplyUserId=1";
			// Index 6 is a news item, 10 an image, 11 a voice clip whose PicUrl field carries 5,
			// and 12 a face code. The rest are plain texts, so the search for the even-index word
			// matches exactly i = 2, 4 and 8.
			String what = i == 6 ? "news|Title=冬季新品上市|Description=新品|PicUrl=http://127.0.0.1/img/401.jpg"
					: i == 10 ? "image|PicUrl=http://127.0.0.1/img/10.jpg" : i == 11 ? "voice|Content=http://127.0.0.1/v/11.amr|PicUrl=5"
					: i == 12 ? "text|Content=[/:9/]好的" : "text|Content=" + (i % 2 == 1 ? "问题" : "回答") + i;
			// Ids run 1001 to 1012 and the minute is 10+i, so later indexes are newer: the
			// newest-first page 1 shows i=12 at row 0, the clip i=11 at row 1, the image i=10 at
			// row 2 and the news i=6 at row 6.
			seed.append("chat|Id=" + (1000 + i) + "|AId=101|OpenId=o-qian|MsgType=" + what + "|FromType=" + who + "|AddTime=2026-12-16 10:" + (10 + i) + ":00\n");
		}
		// A temporary copy is written because Backend takes a file path; it is removed when the
		// JVM exits.
		File file = File.createTempFile("seed", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The backend started by the base class is stopped before being replaced, so only the new
		// one serves the extended seed.
		backend.stop();
		backend = new Backend(file.getPath());
		// The port it listens on is read back through httpPort() and written into the property the
		// app's requests use.
		backend.start(0, 0);
		System.setProperty("weimob.server", "http://127.0.0.1:" + backend.httpPort() + "/");

		StartRunner.allowEmbeddedActivities();
		// Clears the UserCenter singleton so the login that follows is not served from a previous
		// test's instance.
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		login("kf01");
		// Fills the local lock store before any screen opens, as the detail, remark and flag
		// screens read it.
		poll();
	}

	/** Stores the taken-over customers as the message list's poll stores them. */
	private void poll() {
		LockCustomersDB locks = new LockCustomersDB(app);
		// The server's current lock list is merged with the locks already stored for account 101,
		// which are passed in as the second argument.
		locks.update(GetLockingWaitNewMsgJSON.getLockCustomers(call(GetLockingWaitNewMsgUrl.generate(101, 1)), locks.getLockCustomers(101)));
	}

	@After
	public void pause() {
		// Pausing every controller built in the test, then emptying the static list, keeps
		// controller() from matching screens of an earlier test.
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			controller.pause();
		}
		StartRunner.built.clear();
	}

	private void login(String name) {
		// Signs in as the named agent with the seed's shared password; calling it again mid-test,
		// as with kf02, switches the current user.
		String answer = call(LoginUrl.generate(0, 0, app, name, "123456", "1"));
		// The parsed login answer replaces the users UserCenter holds, so screens built afterwards
		// act as this agent.
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, answer, name, "123456"));
	}

	/** The next screen the app starts, as its intent. */
	private Intent next() throws Exception {
		// A one-element array lets the lambda store the intent it polls for.
		// getNextStartedActivity removes the intent from the queue, so each call sees each start
		// once.
		final Intent[] next = new Intent[1];
		assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		return next[0];
	}

	/** Builds the next screen the app starts, which must be of the given class. */
	private <T extends Activity> T open(Class<T> type) throws Exception {
		Intent intent = next();
		// Fails early if the click started a different screen than the caller expects to build.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the screen shows all these texts. */
	private static void shows(Activity screen, String... expected) throws Exception {
		// Polls until every expected text appears in the window's view tree; on failure the
		// message lists all texts that were shown.
		boolean shown = await(() -> texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(expected)));
		assertTrue(texts(screen.getWindow().getDecorView()).toString(), shown);
	}

	private static String toast() {
		// Returns an empty string when no toast has appeared yet, so the contains checks fail
		// instead of throwing.
		return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView(), false).toString();
	}

	private static void returnResult(Activity caller, Intent started, Activity callee) {
		// Delivers the callee's result code and intent to the caller as if the callee had finished
		// and returned to it.
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static ActivityController<? extends Activity> controller(Activity screen) {
		// Finds the controller that built this screen so a test can pause and resume it; a screen
		// not built through StartRunner raises an AssertionError.
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			if (controller.get() == screen) {
				return controller;
			}
		}
		throw new AssertionError(screen);
	}

	private ChatSettingActivity chatSetting() {
		// The chat settings of customer o-zhang, the customer the remark, tag and transfer tests
		// change.
		return build(ChatSettingActivity.class, new Intent(app, ChatSettingActivity.class).putExtra("openid", "o-zhang"));
	}

	/** J22 from the contacts (openid only): profile, serving agents, web page; take over, refused to another agent. */
	@Test
	public void detailShowsProfileAndTakesOver() throws Exception {
		// An intent with only the openid, as the contacts list sends it; it is reused below for
		// the second agent.
		Intent contacts = new Intent(app, CustomerDetailActivity.class).putExtra("openid", "o-qian");
		CustomerDetailActivity detail = build(CustomerDetailActivity.class, contacts);
		shows(detail, "钱七", "账号：wm1005", "昵称：钱七", "中国 四川 成都", "男", "小王,小李");

		// Taking over opens the chat with that customer and records it in the recent list.
		detail.findViewById(R.id.customer_detail_bottomlayout).performClick();
		Intent chat = next();
		assertEquals(WeimobChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("o-qian", ((LockCustomer2) chat.getSerializableExtra("item")).getOpenid());
		assertNotNull(new RecentDB(app).getItemByOpenId(101, "o-qian"));

		// the page the customer is on opens in the app
		CustomerDetailActivity zhang = build(CustomerDetailActivity.class, new Intent(app, CustomerDetailActivity.class).putExtra("openid", "o-zhang"));
		// The customer's web address is loaded from the server, so the test waits for it before
		// clicking.
		assertTrue(await(() -> text(zhang, R.id.customerdetail_webaddress).equals("http://127.0.0.1/shop/item?id=7&from=menu")));
		zhang.findViewById(R.id.customerdetail_webaddress).performClick();
		assertEquals("http://127.0.0.1/shop/item?id=7&from=menu", next().getStringExtra("url"));

		// another agent cannot take over a customer that kf01 serves
		login("kf02");
		CustomerDetailActivity other = build(CustomerDetailActivity.class, contacts);
		assertTrue(await(() -> text(other, R.id.customerdetail_name).equals("钱七")));
		other.findViewById(R.id.customer_detail_bottomlayout).performClick();
		assertTrue(await(() -> StartRunner.alert() != null));
		assertTrue(texts(StartRunner.alert().getWindow().getDecorView()).containsAll(Arrays.asList("接入失败", "该客户已被其他客服接入")));
	}

	/** J22 from the chat settings and J23: the remark edited from the detail menu, too long or unsent refused, kept by the server. */
	@Test
	public void remarkFromDetailMenu() throws Exception {
		ChatSettingActivity setting = chatSetting();
		// Opening the detail from the settings carries more than the openid; the serving agent and
		// the remark name are shown.
		setting.findViewById(R.id.chatsetting_head_layout).performClick();
		CustomerDetailActivity detail = open(CustomerDetailActivity.class);
		assertTrue(await(() -> text(detail, R.id.customerdetail_kefu).equals("小王")));
		assertEquals("老客户", text(detail, R.id.customerdetail_name));

		// The top-right button opens a menu dialog whose first entry opens the remark screen.
		detail.findViewById(R.id.common_toplayout_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_frist).performClick();
		Intent started = next();
		CustomerBZActivity remark = build(CustomerBZActivity.class, started);
		EditText name = (EditText) remark.findViewById(R.id.customerbz_text);
		EditText note = (EditText) remark.findViewById(R.id.customerbz_msg);
		assertEquals("老客户", name.getText().toString());
		assertEquals("喜欢红色", note.getText().toString());
		// This name is longer than 20 characters, so saving is refused with a toast and the screen
		// stays open.
		name.setText("一个非常非常非常非常非常非常非常长的备注名字");
		remark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(toast().contains("备注名不能超过20个字"));
		assertFalse(remark.isFinishing());

		name.setText("张总");
		note.setText("只要蓝色L码");
		String server = BaseURL.server();
		// Port 1 on localhost has no server, so the save fails and the screen stays open; the
		// saved address is then restored so the next save reaches the backend.
		System.setProperty("weimob.server", "http://127.0.0.1:1/");
		remark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(() -> toast().contains("保存失败")));
		assertFalse(remark.isFinishing());
		System.setProperty("weimob.server", server);
		remark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(remark::isFinishing));
		// Only after the result is handed back does the detail show the new remark name; the
		// nickname line stays as it was.
		returnResult(detail, started, remark);
		assertEquals("张总", text(detail, R.id.customerdetail_name));
		assertEquals("昵称：张三", text(detail, R.id.customerdetail_nick));
		// Polling again reloads the lock store from the server, proving the remark and note were
		// kept there and not only on screen.
		poll();
		assertEquals("只要蓝色L码", new LockCustomersDB(app).getItemByOpenId(101, "o-zhang").getMark());
		assertEquals("张总", new LockCustomersDB(app).getItemByOpenId(101, "o-zhang").getMarkname());
		assertEquals("张总", GetCustomerUserByOpenIdJSON.parse(call(GetCustomerUserByOpenIdURL.generate(101, "o-zhang"))).getMarkname());
	}

	/** J24: the account's tags with the customer's ticked; none and over 8 refused; saved, read back on return. */
	@Test
	public void tagsTickedChangedAndSaved() throws Exception {
		ChatSettingActivity setting = chatSetting();
		assertTrue(await(() -> text(setting, R.id.chatsetting_bq).equals("老客户")));
		setting.findViewById(R.id.chatsetting_bq_layout).performClick();
		CustomerTagActivity tags = open(CustomerTagActivity.class);
		ListView list = ((PullToRefreshListView) tags.findViewById(R.id.customer_tag_listview)).getRefreshableView();
		// Waits for all 11 rows and for position 1, the customer's one tag, to be ticked.
		assertTrue(await(() -> list.getCount() == 11 && ((Tag) list.getItemAtPosition(1)).isSelected()));
		shows(tags, "老客户", "大客户", "待回访", "标签11");

		// Unticking the only ticked tag leaves none, which the save refuses.
		list.performItemClick(null, 1, 1);
		tags.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(toast().contains("请至少选择1个标签"));
		// Ticking positions 1 to 9 gives nine tags, one more than the limit of 8.
		for (int i = 1; i <= 9; i++) {
			list.performItemClick(null, i, i);
		}
		tags.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(toast().contains("最多只能选择8个标签"));
		// Unticking 1 and 4 to 9 from the nine leaves positions 2 and 3, which the server then
		// returns as tag ids 2 and 3.
		for (int i : new int[] { 1, 4, 5, 6, 7, 8, 9 }) {
			list.performItemClick(null, i, i);
		}
		tags.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(tags::isFinishing));
		assertTrue(toast().contains("已保存"));
		assertEquals(Arrays.asList(2, 3), GetWeTagsByOpenIdJSON.getTags(call(GetWeTagsByOpenIdURL.generate(101, "o-zhang"))));
		// Pausing and resuming the settings screen makes it reload the tag label from the server.
		controller(setting).pause().resume();
		assertTrue(await(() -> text(setting, R.id.chatsetting_bq).equals("大客户,待回访")));

		// with the server unreachable the refresh header stops, so the list can be pulled again
		System.setProperty("weimob.server", "http://127.0.0.1:1/");
		// Rebuilt with the same intent while the server is unreachable, so the load fails with a
		// toast.
		CustomerTagActivity failed = build(CustomerTagActivity.class, tags.getIntent());
		assertTrue(await(() -> toast().contains("获取失败")));
		// The refreshing label must be gone, or the list could not be pulled again.
		assertFalse(texts(failed.getWindow().getDecorView()).contains(app.getString(R.string.pull_to_refresh_refreshing_label)));

		// the customer's tags emptied elsewhere (a server where 张三 has none): the label empties too
		backend.stop();
		File bare = File.createTempFile("seed", ".txt");
		bare.deleteOnExit();
		// Every "|Tags=1" is removed from the common seed, so on this server the customer has no
		// tags; the extra rows from loggedIn are not in this file.
		Files.write(bare.toPath(), new String(Files.readAllBytes(Paths.get("stubs/backend/seed.txt")), StandardCharsets.UTF_8).replace("|Tags=1", "").getBytes(StandardCharsets.UTF_8));
		backend = new Backend(bare.getPath());
		backend.start(0, 0);
		System.setProperty("weimob.server", "http://127.0.0.1:" + backend.httpPort() + "/");
		controller(setting).pause().resume();
		assertTrue(await(() -> text(setting, R.id.chatsetting_bq).isEmpty()));
	}

	/** Opens the chat history of 钱七 from the contacts (last chat two days ago) with the agent picker. */
	private Activity history(boolean online) throws Exception {
		// The customer is fetched from the server and stamped two days old before being added to
		// the recent list, making it row 0 of the contacts.
		LockCustomer qian = GetCustomerUserByOpenIdJSON.parse(call(GetCustomerUserByOpenIdURL.generate(101, "o-qian")));
		qian.setTimestamp(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		new RecentDB(app).add(qian);
		// A null active network makes the history open from the local copy, while the kept network
		// makes it open online.
		shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
		ChildContactActivity contacts = build(ChildContactActivity.class, null);
		((ListView) contacts.findViewById(R.id.contact_listview)).performItemClick(null, 0, 0);
		// The first entry of the dialog leads to the agent picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_frist).performClick();
		ChattingHistoryUserActivity picker = open(ChattingHistoryUserActivity.class);
		ListView agents = (ListView) picker.findViewById(R.id.history_user_select_listview);
		// Four rows: an entry for all agents plus the three agents of the account.
		assertTrue(await(() -> agents.getCount() == 4));
		shows(picker, "全部", "小王", "小李", "小张");
		picker.findViewById(R.id.common_toplayout_right).performClick();
		// The network state chosen above decides which history screen the picker starts.
		return online ? open(ChattingHistoryActivity.class) : open(ChattingLocalHistoryActivity.class);
	}

	/** A history row as the adapter shows it, over the given recycled row. */
	private static View row(ListView list, int position, View recycled) {
		// Calls the adapter directly, so a test can render any row, and can pass a view that
		// another row used, without scrolling.
		return list.getAdapter().getView(position, recycled, list);
	}

	/** J25 online: pages of 10 with the arrows, search titled with each agent, faces, voice and image. */
	@Test
	public void historyPagesSearchPlayAndView() throws Exception {
		Activity history = history(true);
		ListView list = (ListView) history.findViewById(R.id.chathistory_listview);
		// Fifteen chats give page 1 of 2 with 10 rows; the back arrow is disabled on the first
		// page.
		shows(history, "聊天记录(1/2)");
		assertEquals(10, list.getCount());
		assertFalse(history.findViewById(R.id.history_back).isEnabled());
		history.findViewById(R.id.history_towards).performClick();
		shows(history, "聊天记录(2/2)");
		// Page 2 holds the remaining 5 rows, and the forward arrow is disabled on the last page.
		assertEquals(5, list.getCount());
		assertFalse(history.findViewById(R.id.history_towards).isEnabled());
		history.findViewById(R.id.history_backall).performClick();
		shows(history, "聊天记录(1/2)", "[/:9/]好的");

		// an agent's face shows as the chat screen shows it
		assertEquals("[/:9/]好的", ((TextView) row(list, 0, null).findViewById(R.id.chatting_item_out_textlayout)).getText().toString());
		// voice plays until its end, the image opens full screen
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/v/11.amr"), new ShadowMediaPlayer.MediaInfo(300, 0));
		row(list, 1, null).findViewById(R.id.chatting_item_in_soundlayout).performClick();
		// The clip's event key is "1" while it plays and must turn "2" once it ends.
		assertEquals(1, SoundPlayer.getInstance(app).isPlaying());
		assertEquals("1", ((Chats) list.getItemAtPosition(1)).getEventKey());
		assertTrue(await(() -> "2".equals(((Chats) list.getItemAtPosition(1)).getEventKey())));
		// Row 2 is the image at index 10, an outgoing row since its FromType is 2, and tapping it
		// opens the viewer with its address.
		row(list, 2, null).findViewById(R.id.chatting_item_out_imagelayout).performClick();
		Intent image = next();
		assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://127.0.0.1/img/10.jpg", image.getStringExtra("imageUrl"));
		assertEquals("1\"", clipSeconds(list, "2.5"));

		EditText search = (EditText) history.findViewById(R.id.common_search_edit);
		// Setting the text filters at once, without a submit: the matches are the answers at i =
		// 2, 4 and 8.
		search.setText("回答");
		ListView results = (ListView) history.findViewById(R.id.chathistory_resultlistview);
		assertEquals(3, results.getCount());
		shows(history, "小李", "回答8", "小王", "回答2");
		assertFalse(texts(history.getWindow().getDecorView()).contains("全部"));
		// Position 2 is the oldest match, i=2, which lies on page 2, so the history jumps there
		// and clears the search.
		results.performItemClick(null, 2, 2);
		shows(history, "聊天记录(2/2)");
		assertEquals("", search.getText().toString());
		// Having shown both pages, the local store holds all 15 chats for this customer.
		assertEquals(15, new MsgHistoryDB(app).getCount(101, 0, "o-qian"));

		// clearing empties the pages shown
		history.findViewById(R.id.history_delete).performClick();
		// The second dialog entry confirms the clearing; afterwards the history shows one empty
		// page.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_second).performClick();
		assertEquals(0, list.getCount());
		shows(history, "聊天记录(1/1)");
	}

	/** J25 offline: nothing before the first online visit, then the pages seen online from the local copy. */
	@Test
	public void historyOfflineFromLocalCopy() throws Exception {
		Activity local = history(false);
		// With no local copy yet, the title carries no page count and the list is empty.
		shows(local, "聊天记录");
		assertEquals(0, ((ListView) local.findViewById(R.id.chathistory_listview)).getCount());

		Activity online = history(true);
		shows(online, "聊天记录(1/2)");
		// Visiting both pages online stores them, so the next offline visit has them.
		online.findViewById(R.id.history_towardsall).performClick();
		shows(online, "聊天记录(2/2)");

		local = history(false);
		ListView list = (ListView) local.findViewById(R.id.chathistory_listview);
		shows(local, "聊天记录(1/2)", "[/:9/]好的");
		assertEquals(10, list.getCount());
		// the time line comes back on a row shown in place of a news row
		View news = row(list, 6, null);
		assertEquals(View.GONE, news.findViewById(R.id.chatting_item_out_toptime).getVisibility());
		assertEquals(View.VISIBLE, row(list, 4, news).findViewById(R.id.chatting_item_out_toptime).getVisibility());
		assertEquals("1\"", clipSeconds(list, "2.5"));
		// The second click on the last page changes nothing, so the title stays on page 2.
		local.findViewById(R.id.history_towards).performClick();
		local.findViewById(R.id.history_towards).performClick();
		shows(local, "聊天记录(2/2)");
		assertEquals(5, list.getCount());

		((EditText) local.findViewById(R.id.common_search_edit)).setText("回答");
		// The local search finds the same three answers as the online one.
		assertEquals(3, ((ListView) local.findViewById(R.id.chathistory_resultlistview)).getCount());
		shows(local, "小李", "小王", "回答4");
		assertFalse(texts(local.getWindow().getDecorView()).contains("全部"));
	}

	/** J26: the other agents, the tapped one gets the customer; back on the main screen; a second try fails. */
	@Test
	public void transferToAnotherAgent() throws Exception {
		chatSetting().findViewById(R.id.chatsetting_zjdh_layout).performClick();
		ChattingChangeActivity change = open(ChattingChangeActivity.class);
		ListView list = ((PullToRefreshListView) change.findViewById(R.id.changelist_listview)).getRefreshableView();
		// Three rows: the list holds the account's agents other than kf01, and two of them are
		// checked by name.
		assertTrue(await(() -> list.getCount() == 3));
		shows(change, "小李", "小张");
		// Position 2 is agent 5, as the address-book check of agent 5 below confirms.
		list.performItemClick(null, 2, 2);
		change.findViewById(R.id.common_toplayout_right).performClick();
		Intent main = next();
		assertEquals(WeimobMainGroupActivity.class.getName(), main.getComponent().getClassName());
		// The main screen is started with CLEAR_TOP, so the screens above it are closed.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(toast().contains("已转接"));
		assertTrue(BaseJSON.XML2JSON(call(GetAddressBookListURL.generate(101, 5))).contains("o-zhang"));

		// A second transfer of the same customer is refused by the server with a failure toast.
		change.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(() -> toast().contains("转接失败")));
	}

	/** J27 from the flag list: colour (Back keeps it) and text (over 200 refused) saved; then resolved. */
	@Test
	public void markFlagTextAndResolve() throws Exception {
		ChildFlagActivity flags = build(ChildFlagActivity.class, null);
		ListView list = ((PullToRefreshSlideListView) flags.findViewById(R.id.flag_fragment_list)).getRefreshableView();
		// Position 2 is the customer whose mark text and orange flag are checked next.
		assertTrue(await(() -> list.getCount() == 3));
		list.performItemClick(null, 2, 2);
		Intent started = next();
		UserMarkActivity mark = build(UserMarkActivity.class, started);
		assertEquals("催发货", text(mark, R.id.usermark_text));
		assertEquals(R.drawable.flag_orange_large, shadowOf(mark.findViewById(R.id.usermark_flag).getBackground()).getCreatedFromResId());

		mark.findViewById(R.id.usermark_flag_select).performClick();
		Intent chooser = next();
		UserFlagActivity flag = build(UserFlagActivity.class, chooser);
		// Back on the flag chooser sets result code 2, which hands no new colour to the mark
		// screen.
		flag.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(flag).getResultCode());
		returnResult(mark, chooser, flag);
		mark.findViewById(R.id.usermark_flag_select).performClick();
		chooser = next();
		flag = build(UserFlagActivity.class, chooser);
		// The fifth flag gives flag value 5, shown as the blue drawable and later read back as
		// getFlag() == 5.
		flag.findViewById(R.id.flag_5_layout).performClick();
		returnResult(mark, chooser, flag);
		assertEquals(R.drawable.flag_blue_large, shadowOf(mark.findViewById(R.id.usermark_flag).getBackground()).getCreatedFromResId());

		EditText text = (EditText) mark.findViewById(R.id.usermark_text);
		// Builds 201 characters; the counter shows 201/200 and the save is refused.
		text.setText(new String(new char[201]).replace('\0', '字'));
		assertEquals("201/200", text(mark, R.id.usermark_numhint));
		mark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(toast().contains("字数超过了"));
		text.setText("已发顺丰");
		mark.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(await(mark::isFinishing));
		returnResult(flags, started, mark);
		// After the result is handed back, the list must show flag 5 and the new text for the same
		// customer at position 2.
		assertTrue(await(() -> list.getCount() == 3 && ((LockCustomer) list.getItemAtPosition(2)).getFlag() == 5
				&& "已发顺丰".equals(((LockCustomer) list.getItemAtPosition(2)).getFlagmark())));

		list.performItemClick(null, 2, 2);
		started = next();
		mark = build(UserMarkActivity.class, started);
		// The bottom button resolves the customer; the server then reports IsComplete true.
		mark.findViewById(R.id.usermark_buttom_layout).performClick();
		assertTrue(await(mark::isFinishing));
		returnResult(flags, started, mark);
		assertTrue(await(() -> ((LockCustomer) list.getItemAtPosition(2)).isIscomplete()));
		assertTrue(BaseJSON.XML2JSON(call(GetLockingWaitNewMsgUrl.generate(101, 1))).contains("\"IsComplete\":true"));
	}

	/** The seconds label of row 1 (a customer's clip) shown as a delivered clip of the given length. */
	private static String clipSeconds(ListView list, String length) {
		// Changes the row's item in place, giving it status 2 and the given length in PicUrl, then
		// renders a fresh row 1. The tests expect a length of 2.5 to show as 1 second.
		Chats clip = (Chats) list.getItemAtPosition(1);
		clip.setStatus(2);
		clip.setPicUrl(length);
		return ((TextView) row(list, 1, null).findViewById(R.id.chatting_item_in_soundseconds)).getText().toString();
	}

	/** J22 and J25 when the details did not load, and a clip that ends or is stopped after the page changed. */
	@Test
	public void detailWithoutDetailsAndVoiceAcrossPages() throws Exception {
		String server = BaseURL.server();
		// Both detail screens are built while nothing listens on the address, so their loads fail;
		// the real address is restored before any click.
		System.setProperty("weimob.server", "http://127.0.0.1:1/");
		Intent contacts = new Intent(app, CustomerDetailActivity.class).putExtra("openid", "o-qian");
		CustomerDetailActivity first = build(CustomerDetailActivity.class, contacts), second = build(CustomerDetailActivity.class, contacts);
		assertTrue(await(() -> toast().contains("获取失败")));
		System.setProperty("weimob.server", server);
		// With only the openid known, taking over still opens the chat with that customer.
		first.findViewById(R.id.customer_detail_bottomlayout).performClick();
		assertEquals("o-qian", ((LockCustomer2) next().getSerializableExtra("item")).getOpenid());
		second.findViewById(R.id.common_toplayout_right).performClick();
		// The third dialog entry opens the tag screen, which loads all 11 rows once the server is
		// back.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_thrid).performClick();
		ListView tags = ((PullToRefreshListView) open(CustomerTagActivity.class).findViewById(R.id.customer_tag_listview)).getRefreshableView();
		assertTrue(await(() -> tags.getCount() == 11));

		// A 5-second clip, so it is still playing when the page changes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/v/11.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		for (boolean online : new boolean[] { true, false }) {
			Activity history = history(online);
			ListView list = (ListView) history.findViewById(R.id.chathistory_listview);
			shows(history, "聊天记录(1/2)");
			// The clip object is held so its event key can be checked after the list shows other
			// rows.
			Chats clip = (Chats) list.getItemAtPosition(1);
			row(list, 1, null).findViewById(R.id.chatting_item_in_soundlayout).performClick();
			history.findViewById(R.id.history_towards).performClick();
			shows(history, "聊天记录(2/2)");
			// Running the main looper 6 seconds takes the clip past its 5-second end, so it ends
			// and its key is "2" even though page 2 is now shown.
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			assertEquals("2", clip.getEventKey());
			if (online) { // an older clip, kept for the local pages: page 2 then has one too
				// With id 999 and a time older than every chat, the copy becomes the 16th local
				// chat, so the local page 2 has 6 rows and the clip at position 5.
				clip.setId(999);
				clip.setAddtime("2026-12-01 10:00:00");
				new MsgHistoryDB(app).add(clip);
			} else {
				history.findViewById(R.id.history_backall).performClick();
				// Offline, a page-1 clip is started, then the page-2 clip at position 5; the held
				// clip's key must read "2".
				row(list, 1, null).findViewById(R.id.chatting_item_in_soundlayout).performClick();
				history.findViewById(R.id.history_towards).performClick();
				row(list, 5, null).findViewById(R.id.chatting_item_in_soundlayout).performClick();
				assertEquals("2", clip.getEventKey());
			}
		}
	}
}
