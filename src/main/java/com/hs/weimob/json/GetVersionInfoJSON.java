/*
 * Turns the version-check answer's data into an UpdateVersion.
 */
package com.hs.weimob.json;

import com.hs.weimob.entities.UpdateVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: {"VersionCode":int,"MinVersionCode":int,"VersionName","DownloadUrl","Message"}.
 */
public class GetVersionInfoJSON extends BaseJSON {

	/**
	 * Never null: on a parse error the fields read so far are kept.
	 */
	public static UpdateVersion parse(String doc) {
		UpdateVersion version = new UpdateVersion();
		try {
			JSONObject data = data(doc);
			// For a broken answer data() is empty, so VersionCode fails first and every field
			// stays at its default.
			version.setVersionCode(data.getInt("VersionCode"));
			version.setMinversionCode(data.getInt("MinVersionCode"));
			version.setVersionName(data.getString("VersionName"));
			version.setDownloadUrl(data.getString("DownloadUrl"));
			version.setMessage(data.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}
}
