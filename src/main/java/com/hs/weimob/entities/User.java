/*
 * Holds one signed-in account as plain mutable fields: identity and contact details, login name,
 * password and type, two socket endpoint pairs, auto-reply and auto-close settings, and a block of
 * set_-prefixed integer switches. It is Serializable, and every field is a String, int or boolean,
 * so Java's default serialization stores it whole. No getter or setter checks or converts
 * anything, and unset fields read as null, 0 or false.
 */
package com.hs.weimob.entities;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Fixed serial version; keeping it unchanged lets previously serialized instances load after
	 * compatible field changes, while changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * accessReply (a String) and isAccessReply (a boolean) are separate fields that share the
	 * setter name setAccessReply; Java picks the overload by argument type, so
	 * setAccessReply("text") changes only the string and setAccessReply(true) only the flag.
	 */
	private String accessReply;
	private boolean isAccessReply;
	/**
	 * aid, bid, role, logintype, onlinetype and memGrade are ints defaulting to 0, so an unset
	 * value cannot be told from an explicit 0.
	 */
	private int aid;
	/**
	 * autoCloseMin and autoGetTimes are plain ints with no range check; negative values are stored
	 * as given.
	 */
	private int autoCloseMin;
	private String autoCloseReply;
	private int autoGetTimes;
	private int autoReplyId;
	private String back_1;
	private String back_2;
	private int bid;
	private String devicetoken;
	private String email;
	private String headUrl;
	private int id;
	/**
	 * lastLoginTime is kept as a string, so it is neither parsed nor compared as a date here.
	 */
	private String lastLoginTime;
	private String loginname;
	private String loginpwd;
	private int logintype;
	private int memGrade;
	private String name;
	/**
	 * The accessors for nickNme keep that exact spelling (getNickNme and setNickNme), so anything
	 * that maps JavaBeans property names must use it too.
	 */
	private String nickNme;
	private int onlinetype;
	/**
	 * port and slbPort are strings, not numbers, so a caller needing a number must parse them; an
	 * empty or non-numeric value is stored without complaint.
	 */
	private String port;
	private String qq;
	private int role;
	/**
	 * selected starts false and is unrelated to any other field; it is serialized along with the
	 * rest.
	 */
	private boolean selected;
	/**
	 * The set_ fields below are ints rather than booleans, so any value, not just 0 or 1, can be
	 * stored; callers decide what each number means.
	 */
	private int set_assit_order;
	private int set_assit_order_news;
	private int set_assit_vip;
	private int set_assit_vip_news;
	private int set_assit_wm;
	private int set_assit_wm_news;
	/**
	 * set_leave_autotext is the only String in the set_ block.
	 */
	private String set_leave_autotext;
	private int set_msg_detail;
	private int set_msg_push;
	private int set_msg_sy_1;
	private int set_msg_sy_2;
	private int set_msg_sy_3;
	private int set_msg_sy_4;
	/**
	 * set_msg_sy_1 through set_msg_sy_4 and set_msg_sy_type are independent ints; nothing here
	 * keeps them consistent with one another.
	 */
	private int set_msg_sy_type;
	private int set_msg_zd;
	private int set_nightmode;
	private int set_sync_pc;
	private int set_use_pcset;
	/**
	 * slbSocketIp with slbPort and socketIp with port are two separate endpoint pairs kept side by
	 * side; setting one pair leaves the other unchanged.
	 */
	private String slbPort;
	private String slbSocketIp;
	private String socketIp;
	private String tel;
	private String userName;
	private String uuid;

	public String getAccessReply() {
		return accessReply;
	}

	public void setAccessReply(String accessReply) {
		this.accessReply = accessReply;
	}

	/**
	 * This overload writes only the boolean field, so getAccessReply keeps returning whatever
	 * string was last set.
	 */
	public void setAccessReply(boolean isAccessReply) {
		this.isAccessReply = isAccessReply;
	}

	public boolean isAccessReply() {
		return isAccessReply;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getAid() {
		return aid;
	}

	public void setAutoCloseMin(int autoCloseMin) {
		this.autoCloseMin = autoCloseMin;
	}

	public int getAutoCloseMin() {
		return autoCloseMin;
	}

	public String getAutoCloseReply() {
		return autoCloseReply;
	}

	public void setAutoCloseReply(String autoCloseReply) {
		this.autoCloseReply = autoCloseReply;
	}

	public int getAutoGetTimes() {
		return autoGetTimes;
	}

	public void setAutoGetTimes(int autoGetTimes) {
		this.autoGetTimes = autoGetTimes;
	}

	public void setAutoReplyId(int autoReplyId) {
		this.autoReplyId = autoReplyId;
	}

	public int getAutoReplyId() {
		return autoReplyId;
	}

	public void setBack_1(String back_1) {
		this.back_1 = back_1;
	}

	public String getBack_1() {
		return back_1;
	}

	public String getBack_2() {
		return back_2;
	}

	public void setBack_2(String back_2) {
		this.back_2 = back_2;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}

	public String getDevicetoken() {
		return devicetoken;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getLoginpwd() {
		return loginpwd;
	}

	public void setLoginpwd(String loginpwd) {
		this.loginpwd = loginpwd;
	}

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public int getMemGrade() {
		return memGrade;
	}

	public void setMemGrade(int memGrade) {
		this.memGrade = memGrade;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNickNme() {
		return nickNme;
	}

	public void setNickNme(String nickNme) {
		this.nickNme = nickNme;
	}

	public void setOnlinetype(int onlinetype) {
		this.onlinetype = onlinetype;
	}

	public int getOnlinetype() {
		return onlinetype;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getQq() {
		return qq;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getRole() {
		return role;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSet_assit_order(int set_assit_order) {
		this.set_assit_order = set_assit_order;
	}

	public int getSet_assit_order() {
		return set_assit_order;
	}

	public int getSet_assit_order_news() {
		return set_assit_order_news;
	}

	public void setSet_assit_order_news(int set_assit_order_news) {
		this.set_assit_order_news = set_assit_order_news;
	}

	public int getSet_assit_vip() {
		return set_assit_vip;
	}

	public void setSet_assit_vip(int set_assit_vip) {
		this.set_assit_vip = set_assit_vip;
	}

	public void setSet_assit_vip_news(int set_assit_vip_news) {
		this.set_assit_vip_news = set_assit_vip_news;
	}

	public int getSet_assit_vip_news() {
		return set_assit_vip_news;
	}

	public int getSet_assit_wm() {
		return set_assit_wm;
	}

	public void setSet_assit_wm(int set_assit_wm) {
		this.set_assit_wm = set_assit_wm;
	}

	public int getSet_assit_wm_news() {
		return set_assit_wm_news;
	}

	public void setSet_assit_wm_news(int set_assit_wm_news) {
		this.set_assit_wm_news = set_assit_wm_news;
	}

	public String getSet_leave_autotext() {
		return set_leave_autotext;
	}

	public void setSet_leave_autotext(String set_leave_autotext) {
		this.set_leave_autotext = set_leave_autotext;
	}

	public int getSet_msg_detail() {
		return set_msg_detail;
	}

	public void setSet_msg_detail(int set_msg_detail) {
		this.set_msg_detail = set_msg_detail;
	}

	public void setSet_msg_push(int set_msg_push) {
		this.set_msg_push = set_msg_push;
	}

	public int getSet_msg_push() {
		return set_msg_push;
	}

	public int getSet_msg_sy_1() {
		return set_msg_sy_1;
	}

	public void setSet_msg_sy_1(int set_msg_sy_1) {
		this.set_msg_sy_1 = set_msg_sy_1;
	}

	public int getSet_msg_sy_2() {
		return set_msg_sy_2;
	}

	public void setSet_msg_sy_2(int set_msg_sy_2) {
		this.set_msg_sy_2 = set_msg_sy_2;
	}

	public void setSet_msg_sy_3(int set_msg_sy_3) {
		this.set_msg_sy_3 = set_msg_sy_3;
	}

	public int getSet_msg_sy_3() {
		return set_msg_sy_3;
	}

	public void setSet_msg_sy_4(int set_msg_sy_4) {
		this.set_msg_sy_4 = set_msg_sy_4;
	}

	public int getSet_msg_sy_4() {
		return set_msg_sy_4;
	}

	public void setSet_msg_sy_type(int set_msg_sy_type) {
		this.set_msg_sy_type = set_msg_sy_type;
	}

	public int getSet_msg_sy_type() {
		return set_msg_sy_type;
	}

	public int getSet_msg_zd() {
		return set_msg_zd;
	}

	public void setSet_msg_zd(int set_msg_zd) {
		this.set_msg_zd = set_msg_zd;
	}

	public int getSet_nightmode() {
		return set_nightmode;
	}

	public void setSet_nightmode(int set_nightmode) {
		this.set_nightmode = set_nightmode;
	}

	public void setSet_sync_pc(int set_sync_pc) {
		this.set_sync_pc = set_sync_pc;
	}

	public int getSet_sync_pc() {
		return set_sync_pc;
	}

	public int getSet_use_pcset() {
		return set_use_pcset;
	}

	public void setSet_use_pcset(int set_use_pcset) {
		this.set_use_pcset = set_use_pcset;
	}

	public String getSlbPort() {
		return slbPort;
	}

	public void setSlbPort(String slbPort) {
		this.slbPort = slbPort;
	}

	public String getSlbSocketIp() {
		return slbSocketIp;
	}

	public void setSlbSocketIp(String slbSocketIp) {
		this.slbSocketIp = slbSocketIp;
	}

	public void setSocketIp(String socketIp) {
		this.socketIp = socketIp;
	}

	public String getSocketIp() {
		return socketIp;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
