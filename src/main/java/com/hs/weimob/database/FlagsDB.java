/*
 * Keeps a local copy of customer records in the _flags table of weimob.db and lets callers
 * replace, patch or read them. Each data method first runs the CREATE TABLE IF NOT EXISTS
 * statement, so no setup call is needed before use. update wipes the table and writes the given
 * list, updateMarkmsg and updateFlag change a few columns of rows matched by id and aid, and list
 * reads one aid's rows back as LockCustomer objects. Boolean fields are stored as 1 or 0 integers
 * and read back as true only for 1.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.LockCustomer;

import java.util.LinkedList;
import java.util.List;

public class FlagsDB extends WeimobDatabaseHelper {
	
	public static final String TABLE_NAME = "_flags";
	
	/**
	 * Handle opened in the constructor and owned by this instance; after close, calls to the other
	 * methods fail.
	 */
	private SQLiteDatabase db;
	
	public FlagsDB(Context context) {
		// Opens the weimob.db file in private mode, creating the file if absent; the table itself
		// is created lazily by if_not_exist_then_create.
		db = context.openOrCreateDatabase("weimob.db", Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Repeated calls are harmless because of IF NOT EXISTS, but an existing table is never
	 * altered, so a column added here will not appear in a table created earlier.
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
				"iscomplete int, "+
				"timestamp long" +
				")";
    	db.execSQL(sql);
    }
    
    public void clean_table(){
    	if_not_exist_then_create();
    	// Removes the rows of every aid, not just one account's.
    	String sql = "delete from " + TABLE_NAME;
    	db.execSQL(sql);
    }
    
    public void updateMarkmsg(LockCustomer item) {
    	if_not_exist_then_create();
		ContentValues cv = new ContentValues();
		cv.put("markname", item.getMarkname());
		cv.put("mark", item.getMark());
		// Rows are matched by both id and aid; when none match, nothing changes and no error is
		// raised.
		db.update(TABLE_NAME, cv, "id = ? AND aid = ?", new String[] {String.valueOf(item.getId()), String.valueOf(item.getAid())});
	}
    
    public void updateFlag(LockCustomer item) {
    	if_not_exist_then_create();
		ContentValues cv = new ContentValues();
		cv.put("flag", item.getFlag());
		cv.put("flagmark", item.getFlagmark());
		// Stored as 1 or 0, matching how list decodes iscomplete.
		cv.put("iscomplete", item.isIscomplete() ? 1 : 0);
		db.update(TABLE_NAME, cv, "id = ? AND aid = ?", new String[] {String.valueOf(item.getId()), String.valueOf(item.getAid())});
	}
    
    public void update(List<LockCustomer> items) {
    	// Empties the whole table first, so afterwards it holds exactly the given items for all
    	// aids; an empty list leaves it empty.
    	clean_table();
    	if_not_exist_then_create();
		for (int i=0; i<items.size(); i++) {
			LockCustomer item = items.get(i);
			// The column list, the 32 placeholders and the bindArgs array are positional: the Nth
			// array entry fills the Nth named column, so all three must change together; isUsreply
			// feeds the isreply column.
			String sql = "insert into " + TABLE_NAME + " (id,aid,openid,nickname,sex,city,country,province,language,headimgurl,subscribetime,lastmsg,islock,locktime,isreply,replytime,isdel,fristaddtime,lastaddtime,msgtimes,weimobid,markname,mark,channel,address,addtime,vip,newmsgsize,flag,flagmark,iscomplete , timestamp)" +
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
	}
	
	public List<LockCustomer> list(int aid) {
		if_not_exist_then_create();
    	List<LockCustomer> items = new LinkedList<LockCustomer>();
    	// The int aid is joined into the SQL text, so only rows with exactly that aid return, in
    	// no specified order since there is no ORDER BY.
    	String sql = "SELECT * from " + TABLE_NAME + " where aid = " + aid;
    	Cursor c = db.rawQuery(sql, null);
		// Columns are looked up by name, so their order in the table does not matter.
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
			// Any stored value other than 1, including 0, yields false.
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
			items.add(item);
		}
		if (c != null) {
			c.close();
		}
		return items;
	}
	
	public void close() {
		if (db != null) {
			db.close();
		}
	}
}
