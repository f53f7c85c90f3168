/*
 * Holds one message: text fields such as action, module, moduletype, title and describe, an
 * openid, an order id, a read flag and a timestamp, plus three lists for attributes, news entries
 * and buttons. Buttons reuse MessageAttribute, so each button is a name/type/value record like an
 * attribute. Unlike the customer and user classes it is not Serializable, so it cannot go through
 * Java serialization as is.
 */
package com.hs.weimob.entities;

import java.util.List;

public class WeimobMessage {

	private String action;
	private String addtime;
	/**
	 * The list setters store the caller's list itself, not a copy, so later changes to that list
	 * show through the getters; the lists stay null until set, so callers must check before
	 * iterating.
	 */
	private List<MessageAttribute> attribute;
	private List<MessageAttributeNews> attributeNews;
	private List<MessageAttribute> button;
	private String describe;
	private String module;
	private String moduletype;
	private String openid;
	private String orderid;
	private int readflag;
	private long timestamp;
	private String title;

	public void setAction(String action) {
		this.action = action;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public List<MessageAttribute> getAttribute() {
		return attribute;
	}

	public void setAttribute(List<MessageAttribute> attribute) {
		this.attribute = attribute;
	}

	public void setAttributeNews(List<MessageAttributeNews> attributeNews) {
		this.attributeNews = attributeNews;
	}

	public List<MessageAttributeNews> getAttributeNews() {
		return attributeNews;
	}

	public List<MessageAttribute> getButton() {
		return button;
	}

	public void setButton(List<MessageAttribute> button) {
		this.button = button;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getDescribe() {
		return describe;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setModuletype(String moduletype) {
		this.moduletype = moduletype;
	}

	public String getModuletype() {
		return moduletype;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenid() {
		return openid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
