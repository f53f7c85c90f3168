package com.hs.weimob.url;

import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;

/**
 * Saves the agent's mark of a customer: a flag colour 1..5 and a text.
 */
public class SaveMarksURL {

	public static String generate(LockCustomer2 lockCustomer, User user, int flag, String mark) {
		return BaseURL.get("SaveMarks", "aid", lockCustomer.getAid(), "openid", lockCustomer.getOpenid(),
				"nickname", lockCustomer.getNickname(), "id", user.getId(), "flag", flag, "mark", mark);
	}
}
