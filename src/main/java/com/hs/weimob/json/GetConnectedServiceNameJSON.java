package com.hs.weimob.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data is the text of the agents who served the customer.
 */
public class GetConnectedServiceNameJSON extends BaseJSON {

	public static String getStrs(String doc) {
		String strs = "";
		try {
			strs = new JSONObject(XML2JSON(doc)).getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strs;
	}
}
