/*
 * Stores push notices in three tables that share one base name: the main table, "_attr" for
 * attributes and buttons, and "_news" for news items, all linked only by orderid. add writes the
 * main row and then its children, and list rebuilds each WeimobMessage by querying both child
 * tables for that row. The subclasses choose the base name in their constructor and expose add and
 * the count and last-title reads. Because orderid is the only link, children of notices that share
 * an orderid are read back for each of them, and updateReadFlag and delete touch all of them.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.MessageAttribute;
import com.hs.weimob.entities.MessageAttributeNews;
import com.hs.weimob.entities.WeimobMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The assistant notices of one kind (platform, order or member) with their attributes, buttons and
 * news: the base of WeimobMsgDB, OrderMsgDB and MemberMsgDB. A notice is unread (readflag 0) until
 * updateReadFlag marks it 1. A null aid in the counting and last-message reads means every account.
 */
abstract class PushMsgDB extends WeimobDatabaseHelper {

	/**
	 * These values go in the kind column of "_attr" so that attributes and buttons share one table
	 * and are read back apart.
	 */
	private static final int KIND_ATTRIBUTE = 0;
	private static final int KIND_BUTTON = 1;

	private SQLiteDatabase db;
	private String table;

	/**
	 * Each instance opens its own handle on DB_NAME and creates any of the three tables that are
	 * missing, so it can be used right after construction.
	 */
	PushMsgDB(Context context, String table) {
		this.table = table;
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid int, orderid TEXT, openid TEXT,"
				+ " module TEXT, moduletype TEXT, title TEXT, addtime TEXT, describe TEXT,"
				+ " timestamp long, readflag int)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "_attr"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT, kind int, name TEXT,"
				+ " value TEXT, type TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "_news"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT, title TEXT,"
				+ " keyword TEXT, url TEXT, picurl TEXT, timestamp long)");
	}

	/**
	 * The main row is inserted first and its children after it; readflag is stored as the message
	 * carries it, so unreadCount sees the notice as unread only when that value is 0.
	 */
	protected void add(int aid, WeimobMessage m) {
		ContentValues cv = new ContentValues();
		cv.put("aid", aid);
		cv.put("orderid", m.getOrderid());
		cv.put("openid", m.getOpenid());
		cv.put("module", m.getModule());
		cv.put("moduletype", m.getModuletype());
		cv.put("title", m.getTitle());
		cv.put("addtime", m.getAddtime());
		cv.put("describe", m.getDescribe());
		cv.put("timestamp", m.getTimestamp());
		cv.put("readflag", m.getReadflag());
		db.insert(table, null, cv);
		addAttributes(m.getOrderid(), KIND_ATTRIBUTE, m.getAttribute());
		addAttributes(m.getOrderid(), KIND_BUTTON, m.getButton());
		// A null news list adds no rows; a null attribute or button list is handled the same way
		// inside addAttributes.
		if (m.getAttributeNews() != null) {
			for (MessageAttributeNews n : m.getAttributeNews()) {
				cv = new ContentValues();
				cv.put("orderid", m.getOrderid());
				cv.put("title", n.getTitle());
				cv.put("keyword", n.getKeyword());
				cv.put("url", n.getUrl());
				cv.put("picurl", n.getPicurl());
				cv.put("timestamp", n.getTimestamp());
				db.insert(table + "_news", null, cv);
			}
		}
	}

	/**
	 * One row per entry, tagged with the kind; a null or empty list writes nothing.
	 */
	private void addAttributes(String orderid, int kind, List<MessageAttribute> list) {
		if (list == null) {
			return;
		}
		for (MessageAttribute a : list) {
			ContentValues cv = new ContentValues();
			cv.put("orderid", orderid);
			cv.put("kind", kind);
			cv.put("name", a.getName());
			cv.put("value", a.getValue());
			cv.put("type", a.getType());
			db.insert(table + "_attr", null, cv);
		}
	}

	/**
	 * The notices of this account, oldest first.
	 */
	public List<WeimobMessage> list(int aid) {
		List<WeimobMessage> list = new ArrayList<WeimobMessage>();
		// Ordering by _id returns notices in insertion order, so the oldest comes first and the
		// newest last.
		Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE aid = ? ORDER BY _id",
				new String[] { String.valueOf(aid) });
		while (c.moveToNext()) {
			WeimobMessage m = new WeimobMessage();
			m.setOrderid(c.getString(c.getColumnIndex("orderid")));
			m.setOpenid(c.getString(c.getColumnIndex("openid")));
			m.setModule(c.getString(c.getColumnIndex("module")));
			m.setModuletype(c.getString(c.getColumnIndex("moduletype")));
			m.setTitle(c.getString(c.getColumnIndex("title")));
			m.setAddtime(c.getString(c.getColumnIndex("addtime")));
			m.setDescribe(c.getString(c.getColumnIndex("describe")));
			m.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
			m.setReadflag(c.getInt(c.getColumnIndex("readflag")));
			// Each notice costs two more queries here and one in news, so N notices take 1 + 3N
			// queries in all.
			m.setAttribute(attributes(m.getOrderid(), KIND_ATTRIBUTE));
			m.setButton(attributes(m.getOrderid(), KIND_BUTTON));
			m.setAttributeNews(news(m.getOrderid()));
			list.add(m);
		}
		c.close();
		return list;
	}

	private List<MessageAttribute> attributes(String orderid, int kind) {
		List<MessageAttribute> list = new ArrayList<MessageAttribute>();
		Cursor c = db.rawQuery("SELECT name, value, type FROM " + table
				+ "_attr WHERE orderid = ? AND kind = ? ORDER BY _id",
				new String[] { String.valueOf(orderid), String.valueOf(kind) });
		while (c.moveToNext()) {
			MessageAttribute a = new MessageAttribute();
			// The id of each attribute is set to the orderid of its notice rather than to its row
			// id.
			a.setId(orderid);
			a.setName(c.getString(0));
			a.setValue(c.getString(1));
			a.setType(c.getString(2));
			list.add(a);
		}
		c.close();
		return list;
	}

	private List<MessageAttributeNews> news(String orderid) {
		List<MessageAttributeNews> list = new ArrayList<MessageAttributeNews>();
		Cursor c = db.rawQuery("SELECT title, keyword, url, picurl, timestamp FROM " + table
				+ "_news WHERE orderid = ? ORDER BY _id", new String[] { String.valueOf(orderid) });
		while (c.moveToNext()) {
			MessageAttributeNews n = new MessageAttributeNews();
			n.setId(orderid);
			n.setTitle(c.getString(0));
			n.setKeyword(c.getString(1));
			n.setUrl(c.getString(2));
			n.setPicurl(c.getString(3));
			n.setTimestamp(c.getLong(4));
			list.add(n);
		}
		c.close();
		return list;
	}

	public void updateReadFlag(String orderid) {
		ContentValues cv = new ContentValues();
		cv.put("readflag", 1);
		// Every row of this table with the orderid is updated, whatever its aid.
		db.update(table, cv, "orderid = ?", new String[] { String.valueOf(orderid) });
	}

	/**
	 * Removes the notice with this orderid and its attributes, buttons and news.
	 */
	public void delete(String orderid) {
		// The main row and both child tables are cleared together, so no leftover children attach
		// to a later notice that reuses the orderid.
		String[] args = new String[] { String.valueOf(orderid) };
		db.delete(table, "orderid = ?", args);
		db.delete(table + "_attr", "orderid = ?", args);
		db.delete(table + "_news", "orderid = ?", args);
	}

	/**
	 * Removes every notice of this kind.
	 */
	public void clean_table() {
		// Empties all three tables for every account.
		db.delete(table, null, null);
		db.delete(table + "_attr", null, null);
		db.delete(table + "_news", null, null);
	}

	protected int unreadCount(Integer aid) {
		// A null aid counts unread rows of every account, and any other value counts only that
		// account; for example, with 3 unread for aid 1 and 2 for aid 2, null gives 5 and 1 gives
		// 3.
		Cursor c = aid == null
				? db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE readflag = 0", null)
				: db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE readflag = 0 AND aid = ?",
						new String[] { String.valueOf(aid) });
		// An empty cursor yields 0.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * The title of the newest notice, "" when there is none.
	 */
	protected String lastMsg(Integer aid) {
		Cursor c = aid == null
				? db.rawQuery("SELECT title FROM " + table + " ORDER BY _id DESC LIMIT 1", null)
				: db.rawQuery("SELECT title FROM " + table + " WHERE aid = ? ORDER BY _id DESC LIMIT 1",
						new String[] { String.valueOf(aid) });
		// The newest notice is picked by _id, not by timestamp, and both a missing row and a null
		// title give "".
		String last = c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		c.close();
		return last;
	}

	/**
	 * The timestamp (ms) of the newest notice of this account, 0 when there is none.
	 */
	public long getLastMsgTimestamp(int aid) {
		Cursor c = db.rawQuery("SELECT timestamp FROM " + table
				+ " WHERE aid = ? ORDER BY _id DESC LIMIT 1", new String[] { String.valueOf(aid) });
		// With no row for the account the result is 0.
		long timestamp = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return timestamp;
	}
}
