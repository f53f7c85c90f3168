/*
 * Holds one customer's mark together with that customer's ids, nickname, head image and add time.
 * Unlike Chats it is not Serializable, so it cannot be put into an Intent as is.
 */
package com.hs.weimob.entities;

public class CustomerMark {

	private String addtime;
	private int aid;
	/**
	 * complete starts false and flag starts 0; both are stored exactly as set.
	 */
	private boolean complete;
	private int flag;
	private String headUrl;
	private int id;
	private String mark;
	private String nickName;
	/**
	 * openId and weimobId are kept as independent strings; neither is derived from the other.
	 */
	private String openId;
	private String weimobId;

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

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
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

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setWeimobId(String weimobId) {
		this.weimobId = weimobId;
	}

	public String getWeimobId() {
		return weimobId;
	}
}
