/*
 * Parses login replies, after JSONUtil.XML2JSON conversion, into a status code, an error message,
 * a login type, the list of public accounts as User objects, or one User chosen by account and
 * customer id. Unlike the other parsers it does not extend BaseJSON. Each method swallows
 * JSONException and falls back to a sentinel: -1, "error", a partial list or null. getLists and
 * getUser read the same data.PublicAccounts layout, but only getLists adds credentials, device ids
 * and preference defaults.
 */
package com.hs.weimob.json;

import android.content.Context;

import com.hs.weimob.common.Constant;
import com.hs.weimob.entities.User;
import com.hs.weimob.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginJSON {

	/**
	 * In getLists, type 1 turns every assistant switch on and PC sync off; any other type does the
	 * reverse.
	 */
	public static final int LOGIN_TYPE_WM = 1;
	/**
	 * 登录类型为公众号平台
	 */
	public static final int LOGIN_TYPE_GH = 2;

	public static final int STATUS_200 = 200;
	public static final int STATUS_300 = 300;
	public static final int STATUS_600 = 600;

	/**
	 * Returns -1 when the reply has no integer "code" or cannot be parsed, so -1 must not be taken
	 * for a server status.
	 */
	public static int statusCode(String jsonString) {
		String json = JSONUtil.XML2JSON(jsonString);
		int statusCode = -1;
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			statusCode = jobj.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	/**
	 * Falls back to the literal "error" when "msg" is missing or the reply cannot be parsed.
	 */
	public static String errorMessage(String jsonString) {
		String json = JSONUtil.XML2JSON(jsonString);
		String msg = "error";
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			msg = jobj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Returns -1 when data.LoginType is absent or not an integer.
	 */
	public static int getLoginType(String jsonString) {
		String json = JSONUtil.XML2JSON(jsonString);
		JSONObject jobj;
		JSONObject jobjdata;
		int logintype = -1;
		try {
			jobj = new JSONObject(json);
			jobjdata = jobj.getJSONObject("data");
			logintype = jobjdata.getInt("LoginType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return logintype;
	}

	/**
	 * Builds one User per entry in data.PublicAccounts. Each User combines fields read once per
	 * entry from data, the given login name and password, the entry's own account fields, and
	 * device ids taken from context. A missing key at entry i ends the loop and returns the i
	 * users already built.
	 */
	public static List<User> getLists(Context context, String jsonString,
			String loginname, String loginpwd) {
		String json = JSONUtil.XML2JSON(jsonString);
		List<User> list = new ArrayList<User>();
		JSONObject jobj;
		JSONObject jobjItem;
		JSONObject jobjdata;
		User u;
		try {
			jobj = new JSONObject(json);
			jobjdata = jobj.getJSONObject("data");
			JSONArray jsonArray = jobjdata.getJSONArray("PublicAccounts");
			for (int i = 0; i < jsonArray.length(); i++) {
				jobjItem = jsonArray.getJSONObject(i);
				u = new User();
				u.setLoginname(loginname);
				u.setLoginpwd(loginpwd);
				// These values come from data, not from the entry, so every User in the list
				// carries the same login type, grade and server addresses.
				u.setLogintype(jobjdata.getInt("LoginType"));
				u.setBid(jobjdata.getInt("BId"));
				u.setMemGrade(jobjdata.getInt("MemGrade"));
				u.setSlbSocketIp(jobjdata.getString("SLBSocketIp"));
				u.setSlbPort(jobjdata.getString("SLBPort"));
				u.setSocketIp(jobjdata.getString("SocketIp"));
				u.setPort(jobjdata.getString("Port"));
				u.setAid(jobjItem.getInt("AId"));
				u.setName(jobjItem.getString("Name"));
				u.setId(jobjItem.getInt("Id"));
				u.setNickNme(jobjItem.getString("NickName"));
				u.setUserName(jobjItem.getString("UserName"));
				u.setTel(jobjItem.getString("Tel"));
				u.setHeadUrl(jobjItem.getString("HeadUrl"));
				u.setRole(jobjItem.getInt("Role"));
				u.setAutoGetTimes(jobjItem.getInt("AutoGetTimes"));
				u.setAutoReplyId(jobjItem.getInt("AutoReplyId"));
				u.setAccessReply(jobjItem.getBoolean("IsAccessReply"));
				u.setAccessReply(jobjItem.getString("AccessReply"));
				u.setAutoCloseMin(jobjItem.getInt("AutoCloseMin"));
				u.setAutoCloseReply(jobjItem.getString("AutoCloseReply"));
				u.setLastLoginTime(jobjItem.getString("LastLoginTime"));
				u.setEmail(jobjItem.getString("Email"));
				u.setQq(jobjItem.getString("QQ"));

				// Local preference defaults, not read from the reply: notification switches on, an
				// empty leave text, and PC settings not in use.
				u.setSet_msg_push(1);
				u.setSet_msg_zd(1);
				u.setSet_msg_sy_1(1);
				u.setSet_msg_sy_2(1);
				u.setSet_msg_sy_3(1);
				u.setSet_msg_sy_4(1);
				u.setSet_msg_sy_type(1);
				u.setSet_msg_detail(1);
				u.setSet_nightmode(1);
				u.setSet_leave_autotext("");
				u.setSet_use_pcset(0);
				// Example: LoginType 1 gives sync_pc 0 and all six assistant switches 1; LoginType
				// 2 gives sync_pc 1 and all six switches 0.
				if(u.getLogintype()==LOGIN_TYPE_WM){
					u.setSet_sync_pc(0);
					u.setSet_assit_wm(1);
					u.setSet_assit_order(1);
					u.setSet_assit_vip(1);
					u.setSet_assit_wm_news(1);
					u.setSet_assit_order_news(1);
					u.setSet_assit_vip_news(1);
				}else{
					u.setSet_sync_pc(1);
					u.setSet_assit_wm(0);
					u.setSet_assit_order(0);
					u.setSet_assit_vip(0);
					u.setSet_assit_wm_news(0);
					u.setSet_assit_order_news(0);
					u.setSet_assit_vip_news(0);
				}
				u.setBack_1("");
				u.setBack_2("");
				
				u.setOnlinetype(Constant.OnLineType.ONLINE);
				u.setDevicetoken(Util.getDeviceID(context));
				u.setUuid(Util.getAndroidId(context));
				// Only the first account is preselected; an empty PublicAccounts array yields an
				// empty list with nothing selected.
				if (i == 0) {
					u.setSelected(true);
				}
				list.add(u);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns the first account whose AId equals aid and whose Id equals customerid, without
	 * credentials, device ids or preference defaults. Returns null when no entry matches, the
	 * array is empty or parsing fails, so callers must check for null.
	 */
	public static User getUser(String jsonString, int aid, int customerid) {
		String json = JSONUtil.XML2JSON(jsonString);
		try {
			JSONObject jobj;
			JSONObject jobjItem;
			JSONObject jobjdata;
			User u;
			jobj = new JSONObject(json);
			jobjdata = jobj.getJSONObject("data");
			JSONArray jsonArray = jobjdata.getJSONArray("PublicAccounts");
			for (int i = 0; i < jsonArray.length(); i++) {
				jobjItem = jsonArray.getJSONObject(i);
				u = new User();
				u.setLogintype(jobjdata.getInt("LoginType"));
				u.setBid(jobjdata.getInt("BId"));
				u.setMemGrade(jobjdata.getInt("MemGrade"));
				u.setSlbSocketIp(jobjdata.getString("SLBSocketIp"));
				u.setSlbPort(jobjdata.getString("SLBPort"));
				u.setSocketIp(jobjdata.getString("SocketIp"));
				u.setPort(jobjdata.getString("Port"));
				u.setAid(jobjItem.getInt("AId"));				
				u.setName(jobjItem.getString("Name"));
				u.setId(jobjItem.getInt("Id"));
				u.setNickNme(jobjItem.getString("NickName"));
				u.setUserName(jobjItem.getString("UserName"));
				u.setTel(jobjItem.getString("Tel"));
				u.setHeadUrl(jobjItem.getString("HeadUrl"));
				u.setRole(jobjItem.getInt("Role"));
				u.setAutoGetTimes(jobjItem.getInt("AutoGetTimes"));
				u.setAutoReplyId(jobjItem.getInt("AutoReplyId"));
				u.setAccessReply(jobjItem.getBoolean("IsAccessReply"));
				u.setAccessReply(jobjItem.getString("AccessReply"));
				u.setAutoCloseMin(jobjItem.getInt("AutoCloseMin"));
				u.setAutoCloseReply(jobjItem.getString("AutoCloseReply"));
				u.setLastLoginTime(jobjItem.getString("LastLoginTime"));
				u.setEmail(jobjItem.getString("Email"));
				u.setQq(jobjItem.getString("QQ"));
				
				// The match is tested only after every key of the entry is read. With entries (AId
				// 5, Id 1) and (AId 5, Id 2), the call getUser(json, 5, 2) returns the second, but
				// a missing key in the first entry yields null.
				if (u.getAid() == aid && u.getId() == customerid) {
					return u;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
