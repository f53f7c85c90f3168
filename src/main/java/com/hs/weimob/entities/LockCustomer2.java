/*
 * Holds one customer record as plain mutable fields with a getter and setter for each, and no
 * logic of its own. It implements Serializable so a whole record can be written and read back by
 * Java serialization; every field is a String, int or boolean, so the default mechanism covers all
 * of them. Nothing is validated or parsed: setters store what they get, and a field never set
 * reads as null, 0 or false.
 */
package com.hs.weimob.entities;

import java.io.Serializable;

public class LockCustomer2 implements Serializable {

	/**
	 * Fixed stream version: keeping it at 1 lets records serialized before a compatible field
	 * change still deserialize, while changing it makes older serialized data fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	/**
	 * The time fields here and below (addtime, fristaddtime, lastaddtime, locktime, replytime,
	 * subscribetime) are plain strings; no format is checked, so comparing or sorting them works
	 * only as text.
	 */
	private String addtime;
	/**
	 * aid, channel and the other int fields default to 0, which cannot be told apart here from an
	 * explicit 0.
	 */
	private int aid;
	private int channel;
	private String city;
	private String country;
	private int flag;
	private String flagmark;
	private String fristaddtime;
	private String headimageurl;
	private int id;
	/**
	 * The boolean flags follow the is-getter pattern, so JavaBeans tools see properties named
	 * iscomplete, isdel, islock and usreply, read through isIscomplete, isIsdel, isIslock and
	 * isUsreply.
	 */
	private boolean iscomplete;
	private boolean isdel;
	private boolean islock;
	private String language;
	private String lastaddtime;
	private String lastmsg;
	private String locktime;
	private String mark;
	private String markname;
	/**
	 * msgtime is an int, unlike the string time fields, so it cannot be copied from them without
	 * conversion.
	 */
	private int msgtime;
	/**
	 * newmsgsize starts at 0 and changes only through setNewmsgsize; nothing in this class
	 * increments or resets it.
	 */
	private int newmsgsize;
	private String nickname;
	private String openid;
	private String province;
	private String replytime;
	private String sex;
	private String subscribetime;
	private boolean usreply;
	private String vip;
	private String weimobid;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getAid() {
		return aid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getFlagmark() {
		return flagmark;
	}

	public void setFlagmark(String flagmark) {
		this.flagmark = flagmark;
	}

	public String getFristaddtime() {
		return fristaddtime;
	}

	public void setFristaddtime(String fristaddtime) {
		this.fristaddtime = fristaddtime;
	}

	public String getHeadimageurl() {
		return headimageurl;
	}

	public void setHeadimageurl(String headimageurl) {
		this.headimageurl = headimageurl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setIscomplete(boolean iscomplete) {
		this.iscomplete = iscomplete;
	}

	public boolean isIscomplete() {
		return iscomplete;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}

	public boolean isIsdel() {
		return isdel;
	}

	public boolean isIslock() {
		return islock;
	}

	public void setIslock(boolean islock) {
		this.islock = islock;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLastaddtime() {
		return lastaddtime;
	}

	public void setLastaddtime(String lastaddtime) {
		this.lastaddtime = lastaddtime;
	}

	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

	public String getLastmsg() {
		return lastmsg;
	}

	public String getLocktime() {
		return locktime;
	}

	public void setLocktime(String locktime) {
		this.locktime = locktime;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMarkname() {
		return markname;
	}

	public void setMarkname(String markname) {
		this.markname = markname;
	}

	public void setMsgtime(int msgtime) {
		this.msgtime = msgtime;
	}

	public int getMsgtime() {
		return msgtime;
	}

	public int getNewmsgsize() {
		return newmsgsize;
	}

	public void setNewmsgsize(int newmsgsize) {
		this.newmsgsize = newmsgsize;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSubscribetime() {
		return subscribetime;
	}

	public void setSubscribetime(String subscribetime) {
		this.subscribetime = subscribetime;
	}

	public void setUsreply(boolean usreply) {
		this.usreply = usreply;
	}

	public boolean isUsreply() {
		return usreply;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getVip() {
		return vip;
	}

	public String getWeimobid() {
		return weimobid;
	}

	public void setWeimobid(String weimobid) {
		this.weimobid = weimobid;
	}
}
