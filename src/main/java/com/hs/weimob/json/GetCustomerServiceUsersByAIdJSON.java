/*
 * Builds a User for each element of the response's "data" array, copying AId, Id, BId, UserName,
 * NickName and HeadUrl; entries parsed before a JSONException are kept and returned.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerServiceUsersByAIdJSON extends BaseJSON {
	public static List<User> parse(String doc) {
		String str = XML2JSON(doc);
		JSONArray array = null;
		List<User> users = new ArrayList<User>();
		JSONObject reData;
		try {
			reData = new JSONObject(str);
			array = reData.getJSONArray("data");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					User user = new User();
					JSONObject object = array.getJSONObject(i);
					user.setAid(object.getInt("AId"));
					user.setId(object.getInt("Id"));
					user.setBid(object.getInt("BId"));
					// NickName fills both the name and the nickname fields.
					user.setName(object.getString("NickName"));
					user.setUserName(object.getString("UserName"));
					user.setNickNme(object.getString("NickName"));
					user.setHeadUrl(object.getString("HeadUrl"));
					users.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

}
