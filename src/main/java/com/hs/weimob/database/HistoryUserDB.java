/*
 * Saves and reloads a per-aid list of User records in the history_users table of
 * history_database.db. add first calls delete, which creates the table if needed and removes that
 * aid's rows, then inserts the given users; list reads them back.
 */
package com.hs.weimob.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.User;

import java.util.ArrayList;
import java.util.List;

public class HistoryUserDB extends HistoryBaseHelper {
	
	private SQLiteDatabase db;
	
	public HistoryUserDB(Context context) {
		db = context.openOrCreateDatabase(HISTORY_DB_NAME, Context.MODE_PRIVATE, null);
	}
	
	private void if_not_exist_then_create_it(){
		db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_USER_TABLE_NAME + " " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, aid integer, id integer, bid integer, name TEXT, username TEXT, nickname TEXT)");
	}
	
	/**
	 * 新增数据
	 * @param aid
	 * @param users
	 */
	public void add(int aid, List<User> users) {
		// Runs first so the table exists before inserting and so the call replaces, rather than
		// appends to, this aid's rows; null or empty users just clears them.
		delete(aid);
		if (users != null && users.size() > 0) {
			for (int i=0; i<users.size(); i++) {
				User user = users.get(i);
				// Positional insert: null lets AUTOINCREMENT assign _id, and the six values must
				// follow the table's aid, id, bid, name, username, nickname order.
				String sql = "INSERT INTO " + HISTORY_USER_TABLE_NAME + " VALUES" + 
						"(null, ?, ?, ?, ?, ?, ?)";
				Object[] objects = new Object[] {
						user.getAid(),
						user.getId(),
						user.getBid(),
						user.getName(),
						user.getUserName(),
						user.getNickNme()
				};
				db.execSQL(sql, objects);
			}
		}
	}
	
	/**
	 * 删除
	 * @param aid
	 */
	public void delete(int aid){
		if_not_exist_then_create_it();
		String where = " aid = ? ";
		String[] args = {String.valueOf(aid)};
		db.delete(HISTORY_USER_TABLE_NAME, where, args);
	}
	
	public List<User> list(int aid) {
		if_not_exist_then_create_it();
		List<User> users = new ArrayList<User>();
		// Rows come back in no specified order since the query has no ORDER BY.
		String sql = "SELECT * FROM " + HISTORY_USER_TABLE_NAME + " where aid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(aid)});	
		while (cursor.moveToNext()) {
			User user = new User();
			user.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
			user.setId(cursor.getInt(cursor.getColumnIndex("id")));
			user.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
			user.setName(cursor.getString(cursor.getColumnIndex("name")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
			user.setNickNme(cursor.getString(cursor.getColumnIndex("nickname")));
			users.add(user);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return users;
	}

}
