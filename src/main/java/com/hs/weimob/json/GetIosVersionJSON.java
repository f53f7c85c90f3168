/*
 * Reads Version, Message and DownloadUrl from the answer's data into an UpdateInfo, which is never
 * null.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: {"Version","Message","DownloadUrl"}.
 */
public class GetIosVersionJSON extends BaseJSON {

	public static UpdateInfo isNeedUpdate(String doc) {
		UpdateInfo info = new UpdateInfo();
		try {
			JSONObject data = data(doc);
			// The first missing key stops reading, and later fields keep their defaults.
			info.setVersion(data.getString("Version"));
			info.setMessage(data.getString("Message"));
			info.setDownloadurl(data.getString("DownloadUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
