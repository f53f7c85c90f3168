/*
 * Names the history database file and user table that HistoryUserDB inherits.
 */
package com.hs.weimob.database;

public class HistoryBaseHelper {

	public static final String HISTORY_USER_TABLE_NAME = "history_users";

	public static final String HISTORY_DB_NAME = "history_database.db";

}
