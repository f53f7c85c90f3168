package com.hs.weimob.database;

/**
 * Base of the stores kept in "weimob.db". Each store opens the file itself and creates its table
 * on demand.
 */
public class WeimobDatabaseHelper {

	public static final String DB_NAME = "weimob.db";

}
