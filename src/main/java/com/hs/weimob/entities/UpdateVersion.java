/*
 * Holds the details of an available update: download URL, message, a display version name and two
 * integer version codes, a current one and a minimum one.
 */
package com.hs.weimob.entities;

public class UpdateVersion {

	private String downloadUrl;
	private String message;
	/**
	 * Both codes default to 0 until set; comparing them against an installed code is left to the
	 * caller.
	 */
	private int minversionCode;
	private int versionCode;
	private String versionName;

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMinversionCode(int minversionCode) {
		this.minversionCode = minversionCode;
	}

	public int getMinversionCode() {
		return minversionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}
}
