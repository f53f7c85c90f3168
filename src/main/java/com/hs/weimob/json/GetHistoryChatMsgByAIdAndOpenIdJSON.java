/*
 * Reads one page of chat history. count returns the "Count" of the first element of "data", and
 * parse turns that element's "Chats" array into Chats objects. parse fills each chat with the
 * fan's head image from the given LockCustomer and looks up the replying agent in the given users
 * list, so neither may be null when chats are present.
 */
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
	 * Returns 0 when the text does not parse or "data" is empty, since getJSONObject(0) then
	 * throws.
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
			JSONArray chatArray = object.getJSONArray("Chats");
			if (chatArray.length() > 0) {
				for (int i = 0; i < chatArray.length(); i++) {
					JSONObject chatObject = chatArray.getJSONObject(i);
					Chats lastChatting = new Chats();
					lastChatting.setId(chatObject.getInt("Id"));
					lastChatting.setAid(chatObject.getInt("AId"));
					lastChatting.setOpenid(chatObject.getString("OpenId"));
					lastChatting.setMsgtype(chatObject.getString("MsgType"));
					// The event field gets the clock time in milliseconds at parse time, not a
					// value from the server, so repeated parses give different values.
					lastChatting.setEvent(String.valueOf(System.currentTimeMillis()));
					lastChatting.setEventKey("");
					lastChatting.setContent(chatObject.getString("Content"));
					lastChatting.setPicUrl(chatObject.getString("PicUrl"));
					lastChatting.setBigPicUrl(chatObject.getString("BigPicUrl"));
					lastChatting.setLoca_x(chatObject.getString("Location_X"));
					lastChatting.setLoca_y(chatObject.getString("Location_Y"));
					lastChatting.setScale(chatObject.getString("Scale"));
					lastChatting.setLabel(chatObject.getString("Label"));
					lastChatting.setNews_title(chatObject.getString("Title"));
					lastChatting.setNews_description(chatObject
							.getString("Description"));
					// The news image reuses PicUrl, the same key as the picture URL above.
					lastChatting.setNews_image(chatObject.getString("PicUrl"));
					lastChatting.setReplyuserid(chatObject.getInt("ReplyUserId"));
					lastChatting.setReplyyuername(chatObject
							.getString("ReplyUserName"));
					lastChatting.setAddtime(chatObject.getString("AddTime"));
					lastChatting.setFormat("");
					lastChatting.setStream("");
					lastChatting.setFansheadurl(lockCustomer.getHeadimageurl());
					int fromType = chatObject.getInt("FromType");
					// FromType 1 and 2 map straight onto io_type; any other value leaves io_type
					// unset.
					if (fromType == 1) {
						lastChatting.setIo_type(1);
					}
					if (fromType == 2) {
						lastChatting.setIo_type(2);
					}
					if (users.size() > 0) {
						for (User user : users) {
							// An agent whose id equals ReplyUserId supplies the customer-service
							// id, name and head URL; e.g. ReplyUserId 7 takes them from the user
							// with id 7, and with no match these stay unset.
							if (user.getId() == lastChatting.getReplyuserid()) {
								lastChatting.setCustomerServiceId(user.getId());
								lastChatting.setCustomerServiceName(user
										.getName());
								lastChatting.setCustomerServiceHeadUrl(user
										.getHeadUrl());
							}
						}
					}
					// Every chat parsed from history gets status 4.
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
