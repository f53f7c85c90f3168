/*
 * Follows UserCenter through a full session: saving two accounts from a login answer, changing a
 * setting, switching the current account, taking new socket info from a relogin, rereading after
 * the singleton is cleared, and logging off. The login helper wraps a single-quoted JSON answer
 * with Envelope.ok; its two public accounts share every field except AId and Id. The SLB port is a
 * parameter so a relogin answer can differ. Each step relies on the state left by the one before,
 * so the steps must stay in this order.
 */
package com.hs.weimob.user;

import static com.hs.weimob.json.Envelope.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hs.weimob.entities.User;
import com.hs.weimob.json.LoginJSON;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String login(String slbPort) {
		String account = "'Name':'x','NickName':'n','UserName':'u','Tel':'','HeadUrl':'','Role':1,"
				+ "'AutoGetTimes':0,'AutoReplyId':0,'IsAccessReply':false,'AccessReply':'',"
				+ "'AutoCloseMin':0,'AutoCloseReply':'','LastLoginTime':'','Email':'','QQ':''";
		return ok("{'LoginType':1,'BId':9,'MemGrade':0,'SLBSocketIp':'127.0.0.1','SLBPort':'"
				+ slbPort + "','SocketIp':'127.0.0.1','Port':'9002','PublicAccounts':[{'AId':7,'Id':5,"
				+ account + "},{'AId':8,'Id':6," + account + "}]}");
	}

	@Test
	public void accountsSurviveAnAccountChangeUntilLogoff() throws Exception {
		// Before saveUsers, the center has no logged-in account and no current user.
		UserCenter center = UserCenter.getInstance(app);
		assertFalse(center.isLogin());
		assertNull(center.getUser());

		String answer = login("9001");
		// getLists attaches the given login name and password to the accounts, which is why the
		// first user reads back "pw".
		center.saveUsers(LoginJSON.getLists(app, answer, "me", "pw"));
		assertTrue(center.isLogin());
		assertEquals(2, center.getUserCount());
		User first = center.getUser();
		assertEquals(7, first.getAid());
		assertEquals("pw", first.getLoginpwd());

		// Settings written by one screen are seen by every other holder of the account.
		first.setSet_msg_push(0);
		// updateUser keeps the very same object, so another getInstance hands out the identical
		// User. The second account still reads push setting 1.
		center.updateUser(first);
		assertSame(first, UserCenter.getInstance(app).getUser());

		// The picker lists both accounts with the current one selected, and switches.
		List<User> users = center.getUsers();
		assertTrue(users.get(0).isSelected());
		assertFalse(users.get(1).isSelected());
		center.selectUser(users.get(1));
		User second = center.getUser();
		assertEquals(8, second.getAid());
		assertEquals(1, second.getSet_msg_push());

		// A relogin brings new socket addresses to the same account object.
		center.updateSocketInfo(LoginJSON.getUser(login("9100"), 8, 6));
		// The online type is set on the current object and saved. The relogin's SLB port 9100
		// lands on that same object.
		second.setOnlinetype(4);
		center.updateUserOnlineType(second);
		assertSame(second, center.getUser());
		assertEquals("9100", second.getSlbPort());

		// After a restart of the process the current account and its settings are read back.
		Field instance = UserCenter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UserCenter reread = UserCenter.getInstance(app);
		assertEquals(8, reread.getUser().getAid());
		assertEquals(4, reread.getUser().getOnlinetype());
		assertEquals("9100", reread.getUser().getSlbPort());

		// logoff leaves neither a login nor a current user.
		reread.logoff();
		assertFalse(reread.isLogin());
		assertNull(reread.getUser());
	}
}
