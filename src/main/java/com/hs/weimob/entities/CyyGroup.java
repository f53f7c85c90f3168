/*
 * Holds one group with its detail text, parent id, sort order, type and kfid, plus an expanding
 * flag. It is Serializable, so it can be passed between screens, and its accessors only store and
 * return values.
 */
package com.hs.weimob.entities;

import java.io.Serializable;

public class CyyGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addtime;
	private int aid;
	private String detail;
	/**
	 * expanding is an ordinary field rather than a transient one, so it is serialized with the
	 * rest and a copy keeps its open or closed state.
	 */
	private boolean expanding;
	private int id;
	private int kfid;
	/**
	 * The field keeps its spelling parantid, and CyyItem's matching field is parentid.
	 */
	private int parantid;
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

	public void setExpanding(boolean expanding) {
		this.expanding = expanding;
	}

	public boolean isExpanding() {
		return expanding;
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

	public void setParantid(int parantid) {
		this.parantid = parantid;
	}

	public int getParantid() {
		return parantid;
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
