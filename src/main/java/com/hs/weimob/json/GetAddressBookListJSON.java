/*
 * Splits the address-book response into three lists of GroupItem, taken from the "Wait",
 * "Transfer" and "Browse" arrays under "data", tagged with types 1, 2 and 3 and added to the
 * result in that order. Each item's mark name is then replaced by the one from any LockCustomer
 * with the same openid. An empty array still adds an empty list, so the three positions stay fixed
 * as long as parsing succeeds.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.GroupItem;
import com.hs.weimob.entities.LockCustomer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressBookListJSON extends BaseJSON {
	/**
	 * lockCustomers must not be null, since every parsed item loops over it. On a JSONException
	 * the outer list keeps only the lists added before the failure, so it can hold fewer than
	 * three.
	 */
	public static List<List<GroupItem>> list(String doc, List<LockCustomer> lockCustomers) {
		String str = XML2JSON(doc);
		JSONObject json, data;
		JSONArray array = null;
		List<List<GroupItem>> gi = new ArrayList<List<GroupItem>>();
		List<GroupItem> waitItems = new ArrayList<GroupItem>();
		List<GroupItem> transferItems = new ArrayList<GroupItem>();
		List<GroupItem> browseItems = new ArrayList<GroupItem>();
		try {
			json = new JSONObject(str);
			data = json.getJSONObject("data");
			array = data.getJSONArray("Wait");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					GroupItem groupItem = new GroupItem();
					JSONObject object = array.getJSONObject(i);
					groupItem.setType(1);
					groupItem.setAid(object.getInt("AId"));
					groupItem.setOpenid(object.getString("OpenId"));
					groupItem.setNickname(object.getString("NickName"));
					groupItem.setHeadUrl(object.getString("HeadImgUrl"));
					groupItem.setLastmsg(object.getString("LastMsg"));
					groupItem.setLastAddTime(object.getString("LastAddTime"));
					// MsgTimes is read as a number and stored as its decimal string, e.g. 12
					// becomes "12".
					groupItem.setMsgTimes(object.getInt("MsgTimes") + "");
					groupItem.setWeimobId(object.getString("WeimobId"));
					groupItem.setMarkname(object.getString("MarkName"));
					groupItem.setVip(object.getString("VIP"));
					// Every matching lock customer overwrites the mark name, so with duplicates
					// the last match in the list wins; with no match, the server's MarkName stays.
					for(LockCustomer lockCustomer : lockCustomers){
						if(groupItem.getOpenid().equals(lockCustomer.getOpenid())){
							groupItem.setMarkname(lockCustomer.getMarkname());
						}
					}
					waitItems.add(groupItem);
				}
				gi.add(waitItems);
			} else {
				gi.add(waitItems);
			}
			array = data.getJSONArray("Transfer");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					GroupItem groupItem = new GroupItem();
					JSONObject object = array.getJSONObject(i);
					groupItem.setType(2);
					groupItem.setAid(object.getInt("AId"));
					groupItem.setOpenid(object.getString("OpenId"));
					groupItem.setNickname(object.getString("NickName"));
					groupItem.setHeadUrl(object.getString("HeadImgUrl"));
					groupItem.setSourceCId(object.getInt("SourceCId"));
					groupItem.setSourceCName(object.getString("SourceCName"));
					groupItem.setMark(object.getString("Mark"));
					groupItem.setAddTime(object.getString("AddTime"));
					groupItem.setWeimobId(object.getString("WeimobId"));
					groupItem.setVip(object.getString("VIP"));
					groupItem.setLastmsg(object.getString("LastMsg"));
					// Transfer entries carry no MarkName key, so the mark name is set only when a
					// lock customer matches.
					for(LockCustomer lockCustomer : lockCustomers){
						if(groupItem.getOpenid().equals(lockCustomer.getOpenid())){
							groupItem.setMarkname(lockCustomer.getMarkname());
						}
					}
					transferItems.add(groupItem);
				}
				gi.add(transferItems);
			} else {
				gi.add(transferItems);
			}
			array = data.getJSONArray("Browse");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					GroupItem groupItem = new GroupItem();
					JSONObject object = array.getJSONObject(i);
					groupItem.setType(3);
					groupItem.setAid(object.getInt("AId"));
					groupItem.setOpenid(object.getString("OpenId"));
					groupItem.setNickname(object.getString("NickName"));
					// Browse entries spell this key WeiMobId, unlike WeimobId in the other two
					// arrays.
					groupItem.setWeimobId(object.getString("WeiMobId"));
					groupItem.setHeadUrl(object.getString("HeadImgUrl"));
					groupItem.setMarkname(object.getString("MarkName"));
					groupItem.setSource(object.getString("Source"));
					groupItem.setAddTime(object.getString("AddTime"));
					groupItem.setVip(object.getString("VIP"));
					for(LockCustomer lockCustomer : lockCustomers){
						if(groupItem.getOpenid().equals(lockCustomer.getOpenid())){
							groupItem.setMarkname(lockCustomer.getMarkname());
						}
					}
					browseItems.add(groupItem);
				}
				gi.add(browseItems);
			} else {
				gi.add(browseItems);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return gi;
	}
}
