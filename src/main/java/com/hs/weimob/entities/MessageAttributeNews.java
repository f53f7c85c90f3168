/*
 * Holds one news entry of a message: keyword, title, picture URL and link URL as strings plus a
 * numeric timestamp, all stored unchecked by the setters.
 */
package com.hs.weimob.entities;

public class MessageAttributeNews {

	private String id;
	private String keyword;
	private String picurl;
	/**
	 * The timestamp is a long that stays 0 until set; this class does not fix its unit.
	 */
	private long timestamp;
	private String title;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPicurl() {
		return picurl;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
