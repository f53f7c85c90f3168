/*
 * Keeps one auto-reply text per aid in the private preferences file weimob_autoreply, keyed by the
 * aid as a decimal string; commit writes each value synchronously.
 */
package com.hs.weimob.database;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoReplyDB {
	public static final String SP_NAME = "weimob_autoreply";
	
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	
	public AutoReplyDB(Context context){
		sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	public void setAutoText(int aid,String autoText){
		editor.putString(String.valueOf(aid), autoText);
		editor.commit();
	}
	
	/**
	 * Returns an empty string when nothing was saved for that aid.
	 */
	public String getAutoText(int aid){
		return sharedPreferences.getString(String.valueOf(aid), "");
	}
}
