/*
 * Holds one tag, its numeric id and name, plus a selected flag that can be toggled per tag;
 * addtime and aid are stored by their setters as given.
 */
package com.hs.weimob.entities;

public class Tag {

	private String addtime;
	private int aid;
	private boolean selected;
	private int tagid;
	private String tagname;

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getTagname() {
		return tagname;
	}
}
