/*
 * Converts push answers, passed through the inherited XML2JSON, into WeimobMessage entities with
 * their attribute, news and button lists. The three list methods read an array under "data", and
 * parse_order reads one object there. All of them copy the same header keys and give every child
 * the message's OrderId as its id, which ties children to their message. They differ in which
 * children they read and how button keys map: list_weimobs and list_members store Color and Event
 * as value and type, while the order methods store Event and Type. On a JSONException each prints
 * the trace and returns what was completed.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.MessageAttribute;
import com.hs.weimob.entities.MessageAttributeNews;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPushMessageJSON extends BaseJSON {

	/**
	 * Only this parser reads AttributeNews. It stamps each message with the current time in
	 * milliseconds and copies that stamp to its news items, so a message and its news share one
	 * timestamp.
	 */
	public static List<WeimobMessage> list_weimobs(String jsonString) {
		String json = XML2JSON(jsonString);
		JSONArray parent_array = null;
		JSONObject parent_object = null, item_object = null;
		List<WeimobMessage> list = new ArrayList<WeimobMessage>();

		try {
			parent_object = new JSONObject(json);
			// data must be an array here; if it is an object, as parse_order expects, getJSONArray
			// throws and the list comes back empty.
			parent_array = parent_object.getJSONArray("data");
			WeimobMessage weimob = null;
			if (parent_array.length() > 0) {
				for (int i = 0; i < parent_array.length(); i++) {
					item_object = parent_array.getJSONObject(i);
					weimob = new WeimobMessage();
					weimob.setTimestamp(System.currentTimeMillis());
					weimob.setOrderid(item_object.getString("OrderId"));
					weimob.setAction(item_object.getString("Action"));
					weimob.setOpenid(item_object.getString("OpenId"));
					weimob.setModule(item_object.getString("Module"));
					weimob.setModuletype(item_object.getString("ModuleType"));
					weimob.setTitle(item_object.getString("Title"));
					weimob.setAddtime(item_object.getString("AddTime"));
					weimob.setDescribe(item_object.getString("Describe"));

					// Attribute, AttributeNews and Button must all be present, even if empty,
					// because getJSONArray throws on a missing key; that drops this message and
					// every one after it, keeping the earlier ones.
					JSONArray array_attr = item_object.getJSONArray("Attribute");
					JSONObject object_attr = null;
					MessageAttribute attr = null;
					List<MessageAttribute> attributes = new ArrayList<MessageAttribute>();
					if (array_attr.length() > 0) {
						for (int j = 0; j < array_attr.length(); j++) {
							attr = new MessageAttribute();
							object_attr = array_attr.getJSONObject(j);
							// The answer gives attributes no id of their own, so each carries the
							// parent OrderId, which has to be set on weimob before this loop.
							attr.setId(weimob.getOrderid());
							attr.setName(object_attr.getString("AttributeName"));
							attr.setValue(object_attr.getString("AttributeValue"));
							attr.setType(object_attr.getString("AttributeType"));
							attributes.add(attr);
						}
					}
					weimob.setAttribute(attributes);

					JSONArray array_news = item_object.getJSONArray("AttributeNews");
					JSONObject object_news = null;
					MessageAttributeNews news = null;
					List<MessageAttributeNews> newss = new ArrayList<MessageAttributeNews>();
					if (array_news.length() > 0) {
						for (int j = 0; j < array_news.length(); j++) {
							news = new MessageAttributeNews();
							object_news = array_news.getJSONObject(j);
							// News items take both the parent OrderId and its timestamp, so both
							// must be set on weimob before this loop runs.
							news.setId(weimob.getOrderid());
							news.setTitle(object_news.getString("Title"));
							news.setKeyword(object_news.getString("KeyWord"));
							news.setUrl(object_news.getString("Url"));
							news.setPicurl(object_news.getString("PicUrl"));
							news.setTimestamp(weimob.getTimestamp());
							newss.add(news);
						}
					}
					weimob.setAttributeNews(newss);

					JSONArray array_buttons = item_object.getJSONArray("Button");
					JSONObject object_button = null;
					MessageAttribute button = null;
					List<MessageAttribute> buttons = new ArrayList<MessageAttribute>();
					if (array_buttons.length() > 0) {
						for (int k = 0; k < array_buttons.length(); k++) {
							button = new MessageAttribute();
							object_button = array_buttons.getJSONObject(k);
							// A button reuses MessageAttribute, with Name as name, Color as value
							// and Event as type.
							button.setId(weimob.getOrderid());
							button.setName(object_button.getString("Name"));
							button.setValue(object_button.getString("Color"));
							button.setType(object_button.getString("Event"));
							buttons.add(button);
						}
					}
					weimob.setButton(buttons);

					list.add(weimob);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same as list_weimobs but without AttributeNews and without a timestamp, so the timestamp
	 * stays at whatever a new WeimobMessage holds.
	 */
	public static List<WeimobMessage> list_members(String jsonString) {
		String json = XML2JSON(jsonString);
		JSONArray parent_array = null;
		JSONObject parent_object = null, item_object = null;
		List<WeimobMessage> list = new ArrayList<WeimobMessage>();

		try {
			parent_object = new JSONObject(json);
			parent_array = parent_object.getJSONArray("data");
			WeimobMessage weimob = null;
			if (parent_array.length() > 0) {
				for (int i = 0; i < parent_array.length(); i++) {
					item_object = parent_array.getJSONObject(i);
					weimob = new WeimobMessage();
					weimob.setOrderid(item_object.getString("OrderId"));
					weimob.setAction(item_object.getString("Action"));
					weimob.setOpenid(item_object.getString("OpenId"));
					weimob.setModule(item_object.getString("Module"));
					weimob.setModuletype(item_object.getString("ModuleType"));
					weimob.setTitle(item_object.getString("Title"));
					weimob.setAddtime(item_object.getString("AddTime"));
					weimob.setDescribe(item_object.getString("Describe"));

					JSONArray array_attr = item_object.getJSONArray("Attribute");
					JSONObject object_attr = null;
					MessageAttribute attr = null;
					List<MessageAttribute> attributes = new ArrayList<MessageAttribute>();
					if (array_attr.length() > 0) {
						for (int j = 0; j < array_attr.length(); j++) {
							attr = new MessageAttribute();
							object_attr = array_attr.getJSONObject(j);
							attr.setId(weimob.getOrderid());
							attr.setName(object_attr.getString("AttributeName"));
							attr.setValue(object_attr.getString("AttributeValue"));
							attr.setType(object_attr.getString("AttributeType"));
							attributes.add(attr);
						}
					}
					weimob.setAttribute(attributes);

					JSONArray array_buttons = item_object.getJSONArray("Button");
					JSONObject object_button = null;
					MessageAttribute button = null;
					List<MessageAttribute> buttons = new ArrayList<MessageAttribute>();
					if (array_buttons.length() > 0) {
						for (int k = 0; k < array_buttons.length(); k++) {
							button = new MessageAttribute();
							object_button = array_buttons.getJSONObject(k);
							button.setId(weimob.getOrderid());
							button.setName(object_button.getString("Name"));
							button.setValue(object_button.getString("Color"));
							button.setType(object_button.getString("Event"));
							buttons.add(button);
						}
					}
					weimob.setButton(buttons);

					list.add(weimob);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Buttons here map Event to value and Type to type, unlike list_weimobs and list_members, and
	 * no timestamp is set.
	 */
	public static List<WeimobMessage> list_order(String jsonString) {
		String json = XML2JSON(jsonString);
		JSONArray parent_array = null;
		JSONObject parent_object = null, item_object = null;
		List<WeimobMessage> list = new ArrayList<WeimobMessage>();

		try {
			parent_object = new JSONObject(json);
			parent_array = parent_object.getJSONArray("data");
			WeimobMessage weimob = null;
			if (parent_array.length() > 0) {
				for (int i = 0; i < parent_array.length(); i++) {
					item_object = parent_array.getJSONObject(i);
					weimob = new WeimobMessage();
					weimob.setOrderid(item_object.getString("OrderId"));
					weimob.setAction(item_object.getString("Action"));
					weimob.setOpenid(item_object.getString("OpenId"));
					weimob.setModule(item_object.getString("Module"));
					weimob.setModuletype(item_object.getString("ModuleType"));
					weimob.setTitle(item_object.getString("Title"));
					weimob.setAddtime(item_object.getString("AddTime"));
					weimob.setDescribe(item_object.getString("Describe"));

					JSONArray array_attr = item_object.getJSONArray("Attribute");
					JSONObject object_attr = null;
					MessageAttribute attr = null;
					List<MessageAttribute> attributes = new ArrayList<MessageAttribute>();
					if (array_attr.length() > 0) {
						for (int j = 0; j < array_attr.length(); j++) {
							attr = new MessageAttribute();
							object_attr = array_attr.getJSONObject(j);
							attr.setId(weimob.getOrderid());
							attr.setName(object_attr.getString("AttributeName"));
							attr.setValue(object_attr.getString("AttributeValue"));
							attr.setType(object_attr.getString("AttributeType"));
							attributes.add(attr);
						}
					}
					weimob.setAttribute(attributes);

					JSONArray array_buttons = item_object.getJSONArray("Button");
					JSONObject object_button = null;
					MessageAttribute button = null;
					List<MessageAttribute> buttons = new ArrayList<MessageAttribute>();
					if (array_buttons.length() > 0) {
						for (int k = 0; k < array_buttons.length(); k++) {
							button = new MessageAttribute();
							object_button = array_buttons.getJSONObject(k);
							button.setId(weimob.getOrderid());
							button.setName(object_button.getString("Name"));
							// Event goes to value and Type to type, so code reading these buttons
							// must not expect a colour in value.
							button.setValue(object_button.getString("Event"));
							button.setType(object_button.getString("Type"));
							buttons.add(button);
						}
					}
					weimob.setButton(buttons);

					// Messages whose Title is empty by Util.isEmpty are parsed fully but left out;
					// for example, three entries with one blank title return two messages.
					if (!Util.isEmpty(weimob.getTitle())) {
						list.add(weimob);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads one message object under data rather than an array, and stamps it with the current
	 * time.
	 */
	public static WeimobMessage parse_order(String jsonString) {
		String json = XML2JSON(jsonString);
		JSONObject parent_object = null, item_object = null;
		// Created before the try, so the method never returns null. On a JSONException the caller
		// gets a message filled up to the failing key, with later fields and lists unset.
		WeimobMessage weimob = new WeimobMessage();

		try {
			parent_object = new JSONObject(json);
			item_object = parent_object.getJSONObject("data");
			weimob.setOrderid(item_object.getString("OrderId"));
			weimob.setAction(item_object.getString("Action"));
			weimob.setOpenid(item_object.getString("OpenId"));
			weimob.setModule(item_object.getString("Module"));
			weimob.setModuletype(item_object.getString("ModuleType"));
			weimob.setTitle(item_object.getString("Title"));
			weimob.setAddtime(item_object.getString("AddTime"));
			weimob.setDescribe(item_object.getString("Describe"));
			// The stamp is set after the header keys, so a missing header key leaves it unset too.
			weimob.setTimestamp(System.currentTimeMillis());

			JSONArray array_attr = item_object.getJSONArray("Attribute");
			JSONObject object_attr = null;
			MessageAttribute attr = null;
			List<MessageAttribute> attributes = new ArrayList<MessageAttribute>();
			if (array_attr.length() > 0) {
				for (int j = 0; j < array_attr.length(); j++) {
					attr = new MessageAttribute();
					object_attr = array_attr.getJSONObject(j);
					attr.setId(weimob.getOrderid());
					attr.setName(object_attr.getString("AttributeName"));
					attr.setValue(object_attr.getString("AttributeValue"));
					attr.setType(object_attr.getString("AttributeType"));
					attributes.add(attr);
				}
			}
			weimob.setAttribute(attributes);

			// Button keys follow list_order, with Event as value and Type as type.
			JSONArray array_buttons = item_object.getJSONArray("Button");
			JSONObject object_button = null;
			MessageAttribute button = null;
			List<MessageAttribute> buttons = new ArrayList<MessageAttribute>();
			if (array_buttons.length() > 0) {
				for (int k = 0; k < array_buttons.length(); k++) {
					button = new MessageAttribute();
					object_button = array_buttons.getJSONObject(k);
					button.setId(weimob.getOrderid());
					button.setName(object_button.getString("Name"));
					button.setValue(object_button.getString("Event"));
					button.setType(object_button.getString("Type"));
					buttons.add(button);
				}
			}
			weimob.setButton(buttons);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return weimob;
	}
}
