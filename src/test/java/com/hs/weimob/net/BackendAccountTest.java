/*
 * Exercises login, agent settings and the version check end to end. Each test builds a request
 * string with a url class, sends it through call() to the local Backend, and parses the answer
 * with the matching json class. Every test gets a new Backend built from the same seed file, so
 * the tests share no server state.
 */
package com.hs.weimob.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.hs.weimob.entities.User;
import com.hs.weimob.entities.UserProfile;
import com.hs.weimob.entities.UpdateVersion;
import com.hs.weimob.json.BaseJSON;
import com.hs.weimob.json.GetCustomerServiceUsersByIdJSON;
import com.hs.weimob.json.GetMessageSettingJSON;
import com.hs.weimob.json.GetVersionInfoJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.url.BaseURL;
import com.hs.weimob.url.GetCustomerServiceUsersByIdURL;
import com.hs.weimob.url.GetMessageSettingURL;
import com.hs.weimob.url.GetVersionInfoURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.url.SetOnlineTypeURL;
import com.hs.weimob.url.UpdateNoTroubleURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login, agent settings and the version check through the app's url, net and json classes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendAccountTest extends BackendTestBase {

	@Test
	public void loginByStaffNumberOrPlatformAndWrongPassword() {
		// A staff-number login. The user is picked out of the answer by aid 101 and id 1, and its
		// SLB port must equal the backend's socket port, which ties the login answer to the push
		// socket.
		String staff = call(LoginUrl.generate(0, 0, null, "kf01", "123456", "1"));
		assertEquals(200, LoginJSON.statusCode(staff));
		assertEquals(LoginJSON.LOGIN_TYPE_GH, LoginJSON.getLoginType(staff));
		User user = LoginJSON.getUser(staff, 101, 1);
		assertEquals("小王", user.getNickNme());
		assertEquals(String.valueOf(backend.socketPort()), user.getSlbPort());

		// A platform login yields two accounts, and each one can be fetched by its own aid and id
		// pair: 201 with 3, and 202 with 4.
		String platform = call(LoginUrl.generate(0, 0, null, "shop", "888888", "1"));
		assertEquals(LoginJSON.LOGIN_TYPE_WM, LoginJSON.getLoginType(platform));
		assertNotNull(LoginJSON.getUser(platform, 201, 3));
		assertNotNull(LoginJSON.getUser(platform, 202, 4));

		// A wrong password gives STATUS_300 with an error message, while an unknown login name
		// gives STATUS_600, so callers can tell the two cases apart.
		String wrong = call(LoginUrl.generate(0, 0, null, "kf01", "bad", "1"));
		assertEquals(LoginJSON.STATUS_300, LoginJSON.statusCode(wrong));
		assertEquals("密码错误", LoginJSON.errorMessage(wrong));
		assertEquals(LoginJSON.STATUS_600, LoginJSON.statusCode(call(LoginUrl.generate(0, 0, null, "nobody", "x", "1"))));
	}

	@Test
	public void settingsProfileAndVersion() {
		// The no-trouble setting written for account 101, agent 1 must read back as 1 through the
		// separate message-setting call.
		assertEquals(200, BaseJSON.statusCode(call(UpdateNoTroubleURL.generate(101, 1, 1))));
		assertEquals(1, GetMessageSettingJSON.NoTrouble(call(GetMessageSettingURL.generate(101, 1))));
		// agent 2 of another account
		assertEquals(300, BaseJSON.statusCode(call(SetOnlineTypeURL.generate(null, 201, 2, 2))));

		// agents 1 and 2 each served two customers of the seed
		UserProfile profile = GetCustomerServiceUsersByIdJSON.getProfile(call(GetCustomerServiceUsersByIdURL.generate(101, 2)));
		assertEquals(2, profile.getAccesscount());
		assertEquals(1, profile.getAccessranking());

		// The download URL in the version answer is itself fetched through call(), so the test
		// checks the version code and also that the link resolves on the same backend.
		UpdateVersion version = GetVersionInfoJSON.parse(call(GetVersionInfoURL.generate()));
		assertEquals(113, version.getVersionCode());
		assertEquals("stand-in package 1.1.3", call(version.getDownloadUrl()));
	}

	@Test
	public void httpErrorsReachFailure() {
		// An unknown path and a server address that does not answer both end in the failure
		// callback. The server property changed here is cleared by stopBackend after the test.
		assertEquals("failure", call(BaseURL.get("NoSuchCall")));
		System.setProperty("weimob.server", "http://127.0.0.1:1/");
		assertEquals("failure", call(GetVersionInfoURL.generate()));
	}
}
