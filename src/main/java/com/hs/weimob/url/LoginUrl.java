package com.hs.weimob.url;

import android.content.Context;

/**
 * Logs in with a staff number or a platform account; aid and id pick the account of a re-login (0 for a fresh one).
 */
public class LoginUrl {

	public static String generate(int aid, int id, Context context, String loginname, String loginpwd, String clientType) {
		return BaseURL.get("Login", "aid", aid, "id", id, "loginname", loginname, "loginpwd", loginpwd, "clienttype", clientType);
	}
}
