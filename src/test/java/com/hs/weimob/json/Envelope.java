package com.hs.weimob.json;

import org.json.JSONObject;

/**
 * Test helper: a backend answer as the web service sends it, {"code","msg","data"} XML-escaped
 * inside a string element. In data, ' stands for ".
 */
public final class Envelope {

	public static String wrap(int code, String msg, String data) {
		String json = "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + ",\"data\":"
				+ data.replace('\'', '"') + "}";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
				+ json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	public static String ok(String data) {
		return wrap(200, "ok", data);
	}

	/** A customer as the queue answers list it. */
	public static String customer(int id, String openid, String lastAddTime) {
		return "{'Id':" + id + ",'AId':7,'OpenId':'" + openid + "','NickName':'nick" + id
				+ "','Sex':'1','City':'c','Country':'cn','Province':'p','Language':'zh',"
				+ "'HeadImgUrl':'http://h/" + id + "','SubscribeTime':'','LastMsg':'hi','IsLock':true,"
				+ "'LockTime':'','IsReply':false,'ReplyTime':'','IsDel':false,'FirstAddTime':'',"
				+ "'LastAddTime':'" + lastAddTime + "','MsgTimes':3,'WeimobId':'w" + id
				+ "','MarkName':'null','Mark':'','Channel':1,'Address':'','AddTime':'','VIP':'V1'}";
	}

	/** A chat message; fromType 1 is the customer, 2 an agent. */
	public static String chat(int id, String openid, String type, String content, int fromType) {
		return "{'Id':" + id + ",'AId':7,'OpenId':'" + openid + "','MsgType':'" + type
				+ "','Content':'" + content + "','PicUrl':'p','BigPicUrl':'bp','Location_X':'',"
				+ "'Location_Y':'','Scale':'','Label':'','Title':'','Description':'','Url':'',"
				+ "'ReplyUserId':5,'ReplyUserName':'agent','AddTime':'2026-01-02 03:04:05',"
				+ "'FromType':" + fromType + "}";
	}
}
