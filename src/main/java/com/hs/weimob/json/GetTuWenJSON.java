/*
 * Turns a server reply into TWItem entries read from data.List, each with its URL HTML-decoded and
 * marked unselected.
 */
package com.hs.weimob.json;

import android.text.Html;

import com.hs.weimob.entities.TWItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTuWenJSON extends BaseJSON {

	/**
	 * Returns an empty list when data.List is empty or the reply cannot be parsed. A bad entry
	 * ends the loop, keeping the items added before it. The Html call ties this parser to the
	 * Android platform.
	 */
	public static List<TWItem> list(String jsonString) {
		String json = XML2JSON(jsonString);
		List<TWItem> list = new ArrayList<TWItem>();
		JSONObject jobj = null;
		JSONObject jobjItem = null;
		JSONObject jobjData = null;
		JSONArray jarray = null;
		try {
			jobj = new JSONObject(json);
			jobjData = jobj.getJSONObject("data");
			jarray = jobjData.getJSONArray("List");
			if (jarray.length() > 0) {
				TWItem item;
				for (int i = 0; i < jarray.length(); i++) {
					jobjItem = jarray.getJSONObject(i);

					item = new TWItem();
					item.setId(jobjItem.getInt("Id"));
					item.setKeyword(jobjItem.getString("KeyWord"));
					item.setTitle(jobjItem.getString("Title"));
					item.setPicurl(jobjItem.getString("PicUrl"));
					// fromHtml decodes HTML entities, so "a?x=1&amp;y=2" is stored as "a?x=1&y=2".
					item.setUrl(Html.fromHtml(jobjItem.getString("Url"))
							.toString());
					item.setCtime(jobjItem.getString("CTime"));
					item.setSelected(false);

					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
