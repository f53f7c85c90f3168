package com.hs.weimob.json;

import com.hs.weimob.entities.LockCustomer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data is one customer, with the keys of GetLockingWaitNewMsgJSON's LockCustomers.
 */
public class GetCustomerUserByOpenIdJSON extends BaseJSON {

	/**
	 * Never null: the first missing key leaves the fields after it at their defaults.
	 */
	public static LockCustomer parse(String doc) {
		LockCustomer lockCustomer = new LockCustomer();
		try {
			JSONObject object = data(doc);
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
			lockCustomer.setMsgtime(object.getInt("MsgTimes"));
			lockCustomer.setWeimobid(object.getString("WeimobId"));
			lockCustomer.setMarkname(object.getString("MarkName"));
			lockCustomer.setMark(object.getString("Mark"));
			lockCustomer.setChannel(object.getInt("Channel"));
			lockCustomer.setAddress(object.getString("Address"));
			lockCustomer.setAddtime(object.getString("AddTime"));
			lockCustomer.setVip(object.getString("VIP"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lockCustomer;
	}
}
