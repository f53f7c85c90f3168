package com.hs.weimob;

import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.childactivities.ChildContactActivity;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.json.AppQuickReplyFolderAndAllJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.message.MessageSenderService;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.AppQuickReplyFolderAndAllURL;
import com.hs.weimob.url.GetHistoryChatMsgByAIdAndOpenIdURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat screen against the backend stand-in (J13-J21): open, send each kind, play, view, pick
 * news, chat settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SingleSocketService> socket;

	@Before
	public void setUp() {
		StartRunner.allowEmbeddedActivities();
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		// the system's part of bindService: the chat screen gets the sender's binder
		MessageSenderService sender = Robolectric.buildService(MessageSenderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageSenderService.class), sender.onBind(null));
	}

	@After
	public void tearDown() {
		StartRunner.built.forEach(c -> c.pause());
		StartRunner.built.clear();
		if (socket != null) {
			socket.destroy();
		}
	}

	private static ListView bubbles(Activity chat) {
		return (ListView) chat.findViewById(R.id.chatting_listview);
	}

	private static Chats last(Activity chat) {
		ListView list = bubbles(chat);
		return (Chats) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	/** Logs in kf01 as the login screen does. */
	private void login() {
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, call(LoginUrl.generate(0, 0, app, "kf01", "123456", "1")), "kf01", "123456"));
	}

	/** The chat with a customer, opened as the contact screens build it. */
	private Activity open(String openid, String nickname) {
		LockCustomer2 customer = new LockCustomer2();
		customer.setAid(101);
		customer.setOpenid(openid);
		customer.setNickname(nickname);
		customer.setHeadimageurl("");
		return build(WeimobChattingActivity.class, new Intent(app, WeimobChattingActivity.class).putExtra("item", customer));
	}

	/** The newest messages the stand-in holds for the customer (its history answer). */
	private static String server(String openid) {
		return call(GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 0, openid, 0, 5, 0));
	}

	private static boolean toast(String text) {
		return ShadowToast.getLatestToast() != null && StartRunner.texts(ShadowToast.getLatestToast().getView(), false).contains(text);
	}

	/** The first page of a face tab (1 classic, 2 big, 3 bear), once laid out. */
	private static GridView facePage(Activity chat, int pagerId) throws Exception {
		ViewPager pager = (ViewPager) chat.findViewById(pagerId);
		await(() -> pager.getChildCount() > 0);
		return (GridView) pager.getChildAt(0);
	}

	/** J14: a quick phrase and inline faces go out as text (sending, then sent); empty input and a refusal. */
	@Test
	public void sendTextWithPhraseAndFaces() throws Exception {
		login();
		// the phrases as the phrase settings screen syncs them (PC sync is on for a staff login)
		new CyyDB(app).addChilds(AppQuickReplyFolderAndAllJSON.parseChilds(call(AppQuickReplyFolderAndAllURL.generate(101, 1))));
		Activity chat = open("o-zhang", "张三");
		EditText input = (EditText) chat.findViewById(R.id.chatting_msg);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(toast("消息不能为空"));

		chat.findViewById(R.id.chatting_cyy).performClick();
		ListView phrases = (ListView) chat.findViewById(R.id.chatting_cyy_listview);
		assertEquals(3, phrases.getAdapter().getCount());
		phrases.performItemClick(null, 1, 1);
		chat.findViewById(R.id.chatting_face).performClick();
		GridView faces = facePage(chat, R.id.facetab1_jazzyviewpage);
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 1, 1);
		faces.performItemClick(null, 20, 20);
		assertEquals("感谢您的光临[/:99/]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		faces.performItemClick(null, 2, 2);
		input.setSelection(13);
		faces.performItemClick(null, 20, 20);
		assertEquals("感谢您的光临[/:97/]", input.getText().toString());
		chat.findViewById(R.id.chatting_buttom_facelayout_send).performClick();
		assertEquals(1, last(chat).getStatus());
		assertEquals("", input.getText().toString());
		assertTrue(await(() -> last(chat).getStatus() == 2));
		assertTrue(server("o-zhang").contains("感谢您的光临/::B"));

		Activity refused = open("o-nobody", "无名");
		((EditText) refused.findViewById(R.id.chatting_msg)).setText("在吗");
		((EditText) refused.findViewById(R.id.chatting_msg)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(await(() -> last(refused).getStatus() == 3));
		assertEquals(View.VISIBLE, bubbles(refused).getChildAt(0).findViewById(R.id.chatting_item_out_fssb).getVisibility());
	}

	/** J13: from the message list (last 30, read), then live from the socket; then from the contacts. */
	@Test
	public void openFromMessageListAndContacts() throws Exception {
		for (int i = 1; i <= 32; i++) {
			sim("Write", "aid", 101, "openid", "o-zhang", "content", "第" + i + "条");
		}
		Activity login = build(WeimobLoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_username)).setText("kf01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		WeimobMainGroupActivity main = (WeimobMainGroupActivity) started();
		MsgDB msgDB = new MsgDB(app);
		assertTrue(await(() -> msgDB.getUnReadCount(101, 1, "o-zhang") == 32));
		Activity messages = main.getLocalActivityManager().getCurrentActivity();
		ListView rows = ((PullToRefreshSlideListView) messages.findViewById(R.id.list)).getRefreshableView();
		assertTrue(await(() -> row(rows, "o-zhang") >= 0));
		rows.performItemClick(null, row(rows, "o-zhang"), 0);
		Activity chat = started();
		assertEquals("老客户", StartRunner.texts(chat.getWindow().getDecorView()).get(1));
		assertEquals(30, bubbles(chat).getAdapter().getCount());
		assertEquals("第32条", last(chat).getContent());
		assertEquals(2, msgDB.getUnReadCount(101, 1, "o-zhang"));

		socket = Robolectric.buildService(SingleSocketService.class).create().startCommand(0, 0);
		assertTrue(await(() -> backend.connections(1) > 0));
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "还在吗");
		assertTrue(await(() -> "还在吗".equals(last(chat).getContent())));

		chat.findViewById(R.id.common_toplayout_left).performClick();
		main.findViewById(R.id.tab_text_2).performClick();
		main.findViewById(R.id.labelview_right).performClick();
		ChildContactActivity contacts = (ChildContactActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView people = (ListView) contacts.findViewById(R.id.contact_listview);
		assertTrue(await(() -> people.getAdapter().getCount() > 0));
		people.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_frist).performClick();
		Activity again = started();
		assertTrue(again instanceof WeimobChattingActivity);
		assertEquals("还在吗", last(again).getContent());
	}

	private static int row(ListView rows, String openid) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof LockCustomer && openid.equals(((LockCustomer) item).getOpenid())) {
				return i;
			}
		}
		return -1;
	}
}
