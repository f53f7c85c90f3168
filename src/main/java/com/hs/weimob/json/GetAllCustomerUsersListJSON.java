/*
 * Turns the "data" array of the response into ChangeItem entries (id, user name, nickname, head
 * URL) in server order, returning an empty list when the array is empty or the text does not
 * parse.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.ChangeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllCustomerUsersListJSON extends BaseJSON {
	public static List<ChangeItem> list(String doc) {
		String str = XML2JSON(doc);
		JSONArray array = null;
		List<ChangeItem> changeList = new ArrayList<ChangeItem>();
		JSONObject reData;
		try {
			reData = new JSONObject(str);
			array = reData.getJSONArray("data");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ChangeItem change = new ChangeItem();
					change.setId(object.getInt("Id"));
					change.setUsername(object.getString("UserName"));
					change.setNickname(object.getString("NickName"));
					change.setHeadurl(object.getString("HeadUrl"));
					// Only the first entry starts out selected, so the selection defaults to the
					// first user.
					if (i == 0) {
						change.setSelected(true);
					}
					changeList.add(change);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return changeList;
	}
}
