package com.hs.weimob.json;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoryChatMsgByAIdAndOpenIdJSON extends BaseJSON {
	/**
	 * Reads Count from the first element of "data". Returns 0 if "data" is missing or empty.
	 */
	public static int count(String doc) {
		String str = XML2JSON(doc);
		JSONObject reData;
		int count = 0;
		try {
			reData = new JSONObject(str);
			JSONArray array = reData.getJSONArray("data");
			JSONObject object = array.getJSONObject(0);
			count = object.getInt("Count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Only data[0].Chats is read. lockCustomer and users must not be null. Every message shows the
	 * fan's head image from lockCustomer.
	 */
	public static List<Chats> parse(String doc, LockCustomer lockCustomer,
			List<User> users) {
		String str = XML2JSON(doc);
		JSONArray array = null;
		List<Chats> lastChatList = new ArrayList<Chats>();
		JSONObject reData;
		try {
			reData = new JSONObject(str);
			array = reData.getJSONArray("data");
			JSONObject object = array.getJSONObject(0);
			JSONArray array2 = object.getJSONArray("Chats");
			if (array2.length() > 0) {
				for (int i = 0; i < array2.length(); i++) {
					JSONObject object2 = array2.getJSONObject(i);
					Chats lastChatting = new Chats();
					lastChatting.setId(object2.getInt("Id"));
					lastChatting.setAid(object2.getInt("AId"));
					lastChatting.setOpenid(object2.getString("OpenId"));
					lastChatting.setMsgtype(object2.getString("MsgType"));
					// Event holds the parse time in milliseconds, not a value from the server.
					lastChatting.setEvent(String.valueOf(System.currentTimeMillis()));
					lastChatting.setEventKey("");
					lastChatting.setContent(object2.getString("Content"));
					lastChatting.setPicUrl(object2.getString("PicUrl"));
					lastChatting.setBigPicUrl(object2.getString("BigPicUrl"));
					lastChatting.setLoca_x(object2.getString("Location_X"));
					lastChatting.setLoca_y(object2.getString("Location_Y"));
					lastChatting.setScale(object2.getString("Scale"));
					lastChatting.setLabel(object2.getString("Label"));
					lastChatting.setNews_title(object2.getString("Title"));
					lastChatting.setNews_description(object2
							.getString("Description"));
					// The news image reuses PicUrl.
					lastChatting.setNews_image(object2.getString("PicUrl"));
					lastChatting.setReplyuserid(object2.getInt("ReplyUserId"));
					lastChatting.setReplyyuername(object2
							.getString("ReplyUserName"));
					lastChatting.setAddtime(object2.getString("AddTime"));
					lastChatting.setFormat("");
					lastChatting.setStream("");
					lastChatting.setFansheadurl(lockCustomer.getHeadimageurl());
					// A FromType other than 1 or 2 leaves io_type at the Chats default.
					int fromType = object2.getInt("FromType");
					if (fromType == 1) {
						lastChatting.setIo_type(1);
					}
					if (fromType == 2) {
						lastChatting.setIo_type(2);
					}
					// Fills the customer-service fields from the user whose Id equals ReplyUserId.
					// If no user matches, the fields stay unset.
					if (users.size() > 0) {
						for (User user : users) {
							if (user.getId() == lastChatting.getReplyuserid()) {
								lastChatting.setCustomerServiceId(user.getId());
								lastChatting.setCustomerServiceName(user
										.getName());
								lastChatting.setCustomerServiceHeadUrl(user
										.getHeadUrl());
							}
						}
					}
					// Every message parsed from history gets status 4.
					lastChatting.setStatus(4);
					lastChatList.add(lastChatting);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lastChatList;
	}
}
