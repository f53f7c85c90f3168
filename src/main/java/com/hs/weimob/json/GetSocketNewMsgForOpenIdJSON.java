/*
 * Parses server replies about new socket messages into a message count, a list of Chats and a list
 * of CustomerMark objects. Each method first converts the raw reply with the inherited XML2JSON
 * helper and then walks the resulting JSON. Parse failures are caught, printed, and answered with
 * whatever was built so far. No state is kept between calls, so the methods can be called in any
 * order.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.CustomerMark;
import com.hs.weimob.entities.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSocketNewMsgForOpenIdJSON extends BaseJSON {

	/**
	 * Reads "Count" from the first element of the "data" array; a parse failure, a missing key or
	 * an empty array leaves counts at 0, so 0 also means "unreadable".
	 */
	public static int getCounts(String jsonString) {
		String json = XML2JSON(jsonString);
		int counts = 0;
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			JSONArray jarray = jobj.getJSONArray("data");
			JSONObject jobData = jarray.getJSONObject(0);
			counts = jobData.getInt("Count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return counts;
	}

	/**
	 * Builds one Chats per entry of data[0].Chats, fixing io_type at 1 and status at 4, blanking
	 * event, key, format and stream, and copying the customer-service id, name and head URL from
	 * user. user must not be null when there is at least one entry. A missing or mistyped key ends
	 * the loop but keeps earlier entries: a failure at index 2 of 5 returns 2 chats.
	 */
	public static List<Chats> getChats(User user, String jsonString) {
		String json = XML2JSON(jsonString);
		List<Chats> chatList = new ArrayList<Chats>();
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			JSONArray jarray = jobj.getJSONArray("data");
			JSONObject jobData = jarray.getJSONObject(0);
			JSONArray jaryChats = jobData.getJSONArray("Chats");
			Chats lastChatting;
			JSONObject jItemChat;
			for (int i = 0; i < jaryChats.length(); i++) {
				jItemChat = jaryChats.getJSONObject(i);

				lastChatting = new Chats();
				lastChatting.setIo_type(1);
				lastChatting.setStatus(4);
				lastChatting.setId(jItemChat.getInt("Id"));
				lastChatting.setAid(jItemChat.getInt("AId"));
				lastChatting.setOpenid(jItemChat.getString("OpenId"));
				lastChatting.setMsgtype(jItemChat.getString("MsgType"));
				lastChatting.setEvent("");
				lastChatting.setEventKey("");
				lastChatting.setContent(jItemChat.getString("Content"));
				lastChatting.setPicUrl(jItemChat.getString("PicUrl"));
				lastChatting.setBigPicUrl(jItemChat.getString("BigPicUrl"));
				lastChatting.setLoca_x(jItemChat.getString("Location_X"));
				lastChatting.setLoca_y(jItemChat.getString("Location_Y"));
				lastChatting.setScale(jItemChat.getString("Scale"));
				lastChatting.setLabel(jItemChat.getString("Label"));
				lastChatting.setNews_title(jItemChat.getString("Title"));
				lastChatting.setNews_description(jItemChat
						.getString("Description"));
				// The entry's "Url" key, not "PicUrl", is stored as the news image.
				lastChatting.setNews_image(jItemChat.getString("Url"));
				lastChatting.setReplyuserid(jItemChat.getInt("ReplyUserId"));
				lastChatting.setReplyyuername(jItemChat
						.getString("ReplyUserName"));
				lastChatting.setAddtime(jItemChat.getString("AddTime"));
				lastChatting.setFormat("");
				lastChatting.setStream("");
				lastChatting.setCustomerServiceId(user.getId());
				lastChatting.setCustomerServiceName(user.getName());
				lastChatting.setCustomerServiceHeadUrl(user.getHeadUrl());

				chatList.add(lastChatting);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatList;
	}
	
	/**
	 * Unlike the two static methods above, this one reads "data" as an object, not as an array.
	 */
	public List<CustomerMark> getCustomerMarks(String jsonString) {
		List<CustomerMark> listMarks = new ArrayList<CustomerMark>();
		String json = XML2JSON(jsonString);
		JSONObject jobj = null;
		JSONArray jarray = null;
		JSONObject jobjItem = null;
		JSONObject jobjData = null;
		try {
			jobj = new JSONObject(json);
			jobjData = jobj.getJSONObject("data");
			jarray = jobjData.getJSONArray("CustomerMarks");
			CustomerMark item;
			for (int i = 0; i < jarray.length(); i++) {
				jobjItem = jarray.getJSONObject(i);
				item = new CustomerMark();
				listMarks.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listMarks;
	}
}
