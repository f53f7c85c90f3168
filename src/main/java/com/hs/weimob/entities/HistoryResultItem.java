/*
 * Holds one entry of a history result: its title, message, time, head image and io type, plus the
 * page and position it came from. The accessors only store and return values.
 */
package com.hs.weimob.entities;

public class HistoryResultItem {

	private String headimg;
	private int iotype;
	private String message;
	/**
	 * page and position are plain ints with no range check, and both are 0 until set.
	 */
	private int page;
	private int position;
	private String time;
	private String title;

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setIotype(int iotype) {
		this.iotype = iotype;
	}

	public int getIotype() {
		return iotype;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
