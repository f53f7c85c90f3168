/*
 * Exercises the settings screens against the backend of BackendTestBase: the settings tab, user
 * centre, profile edit, notification settings, quick phrases and the away auto-reply. Logins go
 * straight through the login URL into UserCenter. Navigation is followed by reading the next
 * started intent with next or open and building that screen from it, since Robolectric only
 * records starts. Going back to a screen is played by back, which pauses and resumes its
 * controller, and results are passed with returnResult. Some tests stop the backend to reach
 * failure paths and then start a new one; checks wait with await where requests run in the
 * background.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.hs.weimob.aboutus.WeimobAboutActivity;
import com.hs.weimob.assist.WeimobAssistActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.database.AutoReplyDB;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.ShareDB;
import com.hs.weimob.database.UsersDB;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetMessageSettingJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.message.MessageSenderService;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshExpandableListView;
import com.hs.weimob.settingauto.AutoReplyActivity;
import com.hs.weimob.settingcyy.SettingCyyActivity;
import com.hs.weimob.settingcyy.SettingCyyAddActivity;
import com.hs.weimob.settingcyy.SettingCyyEditActivity;
import com.hs.weimob.settingcyy.SettingCyyGroupActivity;
import com.hs.weimob.settingcyy.SettingCyyGroupAddActivity;
import com.hs.weimob.settingcyy.SettingCyyGroupChooseActivity;
import com.hs.weimob.settingcyy.SettingCyyGroupEditActivity;
import com.hs.weimob.settingtz.SettingTzActivity;
import com.hs.weimob.settingtz.SettingTzModeActivity;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.sound.SoundHelper;
import com.hs.weimob.url.GetCustomerServiceUsersByIdURL;
import com.hs.weimob.url.GetHistoryChatMsgByAIdAndOpenIdURL;
import com.hs.weimob.url.GetMessageSettingURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.url.UpdateCustomerServiceUserURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.usercenter.UserCenterActivity;
import com.hs.weimob.usercenter.UserCenterEditActivity;
import com.hs.weimob.view.SwitchButton;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings jobs against the backend stand-in: settings home (J31), user centre (J32), profile
 * edit (J33), notification settings (J34), quick phrases (J35) and the away auto-reply (J36).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		StartRunner.allowEmbeddedActivities();
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		// SoundHelper's singleton is cleared as well, so each test builds its own.
		ReflectionHelpers.setStaticField(SoundHelper.class, "instance", null);
	}

	@After
	public void pause() {
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			controller.pause();
		}
		StartRunner.built.clear();
	}

	private User login(String name, String password) {
		// Logs in at the URL level and returns the user UserCenter now gives as current.
		String answer = call(LoginUrl.generate(0, 0, app, name, password, "1"));
		userCenter().saveUsers(LoginJSON.getLists(app, answer, name, password));
		return userCenter().getUser();
	}

	private UserCenter userCenter() {
		return UserCenter.getInstance(app);
	}

	/** The current account as stored in the database. */
	private User stored() {
		User user = userCenter().getUser();
		// Reads the row again from UsersDB by aid and id, so a check sees what was saved rather
		// than the in-memory user.
		return new UsersDB(app).getUserById(user.getAid(), user.getId());
	}

	private Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		// The assignment inside the lambda keeps the intent await found; each call takes one
		// recorded start off Robolectric's queue.
		assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		return next[0];
	}

	private <T extends Activity> T open(Class<T> type) throws Exception {
		Intent intent = next();
		// Fails at once when the started screen is not the expected one, before building it from
		// that intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	private <T extends Activity> T start(Class<T> type) {
		return build(type, new Intent(app, type));
	}

	/** Returns to a screen: paused and resumed, as when the screen it started closes. */
	private static void back(Activity screen) {
		// Matches by identity over every built controller; a screen not built through build is
		// left untouched.
		for (ActivityController<? extends Activity> controller : StartRunner.built) {
			if (controller.get() == screen) {
				controller.pause().resume();
			}
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// List.toString wraps the texts in brackets, so callers check with contains.
		return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView(), false).toString();
	}

	private String string(int id) {
		return app.getString(id);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void confirm(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void returnResult(Activity caller, Intent started, Activity callee) {
		// Feeds the callee's result code and intent to the caller as the answer to the started
		// intent.
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private WeimobMainGroupActivity settingsTab() {
		// Built from an explicit intent and switched to the third tab, the settings one.
		WeimobMainGroupActivity main = start(WeimobMainGroupActivity.class);
		click(main, R.id.tab_text_3);
		return main;
	}

	/** J31: the card reloads the profile from the server, the two PC switches are stored, every row opens its screen. */
	@Test
	public void settingsHomeCardSwitchesAndLinks() throws Exception {
		login("kf01", "123456");
		// The server's profile is changed first, so the nickname on the card can only come from a
		// reload.
		call(UpdateCustomerServiceUserURL.generate(101, 1, "小王（PC）", "13800000001", "wang@example.com", "10001"));
		WeimobMainGroupActivity main = settingsTab();
		Activity settings = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(await(() -> text(settings, R.id.setting_people_nickname).equals("小王（PC）")));
		// An online agent has no leave icon on the card.
		assertEquals(View.GONE, settings.findViewById(R.id.settingmain_leaveicon).getVisibility());

		SwitchButton refuse = (SwitchButton) settings.findViewById(R.id.setting_sydncysz_check);
		SwitchButton sync = (SwitchButton) settings.findViewById(R.id.setting_tbdncyy_check);
		// Fresh from login: auto-refuse off, PC phrase sync on, and both switches usable.
		assertTrue(refuse.isEnabled() && !refuse.isChecked() && sync.isChecked());
		refuse.performClick();
		sync.performClick();
		assertEquals(1, stored().getSet_use_pcset());
		assertEquals(0, stored().getSet_sync_pc());
		// Turning auto-refuse on also records a start time for it.
		assertTrue(new ShareDB(app).getAutoRefuseTimestamp() > 0);

		int[] rows = { R.id.setting_people_layout, R.id.setting_notification_layout, R.id.setting_cyy_layout,
				R.id.setting_zdhfy_layout, R.id.setting_fzgn_layout, R.id.setting_gywm_layout };
		Class<?>[] screens = { UserCenterActivity.class, SettingTzActivity.class, SettingCyyActivity.class,
				AutoReplyActivity.class, WeimobAssistActivity.class, WeimobAboutActivity.class };
		// rows and screens are parallel arrays: the row at index i must start the screen at index
		// i, for example setting_cyy_layout at index 2 starts SettingCyyActivity.
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	/** J32: profile from the server, away shown on the card, switch account, a failed change, log out. */
	@Test
	public void userCentreAwaySwitchAccountAndLogout() throws Exception {
		// The platform login of account 201.
		login("shop", "888888");
		WeimobMainGroupActivity main = settingsTab();
		Activity settings = main.getLocalActivityManager().getCurrentActivity();
		// a platform login: the PC switches are off and disabled
		assertFalse(settings.findViewById(R.id.setting_tbdncyy_check).isEnabled());
		assertFalse(((SwitchButton) settings.findViewById(R.id.setting_sydncysz_check)).isChecked());

		click(settings, R.id.setting_people_layout);
		UserCenterActivity centre = open(UserCenterActivity.class);
		// The phone number comes from the server, so the test waits for it.
		assertTrue(await(() -> text(centre, R.id.usercenter_tel_content).equals("13900000003")));
		// The id row shows the label string followed by the login name.
		assertEquals(string(R.string.weimenghao_) + "shop", text(centre, R.id.usercenter_people_id));
		assertEquals("boss@example.com", text(centre, R.id.usercenter_mail_content));

		// Going offline sets online type 2 in memory and in the database, and shows the leave
		// icon.
		click(centre, R.id.usercenter_offline_layout);
		assertTrue(await(() -> userCenter().getUser().getOnlinetype() == 2));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.setting_leaveicon).getVisibility());
		assertEquals(2, stored().getOnlinetype());
		// Resuming the group screen refreshes its embedded settings tab, whose card then shows the
		// leave icon too.
		back(main);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settingmain_leaveicon).getVisibility());

		click(centre, R.id.usercenter_change_layout);
		assertEquals(WeimobUserSelectActivity.class.getName(), next().getComponent().getClassName());

		// The port is kept so that a new backend listens where the app already sends its requests.
		int port = backend.httpPort();
		backend.stop();
		click(centre, R.id.usercenter_online_layout);
		// With no server the online request fails: the toast shows and the type stays 2.
		assertTrue(await(() -> toast().contains(string(R.string.shezhishibai))));
		assertEquals(2, userCenter().getUser().getOnlinetype());
		backend = new Backend("stubs/backend/seed.txt");
		backend.start(port, 0);

		// Logging out needs the dialog's second button; it then opens the login screen, stops
		// SingleSocketService and clears the login.
		click(centre, R.id.usercenter_logout_layout);
		confirm(R.id.common_confirm_second);
		open(WeimobLoginActivity.class);
		assertEquals(SingleSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(userCenter().isLogin());
		assertTrue(centre.isFinishing());
		// A user centre opened with nobody logged in finishes at once.
		assertTrue(start(UserCenterActivity.class).isFinishing());
	}

	/** J33: a bad mail is refused; the saved profile reaches the server and shows in the user centre. */
	@Test
	public void editProfileSavesAtServer() throws Exception {
		login("kf01", "123456");
		UserCenterActivity centre = start(UserCenterActivity.class);
		// The edit button becomes clickable only once the profile has loaded.
		assertTrue(await(() -> centre.findViewById(R.id.common_toplayout_right).isClickable()));
		click(centre, R.id.common_toplayout_right);
		UserCenterEditActivity edit = open(UserCenterEditActivity.class);
		assertEquals("小王", ((EditText) edit.findViewById(R.id.useredit_nickname_content)).getText().toString());
		((EditText) edit.findViewById(R.id.useredit_nickname_content)).setText("王小二");
		((EditText) edit.findViewById(R.id.useredit_mail_content)).setText("wang");
		// A mail without an @ part is refused with R.string.youxianggeshibuzq, and the screen
		// stays open.
		click(edit, R.id.common_toplayout_right);
		assertTrue(toast().contains(string(R.string.youxianggeshibuzq)));
		((EditText) edit.findViewById(R.id.useredit_mail_content)).setText("wang2@example.com");
		click(edit, R.id.common_toplayout_right);
		// A valid mail saves, and the screen closes after the server answers; the new nickname is
		// then in the database.
		assertTrue(await(edit::isFinishing));
		assertEquals("王小二", stored().getNickNme());

		// Back in the centre, the name and mail are read again, and the server itself holds the
		// new name.
		back(centre);
		assertTrue(await(() -> text(centre, R.id.usercenter_people_name).equals("王小二")));
		assertEquals("wang2@example.com", text(centre, R.id.usercenter_mail_content));
		assertTrue(call(GetCustomerServiceUsersByIdURL.generate(101, 1)).contains("王小二"));
	}

	/** J36: an empty text is refused; the saved text is the reply a customer gets while the agent is away. */
	@Test
	public void awayAutoReplyUsesSavedText() throws Exception {
		login("kf01", "123456");
		AutoReplyActivity auto = start(AutoReplyActivity.class);
		EditText text = (EditText) auto.findViewById(R.id.auto_text);
		// A single space counts as empty.
		text.setText(" ");
		click(auto, R.id.common_toplayout_right);
		assertTrue(toast().contains(string(R.string.bukeyiweikong)));
		text.setText("稍后回复您");
		click(auto, R.id.common_toplayout_right);
		assertTrue(auto.isFinishing());
		// The text is stored under key 1, the agent id of kf01.
		assertEquals("稍后回复您", new AutoReplyDB(app).getAutoText(1));

		UserCenterActivity centre = start(UserCenterActivity.class);
		// The agent goes away through the centre, then the tab group runs so that new messages are
		// handled.
		click(centre, R.id.usercenter_offline_layout);
		assertTrue(await(() -> userCenter().getUser().getOnlinetype() == 2));
		start(WeimobMainGroupActivity.class);
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "有人吗");
		String history = GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 1, "o-zhang", 0, 5, 0);
		// The customer's history with agent 1 holds the saved text as the reply.
		assertTrue(await(() -> call(history).contains("稍后回复您")));
	}

	/** J34: details, sound type and vibration take effect in the next notification; push off stops them; night mode at the server. */
	@Test
	public void notificationSettingsShapeNextNotification() throws Exception {
		login("kf01", "123456");
		SettingTzActivity tz = start(SettingTzActivity.class);
		SwitchButton night = (SwitchButton) tz.findViewById(R.id.setting_tz_yyms_check);
		// Night mode shows off once the settings have loaded.
		assertTrue(await(() -> !night.isChecked()));
		night.performClick();
		assertTrue(await(() -> userCenter().getUser().getSet_nightmode() == 1));
		// The server's own setting reads back 1.
		assertEquals(1, GetMessageSettingJSON.NoTrouble(call(GetMessageSettingURL.generate(101, 1))));
		backend.stop();
		// With the backend stopped, switching night mode off fails: the switch returns to on and
		// the stored value stays 1.
		night.performClick();
		assertTrue(await(night::isChecked));
		assertEquals(1, stored().getSet_nightmode());
		backend = new Backend("stubs/backend/seed.txt");
		// Port 0 takes any free port, so the weimob.server property is pointed at the port the new
		// backend got.
		backend.start(0, 0);
		System.setProperty("weimob.server", "http://127.0.0.1:" + backend.httpPort() + "/");

		// With details toggled, the next notification's ticker is '收到文本消息' rather than the message
		// text.
		tz.findViewById(R.id.setting_tz_xxxq_check).performClick();
		click(tz, R.id.tz_syhzd_layout);
		SettingTzModeActivity mode = open(SettingTzModeActivity.class);
		assertEquals(string(R.string.syzd), text(mode, R.id.common_toplayout_title));
		// The check toggled here and the sound row picked below show up in the notification as no
		// vibrate pattern and the type_2 sound.
		mode.findViewById(R.id.tzsz_zdtx_check).performClick();
		click(mode, R.id.tzsz_sy_hx_layout);
		assertEquals(View.VISIBLE, mode.findViewById(R.id.tzsz_sy_hx_icon).getVisibility());
		assertEquals(View.INVISIBLE, mode.findViewById(R.id.tzsz_sy_bz_icon).getVisibility());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		start(WeimobMainGroupActivity.class);
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "第一条");
		assertTrue(await(() -> shadowOf(manager).size() == 1));
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("收到文本消息", n.tickerText.toString());
		// The sound URI ends with the raw resource id of type_2.
		assertTrue(n.sound.toString().endsWith("/" + R.raw.type_2));
		assertNull(n.vibrate);

		// With push off, the second message is still stored but posts no notification, so the
		// count stays 1.
		tz.findViewById(R.id.setting_tz_xxx_check).performClick();
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "第二条");
		assertTrue(await(() -> "第二条".equals(new MsgDB(app).getLastMsg(101, 1, "o-zhang"))));
		assertEquals(1, shadowOf(manager).size());
	}

	private static ExpandableListView phrases(Activity cyy) {
		return ((PullToRefreshExpandableListView) cyy.findViewById(R.id.cyy_expandablelistview)).getRefreshableView();
	}

	/** The phrases of the list's groups as "group:phrase" lines. */
	private static String listed(Activity cyy) {
		// A folder with no phrases adds no line, so folders alone leave the text empty.
		ExpandableListView list = phrases(cyy);
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				sb.append(((CyyGroup) list.getExpandableListAdapter().getGroup(g)).getDetail()).append(':');
				sb.append(((CyyItem) list.getExpandableListAdapter().getChild(g, c)).getDetail()).append('\n');
			}
		}
		return sb.toString();
	}

	/** The chat's phrase panel: the phrase tapped there lands in the input box. */
	private List<String> chatPhrases() {
		LockCustomer2 customer = new LockCustomer2();
		customer.setAid(101);
		customer.setOpenid("o-zhang");
		customer.setNickname("张三");
		// the system's part of bindService: the chat screen gets the sender's binder
		MessageSenderService sender = Robolectric.buildService(MessageSenderService.class).create().get();
		// Robolectric has no system to bind services, so the sender's binder is registered for its
		// component before the chat screen binds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageSenderService.class), sender.onBind(null));
		WeimobChattingActivity chat = build(WeimobChattingActivity.class, new Intent(app, WeimobChattingActivity.class).putExtra("item", customer));
		click(chat, R.id.chatting_cyy);
		ListView panel = (ListView) chat.findViewById(R.id.chatting_cyy_listview);
		List<String> details = new ArrayList<String>();
		for (int i = 0; i < panel.getAdapter().getCount(); i++) {
			details.add(((CyyItem) panel.getAdapter().getItem(i)).getDetail());
		}
		// Tapping the first phrase must copy it into the input box; an empty panel skips that
		// step.
		if (!details.isEmpty()) {
			panel.performItemClick(null, 0, 0);
			assertEquals(details.get(0), text(chat, R.id.chatting_msg));
		}
		return details;
	}

	/** The time a user takes to fill a screen: new folders and phrases are numbered by the second. */
	private static void typing() throws InterruptedException {
		// Sleeps to the next whole second: at 12.345 s it waits 655 ms, so each new item gets a
		// different second.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
	}

	private static void tapPhrase(Activity cyy, int group, int child) {
		ExpandableListView list = phrases(cyy);
		// The group is expanded first, since a collapsed group's children have no flat position to
		// click.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** Adds a phrase through the add screen, its folder picked in the chooser (position, or the preselected first). */
	private SettingCyyAddActivity addPhrase(Activity cyy, int folder, String detail) throws Exception {
		typing();
		click(cyy, R.id.common_toplayout_right);
		// The add button asks first: the dialog's second button adds a phrase, and the first opens
		// the folder list.
		confirm(R.id.common_confirm_second);
		SettingCyyAddActivity add = open(SettingCyyAddActivity.class);
		click(add, R.id.cyy_child_choose_group);
		Intent started = next();
		SettingCyyGroupChooseActivity choose = build(SettingCyyGroupChooseActivity.class, started);
		((ListView) choose.findViewById(R.id.cyy_addchild_choosegroup_listview)).performItemClick(null, folder, folder);
		click(choose, R.id.common_toplayout_right);
		// The chooser's result goes back to the add screen, which then shows the chosen folder.
		returnResult(add, started, choose);
		((EditText) add.findViewById(R.id.cyy_child_add_text)).setText(detail);
		click(add, R.id.common_toplayout_right);
		// Returned whether or not saving was accepted, so callers check isFinishing or the toast.
		return add;
	}

	/** J35 without sync: folders and phrases kept locally; empty and too long refused; search, edit, delete; the chat panel. */
	@Test
	public void localQuickPhrases() throws Exception {
		User user = login("kf01", "123456");
		// With PC sync off, folders and phrases stay local.
		user.setSet_sync_pc(0);
		userCenter().updateUser(user);
		SettingCyyActivity cyy = start(SettingCyyActivity.class);
		assertEquals("", listed(cyy));
		click(cyy, R.id.common_toplayout_right);
		confirm(R.id.common_confirm_second);
		// With no folders, adding a phrase is refused with an alert.
		assertTrue(texts(StartRunner.alert().getWindow().getDecorView()).contains(string(R.string.meiyoufenzu)));
		StartRunner.alert().dismiss();

		click(cyy, R.id.common_toplayout_right);
		confirm(R.id.common_confirm_frist);
		SettingCyyGroupActivity folders = open(SettingCyyGroupActivity.class);
		for (String name : new String[] { "问候", "物流" }) {
			// Each folder is first saved empty to see the refusal, then saved with its name.
			typing();
			click(folders, R.id.common_toplayout_right);
			SettingCyyGroupAddActivity add = open(SettingCyyGroupAddActivity.class);
			click(add, R.id.common_toplayout_right);
			assertTrue(toast().contains(string(R.string.bukeyiweikong)));
			((EditText) add.findViewById(R.id.cyy_group_add_text)).setText(name);
			click(add, R.id.common_toplayout_right);
			assertTrue(add.isFinishing());
		}
		back(folders);
		assertEquals(2, ((ListView) folders.findViewById(R.id.cyy_group_listview)).getAdapter().getCount());
		back(cyy);

		SettingCyyAddActivity add = addPhrase(cyy, 1, "");
		// The empty phrase is refused, but the chosen folder at position 1 already shows.
		assertEquals("物流", text(add, R.id.cyy_child_choose_group_text));
		assertTrue(toast().contains(string(R.string.bukeyiweikong)));
		// 201 characters are refused with R.string.zishucaochufanwei.
		char[] tooLong = new char[201];
		Arrays.fill(tooLong, '长');
		((EditText) add.findViewById(R.id.cyy_child_add_text)).setText(new String(tooLong));
		click(add, R.id.common_toplayout_right);
		assertTrue(toast().contains(string(R.string.zishucaochufanwei)));
		((EditText) add.findViewById(R.id.cyy_child_add_text)).setText("订单已发出");
		click(add, R.id.common_toplayout_right);
		assertTrue(add.isFinishing());
		// Position 0 picks the first folder.
		assertTrue(addPhrase(cyy, 0, "您好").isFinishing());
		back(cyy);
		// Phrases are listed in folder order, each one under its folder.
		assertEquals("问候:您好\n物流:订单已发出\n", listed(cyy));

		((EditText) cyy.findViewById(R.id.common_search_edit)).setText("订单");
		// The search keeps only phrases containing '订单'; the emptied folder stays as a group, so
		// the phrase is still at group 1.
		assertEquals("物流:订单已发出\n", listed(cyy));
		tapPhrase(cyy, 1, 0);
		SettingCyyEditActivity edit = open(SettingCyyEditActivity.class);
		((EditText) edit.findViewById(R.id.cyy_childedit_add_text)).setText("订单已发出，请查收");
		click(edit, R.id.common_toplayout_right);
		assertTrue(edit.isFinishing());
		back(cyy);
		tapPhrase(cyy, 0, 0);
		edit = open(SettingCyyEditActivity.class);
		// Deleting from the edit screen closes it and leaves that folder with no phrases.
		click(edit, R.id.cyy_childedit_delete);
		assertTrue(edit.isFinishing());
		back(cyy);
		assertEquals("物流:订单已发出，请查收\n", listed(cyy));
		// The chat panel lists the same phrases.
		assertEquals(Arrays.asList("订单已发出，请查收"), chatPhrases());

		// a folder renamed, then deleted with its phrases
		back(folders);
		((ListView) folders.findViewById(R.id.cyy_group_listview)).performItemClick(null, 1, 1);
		SettingCyyGroupEditActivity folder = open(SettingCyyGroupEditActivity.class);
		((EditText) folder.findViewById(R.id.cyy_group_edit_text)).setText("快递");
		click(folder, R.id.common_toplayout_right);
		assertTrue(folder.isFinishing());
		// The rename is stored as the second folder in CyyDB.
		assertEquals("快递", new CyyDB(app).listGroups(101, 1, 0).get(1).getDetail());
		back(folders);
		((ListView) folders.findViewById(R.id.cyy_group_listview)).performItemClick(null, 1, 1);
		folder = open(SettingCyyGroupEditActivity.class);
		// Deleting the folder removes its phrases as well, so both the list and the chat panel end
		// empty.
		click(folder, R.id.cyy_group_delete);
		back(cyy);
		assertEquals("", listed(cyy));
		assertTrue(chatPhrases().isEmpty());
	}

	/** J35 with sync: the account's phrases from the server; add, edit and delete go to the server; the chat panel. */
	@Test
	public void syncedQuickPhrases() throws Exception {
		login("kf01", "123456");
		SettingCyyActivity cyy = start(SettingCyyActivity.class);
		// With sync on, the list holds the server's three seeded phrases.
		assertTrue(await(() -> listed(cyy).equals("问候:您好，请问有什么可以帮您？\n问候:感谢您的光临\n物流:订单将在48小时内发货\n")));

		SettingCyyAddActivity add = addPhrase(cyy, 0, "欢迎再来");
		assertTrue(await(add::isFinishing));
		back(cyy);
		// while the sync runs the list shows no stale folders a tap could hit, only its headers
		assertEquals(phrases(cyy).getHeaderViewsCount(), phrases(cyy).getCount());
		assertTrue(await(() -> listed(cyy).contains("问候:欢迎再来")));

		tapPhrase(cyy, 1, 0);
		SettingCyyEditActivity edit = open(SettingCyyEditActivity.class);
		((EditText) edit.findViewById(R.id.cyy_childedit_add_text)).setText("今天发货");
		click(edit, R.id.common_toplayout_right);
		assertTrue(await(edit::isFinishing));
		back(cyy);
		assertTrue(await(() -> listed(cyy).contains("物流:今天发货")));
		// Group 0, child 1 is the second phrase of the first folder; deleting it leaves that
		// folder's other two.
		tapPhrase(cyy, 0, 1);
		edit = open(SettingCyyEditActivity.class);
		click(edit, R.id.cyy_childedit_delete);
		SettingCyyEditActivity deleted = edit;
		assertTrue(await(deleted::isFinishing));
		back(cyy);
		assertTrue(await(() -> listed(cyy).equals("问候:您好，请问有什么可以帮您？\n问候:欢迎再来\n物流:今天发货\n")));
		assertEquals(Arrays.asList("您好，请问有什么可以帮您？", "欢迎再来", "今天发货"), chatPhrases());

		// a local phrase (temporary id) saved into a server folder is added there, its local row gone
		CyyItem local = new CyyItem();
		local.setId(1800000000);
		local.setAid(101);
		local.setKfid(1);
		local.setDetail("本地的");
		// The phrase is written straight into CyyDB with the id set above.
		new CyyDB(app).addChild(local);
		edit = build(SettingCyyEditActivity.class, new Intent(app, SettingCyyEditActivity.class)
				.putExtra("group", new CyyDB(app).listGroups(101, 1, 1).get(1)).putExtra("child", local));
		click(edit, R.id.common_toplayout_right);
		SettingCyyEditActivity moved = edit;
		assertTrue(await(moved::isFinishing));
		// Once it is saved into a server folder, CyyDB lists no local phrase any more.
		assertTrue(new CyyDB(app).listAllChilds(101, 1, 0).isEmpty());
		back(cyy);
		assertTrue(await(() -> listed(cyy).contains("物流:本地的")));
	}

	private static String folders(Activity cyy) {
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < phrases(cyy).getExpandableListAdapter().getGroupCount(); g++) {
			// Each folder name is followed by a space, so three folders read as 'a b c '.
			sb.append(((CyyGroup) phrases(cyy).getExpandableListAdapter().getGroup(g)).getDetail()).append(' ');
		}
		return sb.toString();
	}

	/** J35 with sync: a folder added, renamed and deleted at the server, as listed after each next sync. */
	@Test
	public void syncedFolders() throws Exception {
		login("kf01", "123456");
		SettingCyyActivity cyy = start(SettingCyyActivity.class);
		// Starts with the server's two folders.
		assertTrue(await(() -> folders(cyy).equals("问候 物流 ")));
		click(cyy, R.id.common_toplayout_right);
		confirm(R.id.common_confirm_frist);
		SettingCyyGroupActivity list = open(SettingCyyGroupActivity.class);
		click(list, R.id.common_toplayout_right);
		SettingCyyGroupAddActivity add = open(SettingCyyGroupAddActivity.class);
		((EditText) add.findViewById(R.id.cyy_group_add_text)).setText("售后");
		click(add, R.id.common_toplayout_right);
		assertTrue(await(add::isFinishing));
		back(list);
		// The new folder makes three.
		assertEquals(3, ((ListView) list.findViewById(R.id.cyy_group_listview)).getAdapter().getCount());
		((ListView) list.findViewById(R.id.cyy_group_listview)).performItemClick(null, 2, 2);
		SettingCyyGroupEditActivity folder = open(SettingCyyGroupEditActivity.class);
		((EditText) folder.findViewById(R.id.cyy_group_edit_text)).setText("退换");
		click(folder, R.id.common_toplayout_right);
		SettingCyyGroupEditActivity renamed = folder;
		assertTrue(await(renamed::isFinishing));
		back(cyy);
		assertTrue(await(() -> folders(cyy).equals("问候 物流 退换 ")));
		back(list);
		((ListView) list.findViewById(R.id.cyy_group_listview)).performItemClick(null, 1, 1);
		folder = open(SettingCyyGroupEditActivity.class);
		click(folder, R.id.cyy_group_delete);
		SettingCyyGroupEditActivity deleted = folder;
		assertTrue(await(deleted::isFinishing));
		back(cyy);
		assertTrue(await(() -> folders(cyy).equals("问候 退换 ")));
		assertEquals(Arrays.asList("您好，请问有什么可以帮您？", "感谢您的光临"), chatPhrases());
	}
}
