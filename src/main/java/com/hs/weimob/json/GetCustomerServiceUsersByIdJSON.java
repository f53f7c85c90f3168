/*
 * Copies the agent's fields from the answer's data into a UserProfile and never returns null.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: the agent, {"NickName","HeadUrl","Tel","Email","QQ","AccessCount":int,"AccessRanking":int}.
 */
public class GetCustomerServiceUsersByIdJSON extends BaseJSON {

	public static UserProfile getProfile(String doc) {
		UserProfile profile = new UserProfile();
		try {
			// data() gives an empty object for a broken answer. The read then fails at NickName,
			// leaving every field at its default.
			JSONObject data = data(doc);
			profile.setNickname(data.getString("NickName"));
			profile.setHeadurl(data.getString("HeadUrl"));
			profile.setTel(data.getString("Tel"));
			profile.setMail(data.getString("Email"));
			profile.setQq(data.getString("QQ"));
			profile.setAccesscount(data.getInt("AccessCount"));
			profile.setAccessranking(data.getInt("AccessRanking"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profile;
	}
}
