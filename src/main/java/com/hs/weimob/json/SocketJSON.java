package com.hs.weimob.json;

import com.hs.weimob.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login payload written once on the push socket: {"AId","Id","BId","DeviceToken"}; the server
 * then pushes this agent's events on the connection.
 */
public class SocketJSON {

	public static String generate(User user) {
		JSONObject object = new JSONObject();
		try {
			object.put("AId", user.getAid());
			object.put("Id", user.getId());
			object.put("BId", user.getBid());
			object.put("DeviceToken", user.getDevicetoken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
