/*
 * Keeps a local list of locked customers in the _lockcustomers table of weimob.db, with the same
 * columns as the _flags table. update wipes the table and re-adds each item through add, the
 * update methods patch rows matched either by id and aid or by openid and aid, and
 * getLockCustomers reads one aid's rows newest timestamp first. getItemByOpenId builds on that
 * query, so its lookup follows the same order. Booleans are written as 1 or 0 and only 1 reads
 * back as true.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.utils.Util;

import java.util.LinkedList;
import java.util.List;

public class LockCustomersDB extends WeimobDatabaseHelper {

	public static final String TABLE_NAME = "_lockcustomers";
	
	/**
	 * Handle owned by this instance, separate from the one FlagsDB opens on the same weimob.db
	 * file.
	 */
	private SQLiteDatabase db;

	public LockCustomersDB(Context context) {
		db = context.openOrCreateDatabase("weimob.db", Context.MODE_PRIVATE, null);
	}
    
    /**
     * Called at the start of most methods; an existing table is never altered, so schema changes
     * here reach only newly created tables.
     */
    public void if_not_exist_then_create(){
    	String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"id int, " +
				"aid int, " +
				"openid TEXT," +
				"nickname TEXT," +
				"sex TEXT," +
				"city TEXT, " +
				"country TEXT, " +
				"province TEXT," +
				"language TEXT," +
				"headimgurl TEXT," +
				"subscribetime TEXT, " +
				"lastmsg TEXT, " +
				"islock int," +
				"locktime TEXT," +
				"isreply int," +
				"replytime TEXT, " +
				"isdel int, " +
				"fristaddtime TEXT," +
				"lastaddtime TEXT," +
				"msgtimes int," +
				"weimobid TEXT, " +
				"markname TEXT, " +
				"mark TEXT," +
				"channel int," +
				"address TEXT," +
				"addtime TEXT, " +
				"vip TEXT, " +
				"newmsgsize int, " +
				"flag int, " +
				"flagmark TEXT, " +
				"iscomplete int , " +
				"timestamp long" +
				")";
    	db.execSQL(sql);
    }
    
    public void clean_table(){
    	if_not_exist_then_create();
    	// Clears the rows of every aid.
    	String sql = "delete from " + TABLE_NAME;
    	db.execSQL(sql);
    }
    
    public void updateMarkmsg(LockCustomer item) {
    	if_not_exist_then_create();
		ContentValues cv = new ContentValues();
		cv.put("markname", item.getMarkname());
		cv.put("mark", item.getMark());
		db.update(TABLE_NAME, cv, "id = ? AND aid = ?", new String[] {String.valueOf(item.getId()), String.valueOf(item.getAid())});
	}
    
    /**
     * Matches by openid and aid rather than id; every row with that pair gets the new timestamp,
     * which moves it within getLockCustomers' ordering.
     */
    public void updateTimestamp(String openid, int aid, long timestamp) {
    	if_not_exist_then_create();
		ContentValues cv = new ContentValues();
		cv.put("timestamp", timestamp);
		db.update(TABLE_NAME, cv, "openid = ? AND aid = ?", new String[] {openid, String.valueOf(aid)});
	}
    
    /**
     * Uses the same openid and aid matching as updateTimestamp; a pair with no row updates
     * nothing.
     */
    public void updateLastAddtime(String openid, int aid, String addtime) {
    	if_not_exist_then_create();
		ContentValues cv = new ContentValues();
		cv.put("lastaddtime", addtime);
		db.update(TABLE_NAME, cv, "openid = ? AND aid = ?", new String[] {openid, String.valueOf(aid)});
	}
    
    public void updateFlag(LockCustomer item) {
    	if_not_exist_then_create();
		ContentValues cv = new ContentValues();
		cv.put("flag", item.getFlag());
		cv.put("flagmark", item.getFlagmark());
		cv.put("iscomplete", item.isIscomplete() ? 1 : 0);
		db.update(TABLE_NAME, cv, "id = ? AND aid = ?", new String[] {String.valueOf(item.getId()), String.valueOf(item.getAid())});
	}
	
	public void add(LockCustomer item) {
		// Does not create the table itself, so it relies on the table already existing, as
		// clean_table ensures in update; the 32 columns, placeholders and bindArgs entries are
		// positional and must change together.
		String sql = "insert into " + TABLE_NAME + " (id,aid,openid,nickname,sex,city,country,province,language,headimgurl,subscribetime,lastmsg,islock,locktime,isreply,replytime,isdel,fristaddtime,lastaddtime,msgtimes,weimobid,markname,mark,channel,address,addtime,vip,newmsgsize,flag,flagmark,iscomplete,timestamp)" +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = new Object[]{
				item.getId(),
				item.getAid(),
				item.getOpenid(),
				item.getNickname(),
				item.getSex(),
				item.getCity(),
				item.getCountry(),
				item.getProvince(),
				item.getLanguage(),
				item.getHeadimageurl(),
				item.getSubscribetime(),
				item.getLastmsg(),
				(item.isIslock() ? 1 : 0),
				item.getLocktime(),
				(item.isUsreply() ? 1 : 0),
				item.getReplytime(),
				(item.isIsdel() ? 1 : 0),
				item.getFristaddtime(),
				item.getLastaddtime(),
				item.getMsgtime(),
				item.getWeimobid(),
				item.getMarkname(),
				item.getMark(),
				item.getChannel(),
				item.getAddress(),
				item.getAddtime(),
				item.getVip(),
				item.getNewmsgsize(),
				item.getFlag(),
				item.getFlagmark(),
				(item.isIscomplete()?1:0),
				item.getTimestamp()
		};
		db.execSQL(sql, bindArgs);
	}
	
	public void update(List<LockCustomer> items) {
		// clean_table creates the table if needed and removes all aids' rows, so afterwards only
		// the given items remain; an empty list empties the table.
		clean_table();
		for (int i=0; i<items.size(); i++) {
			LockCustomer item = items.get(i);
			add(item);
		}
	}
	
	public List<LockCustomer> getLockCustomers(int aid) {
		if_not_exist_then_create();
    	List<LockCustomer> result = new LinkedList<LockCustomer>();
    	// Newest timestamp first; the int aid is joined into the SQL text, so only exact matches
    	// return.
    	String sql = "SELECT * from " + TABLE_NAME + " where aid = " + aid +" order by timestamp desc";
    	Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			LockCustomer item = new LockCustomer();
			item.setId(c.getInt(c.getColumnIndex("id")));
			item.setAid(c.getInt(c.getColumnIndex("aid")));
			item.setOpenid(c.getString(c.getColumnIndex("openid")));
			item.setNickname(c.getString(c.getColumnIndex("nickname")));
			item.setSex(c.getString(c.getColumnIndex("sex")));
			item.setCity(c.getString(c.getColumnIndex("city")));
			item.setCountry(c.getString(c.getColumnIndex("country")));
			item.setProvince(c.getString(c.getColumnIndex("province")));
			item.setLanguage(c.getString(c.getColumnIndex("language")));
			item.setHeadimageurl(c.getString(c.getColumnIndex("headimgurl")));
			item.setSubscribetime(c.getString(c.getColumnIndex("subscribetime")));
			item.setLastmsg(c.getString(c.getColumnIndex("lastmsg")));
			// Any stored value other than 1 gives false.
			item.setIslock(c.getInt(c.getColumnIndex("islock")) == 1 ? true : false);
			item.setLocktime(c.getString(c.getColumnIndex("locktime")));
			item.setUsreply(c.getInt(c.getColumnIndex("isreply")) == 1 ? true : false);
			item.setReplytime(c.getString(c.getColumnIndex("replytime")));
			item.setIsdel(c.getInt(c.getColumnIndex("isdel")) == 1 ? true : false);
			item.setFristaddtime(c.getString(c.getColumnIndex("fristaddtime")));
			item.setLastaddtime(c.getString(c.getColumnIndex("lastaddtime")));
			item.setMsgtime(c.getInt(c.getColumnIndex("msgtimes")));
			item.setWeimobid(c.getString(c.getColumnIndex("weimobid")));
			item.setMarkname(c.getString(c.getColumnIndex("markname")));
			item.setMark(c.getString(c.getColumnIndex("mark")));
			item.setChannel(c.getInt(c.getColumnIndex("channel")));
			item.setAddress(c.getString(c.getColumnIndex("address")));
			item.setAddtime(c.getString(c.getColumnIndex("addtime")));
			item.setVip(c.getString(c.getColumnIndex("vip")));
			item.setNewmsgsize(c.getInt(c.getColumnIndex("newmsgsize")));
			item.setFlag(c.getInt(c.getColumnIndex("flag")));
			item.setFlagmark(c.getString(c.getColumnIndex("flagmark")));
			item.setIscomplete(c.getInt(c.getColumnIndex("iscomplete")) == 1 ? true : false);
			item.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
			result.add(item);
		}
		if (c != null) {
			c.close();
		}
		return result;
	}
	
	public LockCustomer getItemByOpenId(int aid, String openId) {
		// When Util.isEmpty reports openId empty, null is returned without querying.
		if (!Util.isEmpty(openId)) {
			// Loads every row for aid and scans them in timestamp-descending order, so with
			// duplicate openids the row with the highest timestamp wins; for example, timestamps
			// 300 and 100 for openid "a" return the 300 row.
			List<LockCustomer> items = getLockCustomers(aid);
			for (LockCustomer item : items) {
				if (item.getOpenid().equals(openId)) {
					return item;
				}
			}
		}
		// null also means no row of this aid has that openid.
		return null;
	}
	
	/**
	 * Releases this instance's handle; later queries on it fail.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}
}
