package com.hs.weimob.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the answer parsers. Every answer is {"code":int,"msg":String,"data":...} wrapped in the
 * XML string envelope.
 */
public class BaseJSON {

	public static String XML2JSON(String doc) {
		return JSONUtil.XML2JSON(doc);
	}

	/**
	 * Returns -1 when code is missing or not an int.
	 */
	public static int statusCode(String doc) {
		int statusCode = -1;
		try {
			statusCode = new JSONObject(XML2JSON(doc)).getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	/**
	 * Falls back to "error" when msg is absent.
	 */
	public static String errorMessage(String doc) {
		String msg = "error";
		try {
			msg = new JSONObject(XML2JSON(doc)).getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * The data object of the answer, or an empty object when it has none.
	 */
	protected static JSONObject data(String doc) {
		try {
			return new JSONObject(XML2JSON(doc)).getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
