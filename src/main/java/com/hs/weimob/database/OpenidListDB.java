package com.hs.weimob.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of (aid, openid) pairs in one table: the base of TopDB and NewsTipDB.
 */
abstract class OpenidListDB extends WeimobDatabaseHelper {

	private SQLiteDatabase db;
	private String table;

	OpenidListDB(Context context, String table) {
		this.table = table;
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid int, openid TEXT)");
	}

	/**
	 * Adds the pair once: an existing pair is not doubled.
	 */
	public void add(int aid, String openid) {
		delete(aid, openid);
		db.execSQL("INSERT INTO " + table + " (aid, openid) VALUES (?, ?)",
				new Object[] { aid, openid });
	}

	public void delete(int aid, String openid) {
		db.delete(table, "aid = ? AND openid = ?",
				new String[] { String.valueOf(aid), openid });
	}

	/**
	 * The openids of this account, in the order they were added.
	 */
	public List<String> list(int aid) {
		List<String> list = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT openid FROM " + table + " WHERE aid = ? ORDER BY _id",
				new String[] { String.valueOf(aid) });
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}
}
