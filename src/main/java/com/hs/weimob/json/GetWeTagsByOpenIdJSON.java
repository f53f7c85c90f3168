/*
 * Reads the customer's tag array from data. getTags collects the ids and getTagNames the names,
 * both in array order and never null.
 */
package com.hs.weimob.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data is the array of the customer's tags, each as in GetWeTagsByAIdJSON
 * ({"Id","AId","TagName","AddTime"}).
 */
public class GetWeTagsByOpenIdJSON extends BaseJSON {

	public static List<Integer> getTags(String doc) {
		List<Integer> list = new ArrayList<Integer>();
		try {
			// A missing data key or a value that isn't an array throws here, giving an empty list.
			JSONArray jarray = new JSONObject(XML2JSON(doc)).getJSONArray("data");
			for (int i = 0; i < jarray.length(); i++) {
				// A bad element stops the loop, so the list keeps only the entries before it.
				list.add(jarray.getJSONObject(i).getInt("Id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<String> getTagNames(String doc) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray jarray = new JSONObject(XML2JSON(doc)).getJSONArray("data");
			for (int i = 0; i < jarray.length(); i++) {
				// Same loop as getTags, reading TagName instead of Id.
				list.add(jarray.getJSONObject(i).getString("TagName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
