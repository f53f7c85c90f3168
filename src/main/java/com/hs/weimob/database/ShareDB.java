/*
 * Stores a few app-wide settings in a private SharedPreferences file: the current aid and id, a
 * log flag and two timestamps. Each setter writes through one shared editor and commits at once,
 * and each getter supplies a default when its key is absent.
 */
package com.hs.weimob.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存逻辑或程序使用SharedPreferences
 */
public class ShareDB {
	public static final String SP_NAME = "weimob_sp_database";
	private SharedPreferences sharedPreferences = null;
	/**
	 * Created once in the constructor and reused by every setter and by clean.
	 */
	private SharedPreferences.Editor editor = null;

	public ShareDB(Context context) {
		sharedPreferences = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public void setAid(int aid) {
		editor.putInt("AId", aid);
		editor.commit();
	}

	/**
	 * Returns -1 when no aid has been stored, as after clean.
	 */
	public int getAid() {
		return sharedPreferences.getInt("AId", -1);
	}

	public void setId(int Id) {
		editor.putInt("Id", Id);
		editor.commit();
	}

	public int getId() {
		return sharedPreferences.getInt("Id", -1);
	}

	/**
	 * Clears every key in this file, so the log flag and both timestamps also fall back to their
	 * defaults.
	 */
	public void clean() {
		editor.clear();
		editor.commit();
	}

	/**
	 * 日志开关
	 */
	public void setLog(boolean bool) {
		editor.putBoolean("logtext", bool);
		editor.commit();
	}

	public boolean getLog() {
		return sharedPreferences.getBoolean("logtext", false);
	}

	public void setAutoRefuseTimestamp(long timestamp) {
		editor.putLong("AutoRefuseTimestamp", timestamp);
		editor.commit();
	}

	public long getAutoRefuseTimestamp() {
		return sharedPreferences.getLong("AutoRefuseTimestamp", 0);
	}

	public void setLastTimestamp(long timestamp) {
		editor.putLong("LastAddTimestamp", timestamp);
		editor.commit();
	}

	public long getLastTimestamp() {
		return sharedPreferences.getLong("LastAddTimestamp", 0);
	}
}
