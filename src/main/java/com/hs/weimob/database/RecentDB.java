/*
 * Keeps a per-account list of customer records in a local SQLite table, one row per customer,
 * looked up by aid and openid. Every read goes through list, which loads all rows for one aid and
 * maps each column back onto a LockCustomer; the lookup by openid then scans that list in memory.
 * Writes either replace a whole row (add deletes any row with the same openid, then inserts) or
 * patch only mark and markname. The table is created on demand, so list, updateMark and
 * clean_table can run on a fresh database.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class RecentDB extends WeimobDatabaseHelper {
	public static final String TABLE_NAME = "recently";
	/**
	 * Handle opened by the constructor on "weimob.db" in private mode; every query in this class
	 * goes through it.
	 */
	private SQLiteDatabase db = null;

	public RecentDB(Context context) {
		db = context.openOrCreateDatabase("weimob.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * 通过openid获取对象
	 */
	public LockCustomer getItemByOpenId(int aid, String openid) {
		// Returns null for an empty openid without touching the database; otherwise it scans every
		// row of the given aid and returns the first whose openid matches, or null when none does.
		if (Util.isEmpty(openid))
			return null;

		List<LockCustomer> list = list(aid);
		for (LockCustomer customer : list) {
			if (customer.getOpenid().equals(openid))
				return customer;
		}

		return null;
	}

	/**
	 * 更新某客户在“近期对话”中的 mark 和 markname
	 * 
	 * @param lockCustomer
	 */
	public void updateMark(LockCustomer lockCustomer) {
		// Creating the table first lets this run on a fresh database; the update touches only rows
		// matching both id and aid, and changes nothing if no such row exists, so it never
		// inserts.
		if_not_exist_then_create_it();
		ContentValues cv = new ContentValues();
		cv.put("mark", lockCustomer.getMark());
		cv.put("markname", lockCustomer.getMarkname());

		db.update(TABLE_NAME, cv, "id = ? AND aid = ?", new String[] {
				String.valueOf(lockCustomer.getId()),
				String.valueOf(lockCustomer.getAid()) });
	}

	/**
	 * IF NOT EXISTS makes this idempotent, so it can run before each access; _id is the
	 * autoincrement key, while the id column is a separate value copied from LockCustomer and is
	 * not declared unique.
	 */
	private void if_not_exist_then_create_it() {
		String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id int, aid int, " + "openid TEXT," + "nickname TEXT,"
				+ "sex TEXT," + "city TEXT, " + "country TEXT, "
				+ "province TEXT," + "language TEXT," + "headimgurl TEXT,"
				+ "subscribetime TEXT, " + "lastmsg TEXT, " + "islock int,"
				+ "locktime TEXT," + "isreply int," + "replytime TEXT, "
				+ "isdel int, " + "fristaddtime TEXT," + "lastaddtime TEXT,"
				+ "msgtimes int," + "weimobid TEXT, " + "markname TEXT, "
				+ "mark TEXT," + "channel int," + "address TEXT,"
				+ "addtime TEXT, " + "vip TEXT, " + "newmsgsize int, "
				+ "flag int, " + "flagmark TEXT, " + "iscomplete int, "
				+ "timestamp long" + ")";
		db.execSQL(SQL);
	}

	public void add(LockCustomer l) {
		// Calling list first also creates the table before the insert below. Each stored row with
		// the same openid triggers delete, which removes that openid under every aid, not only
		// this one.
		List<LockCustomer> list = list(l.getAid());
		for (LockCustomer lockCustomer : list) {
			if (lockCustomer.getOpenid().equals(l.getOpenid()))
				delete(l.getOpenid());
		}

		// Values are bound in the same order as the column list; booleans are written as 1 or 0,
		// e.g. isIslock() true stores islock = 1, which list reads back as true.
		db.execSQL("insert into " + TABLE_NAME + " (id,aid,openid,nickname,sex,"
				+ "city,country,province,language,headimgurl,subscribetime,"
				+ "lastmsg,islock,locktime,isreply,replytime,isdel,fristaddtime,"
				+ "lastaddtime,msgtimes,weimobid,markname,mark,channel,"
				+ "address,addtime,vip,newmsgsize,flag,flagmark,iscomplete , timestamp) "
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { l.getId(), l.getAid(), l.getOpenid(),
						l.getNickname(), l.getSex(),

						l.getCity(), l.getCountry(), l.getProvince(),
						l.getLanguage(), l.getHeadimageurl(),

						l.getSubscribetime(), l.getLastmsg(),
						l.isIslock() ? 1 : 0, l.getLocktime(),
						l.isUsreply() ? 1 : 0,

						l.getReplytime(), l.isIsdel() ? 1 : 0,
						l.getFristaddtime(), l.getLastaddtime(),
						l.getMsgtime(),

						l.getWeimobid(), l.getMarkname(), l.getMark(),
						l.getChannel(),
						l.getAddress(),

						l.getAddtime(), l.getVip(), l.getNewmsgsize(),
						l.getFlag(), l.getFlagmark(),
						l.isIscomplete() ? 1 : 0, l.getTimestamp() });
	}

	public List<LockCustomer> list(int aid) {
		// Ensures the table exists so a first call returns an empty list instead of failing.
		if_not_exist_then_create_it();

		List<LockCustomer> list = new ArrayList<LockCustomer>();
		// aid is an int, so concatenating it into the SQL needs no quoting; rows of other aids are
		// never returned.
		Cursor c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE aid = "
				+ aid, null);
		while (c.moveToNext()) {
			LockCustomer lockCustomer = new LockCustomer();
			lockCustomer.setId(c.getInt(c.getColumnIndex("id")));
			lockCustomer.setAid(c.getInt(c.getColumnIndex("aid")));
			lockCustomer.setOpenid(c.getString(c.getColumnIndex("openid")));
			lockCustomer.setNickname(c.getString(c.getColumnIndex("nickname")));
			lockCustomer.setSex(c.getString(c.getColumnIndex("sex")));
			lockCustomer.setCity(c.getString(c.getColumnIndex("city")));
			lockCustomer.setCountry(c.getString(c.getColumnIndex("country")));
			lockCustomer.setProvince(c.getString(c.getColumnIndex("province")));
			lockCustomer.setLanguage(c.getString(c.getColumnIndex("language")));
			lockCustomer.setHeadimageurl(c.getString(c
					.getColumnIndex("headimgurl")));
			lockCustomer.setSubscribetime(c.getString(c
					.getColumnIndex("subscribetime")));
			lockCustomer.setLastmsg(c.getString(c.getColumnIndex("lastmsg")));
			// Integer flags map back to booleans by comparing with 1, so any stored value other
			// than 1 becomes false.
			lockCustomer.setIslock(c.getInt(c.getColumnIndex("islock")) == 1);
			lockCustomer.setLocktime(c.getString(c.getColumnIndex("locktime")));
			// The isreply column feeds the usreply property, matching how add writes it.
			lockCustomer.setUsreply(c.getInt(c.getColumnIndex("isreply")) == 1);
			lockCustomer.setReplytime(c.getString(c
					.getColumnIndex("replytime")));
			lockCustomer.setIsdel(c.getInt(c.getColumnIndex("isdel")) == 1);
			lockCustomer.setFristaddtime(c.getString(c
					.getColumnIndex("fristaddtime")));
			lockCustomer.setLastaddtime(c.getString(c
					.getColumnIndex("lastaddtime")));
			lockCustomer.setMsgtime(c.getInt(c.getColumnIndex("msgtimes")));
			lockCustomer.setWeimobid(c.getString(c.getColumnIndex("weimobid")));
			lockCustomer
					.setMarkname(c.getString(c.getColumnIndex("markname")));
			lockCustomer.setMark(c.getString(c.getColumnIndex("mark")));
			lockCustomer.setChannel(c.getInt(c.getColumnIndex("channel")));
			lockCustomer.setAddress(c.getString(c.getColumnIndex("address")));
			lockCustomer.setAddtime(c.getString(c.getColumnIndex("addtime")));
			lockCustomer.setVip(c.getString(c.getColumnIndex("vip")));
			lockCustomer
					.setNewmsgsize(c.getInt(c.getColumnIndex("newmsgsize")));
			lockCustomer.setFlag(c.getInt(c.getColumnIndex("flag")));
			lockCustomer.setFlagmark(c.getString(c.getColumnIndex("flagmark")));
			lockCustomer.setIscomplete(c.getInt(c.getColumnIndex("iscomplete")) == 1);
			lockCustomer.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));

			list.add(lockCustomer);
		}

		// The cursor is closed only after all rows are copied into new objects, so the returned
		// list does not depend on it.
		if (c != null) {
			c.close();
		}

		return list;
	}

	public void clean_table() {
		if_not_exist_then_create_it();
		// Removes rows for every aid but keeps the table and its schema.
		String SQL = "delete from " + TABLE_NAME;
		db.execSQL(SQL);
	}

	public void delete(String openid) {
		// Matches on openid alone, across all aids; unlike the other writers it does not create
		// the table first.
		db.delete(TABLE_NAME, " openid = ? ", new String[] { openid });
	}
}
