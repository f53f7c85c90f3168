/*
 * Holds one selectable entry: an id, a nickname, a head image URL, a username and a selected flag
 * that starts false. The setters store values as given, with no checks.
 */
package com.hs.weimob.entities;

public class ChangeItem {

	private String headurl;
	private int id;
	private String nickname;
	private boolean selected;
	private String username;

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
