/*
 * Holds a profile summary: two integer figures, an access count and an access ranking, and several
 * contact strings such as head image URL, mail, nickname and tel. It is Serializable with only
 * String and int fields, so default Java serialization covers the whole object.
 */
package com.hs.weimob.entities;

import java.io.Serializable;

public class UserProfile implements Serializable {

	/**
	 * Fixed serial version so stored instances stay readable across compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private int accesscount;
	private int accessranking;
	private String headurl;
	private String mail;
	private String nickname;
	private String qq;
	private String tel;

	public void setAccesscount(int accesscount) {
		this.accesscount = accesscount;
	}

	public int getAccesscount() {
		return accesscount;
	}

	public int getAccessranking() {
		return accessranking;
	}

	public void setAccessranking(int accessranking) {
		this.accessranking = accessranking;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
