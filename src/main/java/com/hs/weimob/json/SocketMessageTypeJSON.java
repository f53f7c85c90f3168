package com.hs.weimob.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type of a pushed socket line {"Type":int,...}: 1 new chats, 2 waiting queue, 3 transfer,
 * 4 browsing, 5 platform notice, 6 order notice, 7 member notice, 8 logged in elsewhere.
 */
public class SocketMessageTypeJSON {

	/**
	 * Returns -1 when the line has no int Type.
	 */
	public static int parse(String line) {
		try {
			return new JSONObject(line).getInt("Type");
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
