/*
 * Drives three single screens under Robolectric with no backend: the member notice list read from
 * MemberMsgDB, the news page whose WebView loads a chat's label, and the feedback form that writes
 * to a private file. Before each test one selected user of account 7 is saved, and every screen is
 * built through start so its views can be looked up at once.
 */
package com.hs.weimob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.hs.weimob.aboutus.WeimobFeedbackActivity;
import com.hs.weimob.chatting.NewsActivity;
import com.hs.weimob.chatting.WeimobChatMemberActivity;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.user.UserCenter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Member notices (J39), a news bubble's page (J20) and feedback (J40).
 */
@RunWith(RobolectricTestRunner.class)
public class LeafScreensTest {

	/**
	 * Account 7 is the aid that memberNoticesAreListedReadAndRefreshed stores its notices under.
	 */
	@Before
	public void login() {
		User user = new User();
		user.setAid(7);
		user.setId(70);
		user.setSelected(true);
		UserCenter.getInstance(RuntimeEnvironment.getApplication()).saveUsers(Collections.singletonList(user));
	}

	/**
	 * Points the intent at the screen class, then builds it with setup(), which takes it through
	 * create, start and resume, so the layout exists before any view is looked up.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Title, text and time are fixed, so two notices differ only by orderid.
	 */
	private static WeimobMessage notice(String orderid) {
		WeimobMessage notice = new WeimobMessage();
		notice.setOrderid(orderid);
		notice.setTitle("会员卡开通");
		notice.setDescribe("新会员");
		notice.setAddtime("2024-05-01 10:00:00");
		return notice;
	}

	@Test
	public void memberNoticesAreListedReadAndRefreshed() {
		MemberMsgDB memberMsgDB = new MemberMsgDB(RuntimeEnvironment.getApplication());
		memberMsgDB.addMsg(7, notice("m1"));
		WeimobChatMemberActivity screen = start(WeimobChatMemberActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.weimob_chatmember_listview);
		assertEquals(1, list.getAdapter().getCount());
		// Opening the screen is expected to mark the stored notice read, leaving zero unread.
		assertEquals(0, memberMsgDB.getUnreadCount());

		WeimobMessage pushed = notice("m2");
		memberMsgDB.addMsg(7, pushed);
		// Calls the screen's push handler directly with the notice just stored: the list grows
		// from 1 to 2 rows, and because the screen is showing, the new notice counts as read at
		// once.
		screen.member_msg(pushed);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, memberMsgDB.getUnreadCount());
	}

	@Test
	public void newsBubbleOpensTheLinkInItsLabel() {
		Chats news = new Chats();
		news.setMsgtype("news");
		news.setLabel("http://127.0.0.1:9/article/3");
		NewsActivity screen = start(NewsActivity.class, new Intent().putExtra("chats", news));
		WebView webView = (WebView) screen.findViewById(R.id.newviewer_webview);
		assertEquals("http://127.0.0.1:9/article/3", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void feedbackNeedsAValidMailAndIsKept() throws Exception {
		WeimobFeedbackActivity screen = start(WeimobFeedbackActivity.class, new Intent());
		((EditText) screen.findViewById(R.id.feedback_name)).setText("王");
		((EditText) screen.findViewById(R.id.feedback_mail)).setText("wang");
		((EditText) screen.findViewById(R.id.feedback_text)).setText("希望能发视频");
		// The mail has no @ part, so saving is refused and the screen stays open.
		screen.findViewById(R.id.common_toplayout_right).performClick();
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.feedback_mail)).setText("wang@example.com");
		screen.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(screen.isFinishing());
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				screen.openFileInput(WeimobFeedbackActivity.FEEDBACK_FILE), "UTF-8"));
		// Only the end of the first line is checked: name, mail and text joined by tabs, whatever
		// comes before them.
		assertTrue(reader.readLine().endsWith("王\twang@example.com\t希望能发视频"));
		reader.close();
	}
}
