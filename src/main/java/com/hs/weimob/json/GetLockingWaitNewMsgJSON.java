/*
 * Turns a service answer, first passed through the inherited XML2JSON, into chat and customer
 * entities read from its "data" object. getNewChats flattens the nested NewChat and Chats arrays
 * into Chats stamped with the signed-in user as customer service. getLockCustomers reads
 * CustomerMarks before LockCustomers, so each locked customer can take flag data from a mark with
 * the same OpenId and keep a timestamp from the caller's stored list. getCustomerMarks runs
 * getLockCustomers on the same input to give each mark a head image URL. Each public parser
 * catches JSONException, prints it and returns what it had finished, so a bad key shortens the
 * result instead of failing the call.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.CustomerMark;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLockingWaitNewMsgJSON extends BaseJSON {

	// 得到最新消息
	public static List<Chats> getNewChats(User user, String jsonString) {
		String json = XML2JSON(jsonString);
		JSONArray array = null, array_item = null;
		JSONObject object = null, object_item = null;
		Chats lastChatting = null;
		List<Chats> newChats = new ArrayList<Chats>();

		try {
			object = new JSONObject(json);
			object = object.getJSONObject("data");
			array = object.getJSONArray("NewChat");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					object_item = array.getJSONObject(i);
					array_item = object_item.getJSONArray("Chats");
					if (array_item.length() > 0) {
						for (int j = 0; j < array_item.length(); j++) {
							// Reusing object_item for the inner chat works only because the
							// group's Chats array was read from it before the inner loop starts.
							object_item = array_item.getJSONObject(j);
							lastChatting = new Chats();
							// io_type and status are fixed for every chat built here, and the
							// event field holds the parse time in milliseconds as text, not a
							// value from the answer.
							lastChatting.setIo_type(1);
							lastChatting.setStatus(4);
							lastChatting.setId(object_item.getInt("Id"));
							lastChatting.setAid(object_item.getInt("AId"));
							lastChatting.setOpenid(object_item.getString("OpenId"));
							lastChatting.setMsgtype(object_item.getString("MsgType"));
							lastChatting.setEvent(String.valueOf(System.currentTimeMillis()));
							lastChatting.setEventKey("");
							lastChatting.setContent(object_item.getString("Content"));
							lastChatting.setPicUrl(object_item.getString("PicUrl"));
							lastChatting.setBigPicUrl(object_item.getString("BigPicUrl"));
							lastChatting.setLoca_x(object_item.getString("Location_X"));
							lastChatting.setLoca_y(object_item.getString("Location_Y"));
							lastChatting.setScale(object_item.getString("Scale"));
							lastChatting.setLabel(object_item.getString("Label"));
							lastChatting.setNews_title(object_item.getString("Title"));
							lastChatting.setNews_description(object_item.getString("Description"));
							lastChatting.setNews_image(object_item.getString("Url"));
							lastChatting.setReplyuserid(object_item.getInt("ReplyUserId"));
							lastChatting.setReplyyuername(object_item.getString("ReplyUserName"));
							lastChatting.setAddtime(object_item.getString("AddTime"));
							lastChatting.setFormat("");
							lastChatting.setStream("");
							// The service side comes from the passed user, not from the answer, so
							// user must not be null once any chat is found.
							lastChatting.setCustomerServiceId(user.getId());
							lastChatting.setCustomerServiceName(user.getName());
							lastChatting.setCustomerServiceHeadUrl(user.getHeadUrl());
							newChats.add(lastChatting);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newChats;
	}

	// 得到最新的锁定的用户
	public static List<LockCustomer> getLockCustomers(String jsonString, List<LockCustomer> dblocks) {
		String json = XML2JSON(jsonString);
		JSONArray array = null;
		JSONObject object = null, object_Data = null;
		List<LockCustomer> list = new ArrayList<LockCustomer>();
		LockCustomer lockCustomer = null;
		List<CustomerMark> marklist = new ArrayList<CustomerMark>();
		CustomerMark customerMark = null;

		// Marks are read first because the lock loop below merges them by OpenId. A missing
		// CustomerMarks key throws before any lock is read and yields an empty list.
		try {
			object = new JSONObject(json);
			object_Data = object.getJSONObject("data");

			array = object_Data.getJSONArray("CustomerMarks");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					customerMark = new CustomerMark();
					customerMark.setId(object.getInt("Id"));
					customerMark.setAid(object.getInt("AId"));
					customerMark.setOpenId(object.getString("OpenId"));
					customerMark.setNickName(object.getString("NickName"));
					customerMark.setWeimobId(object.getString("WeimobId"));
					customerMark.setFlag(object.getInt("Flag"));
					customerMark.setMark(object.getString("Mark"));
					customerMark.setAddtime(object.getString("AddTime"));
					customerMark.setComplete(object.getBoolean("IsComplete"));
					marklist.add(customerMark);
				}
			}

			array = object_Data.getJSONArray("LockCustomers");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					lockCustomer = new LockCustomer();
					// If fill throws part way, this customer is not added, but customers added
					// before it stay in the list.
					fill(lockCustomer, object);

					// Both empty text and the literal text "null" become "", so callers get one
					// form for no mark.
					if (Util.isEmpty(lockCustomer.getMark()) || lockCustomer.getMark().equals("null")) {
						lockCustomer.setMark("");
					}
					if (Util.isEmpty(lockCustomer.getMarkname()) || lockCustomer.getMarkname().equals("null")) {
						lockCustomer.setMarkname("");
					}

					// Every mark with this OpenId is applied in order with no break, so when marks
					// repeat, the last one wins for flag, flag mark and completion.
					if (marklist.size() > 0) {
						for (int j = 0; j < marklist.size(); j++) {
							customerMark = marklist.get(j);
							if (lockCustomer.getOpenid().equals(customerMark.getOpenId())) {
								lockCustomer.setFlag(customerMark.getFlag());
								lockCustomer.setFlagmark(customerMark.getMark());
								lockCustomer.setIscomplete(customerMark.isComplete());
							}
						}
					}

					// The parsed LastAddTime is only the fallback; a stored entry below can
					// replace it.
					lockCustomer.setTimestamp(Util.timestr2timestamp(lockCustomer.getLastaddtime()));

					// dblocks may be null or empty, which keeps the parsed value. Otherwise a
					// stored entry with the same OpenId wins; for example, a stored timestamp of
					// 1000 makes the result 1000 whatever LastAddTime says.
					if (dblocks != null && dblocks.size() > 0) {
						for (LockCustomer dbitem : dblocks) {
							if (dbitem.getOpenid().equals(lockCustomer.getOpenid())) {
								lockCustomer.setTimestamp(dbitem.getTimestamp());
							}
						}
					}

					list.add(lockCustomer);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Fills a customer from one object of LockCustomers, or of another answer with its keys. The
	 * first missing key throws and leaves the fields after it at their defaults.
	 */
	static void fill(LockCustomer lockCustomer, JSONObject object) throws JSONException {
		lockCustomer.setId(object.getInt("Id"));
		lockCustomer.setAid(object.getInt("AId"));
		lockCustomer.setOpenid(object.getString("OpenId"));
		lockCustomer.setNickname(object.getString("NickName"));
		lockCustomer.setSex(object.getString("Sex"));
		lockCustomer.setCity(object.getString("City"));
		lockCustomer.setCountry(object.getString("Country"));
		lockCustomer.setProvince(object.getString("Province"));
		lockCustomer.setLanguage(object.getString("Language"));
		lockCustomer.setHeadimageurl(object.getString("HeadImgUrl"));
		lockCustomer.setSubscribetime(object.getString("SubscribeTime"));
		lockCustomer.setLastmsg(object.getString("LastMsg"));
		lockCustomer.setIslock(object.getBoolean("IsLock"));
		lockCustomer.setLocktime(object.getString("LockTime"));
		lockCustomer.setUsreply(object.getBoolean("IsReply"));
		lockCustomer.setReplytime(object.getString("ReplyTime"));
		lockCustomer.setIsdel(object.getBoolean("IsDel"));
		lockCustomer.setFristaddtime(object.getString("FirstAddTime"));
		lockCustomer.setLastaddtime(object.getString("LastAddTime"));
		// getInt accepts a JSON number or numeric text; any other value throws like a missing key.
		lockCustomer.setMsgtime(object.getInt("MsgTimes"));
		lockCustomer.setWeimobid(object.getString("WeimobId"));
		// MarkName and Mark are stored as given here; getLockCustomers afterwards turns empty or
		// "null" text into "".
		lockCustomer.setMarkname(object.getString("MarkName"));
		lockCustomer.setMark(object.getString("Mark"));
		lockCustomer.setChannel(object.getInt("Channel"));
		lockCustomer.setAddress(object.getString("Address"));
		lockCustomer.setAddtime(object.getString("AddTime"));
		lockCustomer.setVip(object.getString("VIP"));
	}

	// 得到所有的客户标记
	public static List<CustomerMark> getCustomerMarks(String jsonString, List<LockCustomer> dblocks) {
		List<CustomerMark> list = new ArrayList<CustomerMark>();
		CustomerMark customerMark = null;
		String json = XML2JSON(jsonString);
		JSONArray array = null;
		JSONObject object = null, object_Data = null;
		// The input is parsed once here through getLockCustomers, whose own catch means a failure
		// there only shortens locks, and once more below for the marks.
		List<LockCustomer> locks = getLockCustomers(jsonString, dblocks);

		try {
			object = new JSONObject(json);
			object_Data = object.getJSONObject("data");
			array = object_Data.getJSONArray("CustomerMarks");
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				customerMark = new CustomerMark();
				customerMark.setId(object.getInt("Id"));
				customerMark.setAid(object.getInt("AId"));
				customerMark.setOpenId(object.getString("OpenId"));
				customerMark.setNickName(object.getString("NickName"));
				customerMark.setWeimobId(object.getString("WeimobId"));
				customerMark.setFlag(object.getInt("Flag"));
				customerMark.setMark(object.getString("Mark"));
				customerMark.setAddtime(object.getString("AddTime"));
				customerMark.setComplete(object.getBoolean("IsComplete"));

				// The head URL comes from the first lock with a matching OpenId. Each non-matching
				// lock before it sets "", which is what remains when none match; for example,
				// locks [A, B] and a mark for B set "" at A, then B's URL, then stop. With no
				// locks the head URL is never set.
				if (locks.size() > 0) {
					for (LockCustomer lockCustomer : locks) {
						if (lockCustomer.getOpenid().equals(customerMark.getOpenId())) {
							customerMark.setHeadUrl(lockCustomer.getHeadimageurl());
							break;
						}
						customerMark.setHeadUrl("");
					}
				}
				list.add(customerMark);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
