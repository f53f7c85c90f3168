/*
 * Reads the customer open ids out of a type 1 socket line, in the order the OpenIds array lists
 * them.
 */
package com.hs.weimob.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A type 1 socket line: {"Type":1,"OpenIds":[openid,...]}, the customers with new messages.
 */
public class SocketMsgJSON {

	public static List<String> getOpenId(String line) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray openIds = new JSONObject(line).getJSONArray("OpenIds");
			for (int i = 0; i < openIds.length(); i++) {
				list.add(openIds.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Never null: if parsing fails partway, the ids read before the failure are kept, possibly
		// none.
		return list;
	}
}
