/*
 * Holds one item with its detail text, parent id, sort order, type, kfid and add time. It is
 * Serializable, and its accessors only store and return values without checks.
 */
package com.hs.weimob.entities;

import java.io.Serializable;

public class CyyItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addtime;
	private int aid;
	private String detail;
	private int id;
	private int kfid;
	/**
	 * CyyGroup spells the matching field parantid, so code that copies between the two classes
	 * must map this field by hand.
	 */
	private int parentid;
	private int sort;
	private int type;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getKfid() {
		return kfid;
	}

	public void setKfid(int kfid) {
		this.kfid = kfid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public int getParentid() {
		return parentid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
