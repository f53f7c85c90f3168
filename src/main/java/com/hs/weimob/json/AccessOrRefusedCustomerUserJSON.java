/*
 * Parses server replies about a single fan customer after XML2JSON converts them to a JSON string.
 * One method pulls the reply's "msg" text; the other maps the "data.objCus" object onto a
 * LockCustomer. Both print and swallow JSONException, so a JSON failure yields a value instead of
 * an exception.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.LockCustomer;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessOrRefusedCustomerUserJSON extends BaseJSON {
	public static String getErrorMsg(String doc) {
		String str = XML2JSON(doc);
		// Stays empty when the text does not parse or has no "msg" key.
		String errMsg = "";
		try {
			JSONObject object = new JSONObject(str);
			errMsg = object.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errMsg;
	}

	public static LockCustomer getCustomer(String doc) {
		String str = XML2JSON(doc);
		JSONObject reData, data;

		// Created before parsing so a partial object comes back on failure: fields read before the
		// first missing or mistyped key are set, and later ones keep their defaults.
		LockCustomer lockCustomer = new LockCustomer();
		try {
			reData = new JSONObject(str);
			data = reData.getJSONObject("data");
			JSONObject objCus = data.getJSONObject("objCus");
			// Keys follow the server's PascalCase names; getInt and getBoolean throw on values
			// they cannot convert, which stops the mapping at that field.
			lockCustomer.setId(objCus.getInt("Id"));
			lockCustomer.setAid(objCus.getInt("AId"));
			lockCustomer.setOpenid(objCus.getString("OpenId"));
			lockCustomer.setNickname(objCus.getString("NickName"));
			lockCustomer.setSex(objCus.getString("Sex"));
			lockCustomer.setCity(objCus.getString("City"));
			lockCustomer.setCountry(objCus.getString("Country"));
			lockCustomer.setProvince(objCus.getString("Province"));
			lockCustomer.setLanguage(objCus.getString("Language"));
			lockCustomer.setHeadimageurl(objCus.getString("HeadImgUrl"));
			lockCustomer.setSubscribetime(objCus.getString("SubscribeTime"));
			lockCustomer.setLastmsg(objCus.getString("LastMsg"));
			lockCustomer.setIslock(objCus.getBoolean("IsLock"));
			lockCustomer.setLocktime(objCus.getString("LockTime"));
			lockCustomer.setUsreply(objCus.getBoolean("IsReply"));
			lockCustomer.setReplytime(objCus.getString("ReplyTime"));
			lockCustomer.setIsdel(objCus.getBoolean("IsDel"));
			lockCustomer.setFristaddtime(objCus.getString("FirstAddTime"));
			lockCustomer.setLastaddtime(objCus.getString("LastAddTime"));
			lockCustomer.setMsgtime(objCus.getInt("MsgTimes"));
			lockCustomer.setWeimobid(objCus.getString("WeimobId"));
			lockCustomer.setMarkname(objCus.getString("MarkName"));
			lockCustomer.setMark(objCus.getString("Mark"));
			lockCustomer.setChannel(objCus.getInt("Channel"));
			lockCustomer.setAddress(objCus.getString("Address"));
			lockCustomer.setAddtime(objCus.getString("AddTime"));
			lockCustomer.setVip(objCus.getString("VIP"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lockCustomer;
	}

}
