/*
 * Holds the details of an available update as three strings, a download URL, a message and a
 * version, each stored as given and null until set.
 */
package com.hs.weimob.entities;

public class UpdateInfo {

	private String downloadurl;
	private String message;
	private String version;

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
