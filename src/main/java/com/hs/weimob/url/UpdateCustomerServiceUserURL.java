package com.hs.weimob.url;

/**
 * Saves the agent's own profile as edited in the user centre.
 */
public class UpdateCustomerServiceUserURL {

	public static String generate(int aid, int id, String nickname, String tel, String email, String qq) {
		return BaseURL.get("UpdateCustomerServiceUser", "aid", aid, "id", id, "nickname", nickname, "tel", tel,
				"email", email, "qq", qq);
	}
}
