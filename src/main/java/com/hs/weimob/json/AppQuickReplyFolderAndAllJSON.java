/*
 * Parses the quick-reply response into two flat lists from the same "data" array. parseGroups
 * turns each entry into a CyyGroup. parseChilds walks each entry's "QuickReplys" array and links
 * every reply to its entry through the parent id. Both start from an empty list and return
 * whatever was added before a JSONException, which is only printed.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取快速回复分组及数据的解析
 *
 */
public class AppQuickReplyFolderAndAllJSON extends BaseJSON {
	public static List<CyyGroup> parseGroups(String doc) {
		String str = XML2JSON(doc);
		JSONArray array = null;
		List<CyyGroup> groups = new ArrayList<CyyGroup>();
		JSONObject reData;
		try {
			reData = new JSONObject(str);
			array = reData.getJSONArray("data");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					CyyGroup group = new CyyGroup();
					group.setId(object.getInt("Id"));
					group.setAid(object.getInt("AId"));
					group.setKfid(object.getInt("CustomerServiceUserId"));
					group.setDetail(object.getString("Details"));
					group.setSort(object.getInt("Sort"));
					group.setAddtime(object.getString("AddTime"));
					// Every group parsed here is a top-level group of type 1 with parent id 0.
					group.setParantid(0);
					group.setType(1);
					groups.add(group);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groups;
	}
	
	public static List<CyyItem> parseChilds(String doc) {
		String str = XML2JSON(doc);
		JSONArray array = null;
		List<CyyItem> childs = new ArrayList<CyyItem>();
		JSONObject reData;
		try {
			reData = new JSONObject(str);
			array = reData.getJSONArray("data");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// The entry's Id becomes the parent id of each reply under it; for example an
					// entry with Id 5 and three replies yields three CyyItems with parent id 5.
					int parentid = object.getInt("Id");
					JSONArray cyy = object.getJSONArray("QuickReplys");
					if(cyy.length() > 0){
						for (int j = 0; j < cyy.length(); j++) {
							CyyItem item = new CyyItem();
							JSONObject cyyobj = cyy.getJSONObject(j);
							item.setId(cyyobj.getInt("Id"));
							item.setAid(cyyobj.getInt("AId"));
							item.setKfid(cyyobj.getInt("CustomerServiceUserId"));
							item.setDetail(cyyobj.getString("Details"));
							item.setParentid(parentid);
							item.setSort(cyyobj.getInt("Sort"));
							item.setAddtime(cyyobj.getString("AddTime"));
							// Replies get type 1, the same type parseGroups gives the groups.
							item.setType(1);
							childs.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
	}
}
