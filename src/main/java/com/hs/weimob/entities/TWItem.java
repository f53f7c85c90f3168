/*
 * Holds one list item with a title, keyword, picture URL and link URL, plus a selected flag that
 * can be toggled per item; setters store values unchecked.
 */
package com.hs.weimob.entities;

public class TWItem {

	private String ctime;
	private int id;
	private String keyword;
	private String picurl;
	/**
	 * selected starts false on each new item, so a list built from fresh items shows none chosen
	 * until setSelected(true) is called.
	 */
	private boolean selected;
	private String title;
	private String url;

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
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
