/*
 * Converts a server reply into Tag objects, one per element of the top-level "data" array, copying
 * id, AId, name and add time.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.Tag;
import com.hs.weimob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeTagsByAIdJSON extends BaseJSON {

	public static List<Tag> list(String jsonString) {
		String json = XML2JSON(jsonString);
		// Logs the whole converted JSON before parsing, so the text appears in the log even when
		// parsing fails.
		LogUtil.d("ALL tags:"+json);
		List<Tag> list = new ArrayList<Tag>();
		JSONObject jobj = null;
		JSONObject jobjItem = null;
		JSONArray jarray = null;
		try {
			jobj = new JSONObject(json);
			jarray = jobj.getJSONArray("data");
			if (jarray.length() > 0) {
				Tag item;
				for (int i = 0; i < jarray.length(); i++) {					
					item = new Tag();
					jobjItem = jarray.getJSONObject(i);
					item.setTagid(jobjItem.getInt("Id"));
					item.setAid(jobjItem.getInt("AId"));
					item.setTagname(jobjItem.getString("TagName"));
					item.setAddtime(jobjItem.getString("AddTime"));

					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
