/*
 * Returns the response's "data" string with HTML markup and entities turned into plain text by
 * Html.fromHtml, or an empty string when the JSON cannot be read.
 */
package com.hs.weimob.json;

import android.text.Html;

import com.hs.weimob.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerLocationJSON extends BaseJSON {
	public static String getStrs(String doc) {
		String str= XML2JSON(doc);
		JSONObject reData;
		String strs = "";
		try {
			reData = new JSONObject(str);
			strs = reData.getString("data");
			LogUtil.d("解码之前：" + strs);
			strs = Html.fromHtml(strs).toString();
			LogUtil.d("解码之后：" + strs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strs;
	}

}
