/*
 * Holds one contact row: nickname, mark name, head image, source details, vip text, type and the
 * last message with its times. It is not Serializable and does no checking or conversion in its
 * accessors. Unset strings stay null and unset ints stay 0.
 */
package com.hs.weimob.entities;

public class GroupItem {

	private String addTime;
	private int aid;
	private String headUrl;
	/**
	 * addTime, lastAddTime and lastmsg are independent strings; setting lastmsg does not update
	 * lastAddTime.
	 */
	private String lastAddTime;
	private String lastmsg;
	private String mark;
	private String markname;
	/**
	 * msgTimes is held as a string, not a number, so nothing here counts or compares it.
	 */
	private String msgTimes;
	private String nickname;
	private String openid;
	private String source;
	private int sourceCId;
	private String sourceCName;
	private int type;
	private String vip;
	private String weimobId;

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setLastAddTime(String lastAddTime) {
		this.lastAddTime = lastAddTime;
	}

	public String getLastAddTime() {
		return lastAddTime;
	}

	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

	public String getLastmsg() {
		return lastmsg;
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

	public void setMsgTimes(String msgTimes) {
		this.msgTimes = msgTimes;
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

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setSourceCId(int sourceCId) {
		this.sourceCId = sourceCId;
	}

	public void setSourceCName(String sourceCName) {
		this.sourceCName = sourceCName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getVip() {
		return vip;
	}

	public void setWeimobId(String weimobId) {
		this.weimobId = weimobId;
	}
}
