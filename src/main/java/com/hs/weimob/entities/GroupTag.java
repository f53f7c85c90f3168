/*
 * Holds a title and an expanded flag, which starts false.
 */
package com.hs.weimob.entities;

public class GroupTag {

	private boolean expanding;
	private String title;

	public void setExpanding(boolean expanding) {
		this.expanding = expanding;
	}

	public boolean isExpanding() {
		return expanding;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
