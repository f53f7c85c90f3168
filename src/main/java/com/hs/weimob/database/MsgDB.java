/*
 * Stores chat messages in a private SQLite file, with one table for each combination of account
 * id, customer-service id and fan openid, and reads them back as Chats objects. Each method that
 * touches a conversation first derives its table name with get_table_name. The query, insert,
 * delete and most update methods then call create_table_if_not_exist, so a conversation never seen
 * before reads as empty instead of failing. add stamps each new row with a timeflag of 200 or 0,
 * depending on how far its event time lies from the last flagged row. getLastTimeFlag,
 * getUnReadCount and getLastMsg read those flags back as conversation summaries. One
 * SQLiteDatabase handle, opened in the constructor, serves every method except clearAll.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgDB {

	/**
	 * The same file name is passed to openOrCreateDatabase and to deleteDatabase in clearAll, so
	 * both refer to one file.
	 */
	private static final String MSG_DB_NAME = "messages.db";
	/**
	 * Opened once per instance and shared by every query and update below.
	 */
	private SQLiteDatabase db;
 
	public MsgDB(Context ctx) {
		// MODE_PRIVATE keeps the file in the app's own data directory, and the null factory gives
		// default cursors.
		db = ctx.openOrCreateDatabase(MSG_DB_NAME, Context.MODE_PRIVATE, null);
	} 
 
	/**
	 * 获取最后一条带时间标记的消息的时间戳，没有则返回0
	 */
	public long getLastTimeFlag(int aid, int cid, String openid) {
		String table_name = get_table_name(aid, cid, openid);
		long lastTimestamp = 0;
		create_table_if_not_exist(table_name);
		// Timeflag 200 marks a row that starts a new time group (see add). Ordering by _id
		// descending with limit 0,1 picks the most recently inserted such row, whose event column
		// holds its time as text.
		Cursor cur = db.rawQuery("SELECT * FROM  " + table_name + " where timeflag == 200 order by _id desc limit 0,1;", null);
		if (cur != null && cur.getCount() == 1) {
			cur.moveToNext();
			// The string is read before the cursor is closed and parsed afterwards; a non-numeric
			// or null event throws NumberFormatException out of this method.
			String timestmapStr = cur.getString(cur.getColumnIndex("event"));
			if (cur != null) {
				cur.close();
			}
			lastTimestamp = Long.parseLong(timestmapStr);
		} else {
			if (cur != null) {
				cur.close();
			}
			// 0 doubles as "no flagged row yet", which add treats as the first message of the
			// conversation.
			lastTimestamp = 0;
		}
		return lastTimestamp;
	}

	
	/**
	 * 未读消息个数
	 */
	public int getUnReadCount(int aid, int cid, String openid) {
		int icount = 0;
		
		String table_name = get_table_name(aid, cid, openid);
		create_table_if_not_exist(table_name);
		
		// Counts rows whose readflag is not 200, the value update_read_flag writes. A NULL
		// readflag makes the SQL comparison NULL, so such rows are not counted.
		Cursor cur = db.rawQuery("SELECT * FROM  " + table_name + " where readflag != 200;",null);
		if(cur != null){
			// The count comes from the cursor's row count rather than COUNT(*), so every matching
			// row is queried.
			icount = cur.getCount();
			if (cur != null) {
				cur.close();
			}
		}
		return icount;
	}

	/**
	 * 获取最后一条非自动回复的聊天记录内容 如果是表情则显示"[表情]" 如果是图片则显示"[图片]" 如果是语音则显示"[语音]" 如果是图文则显示"[图文]"
	 */
	public String getLastMsg(int aid, int cid, String openid) {
		// Also returned when the table is empty or every row has isauto 200.
		String result = "";
		
		String table_name = get_table_name(aid, cid, openid);
		create_table_if_not_exist(table_name);
		
		// Newest row by _id whose isauto is not 200; rows with NULL isauto are skipped too,
		// because the comparison yields NULL.
		Cursor cur = db.rawQuery("SELECT * FROM " + table_name + " where isauto != 200 order by _id desc limit 0,1;", null);
		if (cur != null && cur.getCount() == 1) {
			cur.moveToNext();
			String msgtype = cur.getString(cur.getColumnIndex("msgtype"));
			// Only text returns the stored content, and the other four known types map to a
			// bracketed label. Any other type leaves the empty string. The checks are separate
			// ifs, but the types are distinct strings, so at most one matches.
			if(msgtype.equals("text")){
				result = cur.getString(cur.getColumnIndex("content"));
			}
			if(msgtype.equals("faceimg")){
				result = "[表情]";
			}
			if(msgtype.equals("image")){
				result = "[图片]";
			}
			if(msgtype.equals("voice")){
				result = "[语音]";
			}
			if(msgtype.equals("news")){
				result = "[图文]";
			}
		} 
		
		if (cur != null) {
			cur.close();
		}

		return result;
	}

	/**
	 * 更新消息已读状态
	 * 
	 * @param msg
	 */
	public void update_read_flag(Chats msg) {
		String table_name = get_table_name(msg);
		create_table_if_not_exist(table_name); 
		ContentValues cv = new ContentValues();
		// 200 is the read value that getUnReadCount checks against.
		cv.put("readflag", 200);
		// Matches on the id column copied from the message, not on the _id primary key, so every
		// row in this conversation that shares that id is marked.
		db.update(table_name, cv, "id = ?",
				new String[] { String.valueOf(msg.getId()) });
	}
	
	// -------------------功能方法-------------------------------
	public String get_table_name(int aid,int cid,String openid){
		// Example: aid 5, cid 7, openid "ab-c.d". The argument is evaluated after the third
		// underscore is appended, so each "-" becomes "_5_7_", giving "ab_5_7_c.d". The dot is
		// then stripped, and the name is "_5_7_ab_5_7_cd". A null openid throws
		// NullPointerException.
		StringBuilder sb = new StringBuilder();
		sb.append("_").append(aid);
		sb.append("_").append(cid);
		// 只保留可用于表名的字符
		sb.append("_").append(openid.replaceAll("-", sb.toString()).replaceAll("[^0-9A-Za-z_]", ""));
		String table_name = sb.toString();
		return  table_name;
	}
	
	/**
	 * Builds the name the same way as the int overload, taking the keys from the message's aid,
	 * customer-service id and openid. Rows added through a Chats therefore land in the table the
	 * (aid, cid, openid) methods read.
	 */
	public String get_table_name(Chats msg){
		int aid = msg.getAid();
		int cid = msg.getCustomerServiceId();
		String openid = msg.getOpenid();
		
		StringBuilder sb = new StringBuilder();
		sb.append("_").append(aid);
		sb.append("_").append(cid);
		// 只保留可用于表名的字符
		sb.append("_").append(openid.replaceAll("-", sb.toString()).replaceAll("[^0-9A-Za-z_]", ""));
		String table_name = sb.toString();
		return  table_name;
	}
	
	/**
	 * 如果不存在表则创建表
	 * @param table_name
	 */
	public void create_table_if_not_exist(String table_name){
		// The table name is concatenated into the SQL because identifiers can't be bound as
		// parameters. IF NOT EXISTS makes repeated calls harmless, which is why most methods call
		// this first. The column order here is the positional order that add's INSERT relies on.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table_name + "(" + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"isauto integer, " + 
				"io_type integer, " + 
				"status integer, " + 
				"id integer, " + 
				"msgtype TEXT, " + 
				"content TEXT, " + 
				"news_title TEXT, " + 
				"news_description TEXT, " + 
				"news_image TEXT, " + 
				"format TEXT, " + 
				"stream TEXT, " + 
				"imageuri TEXT, " + 
				"customerServiceId integer, " + 
				"customerServiceName TEXT, " + 
				"customerServiceHeadUrl TEXT, " + 
				"aid integer, " + 
				"fansheadurl TEXT, " + 
				"openid TEXT, " + 
				"picUrl TEXT, " + 
				"bigPicUrl TEXT, " + 
				"loca_x TEXT, " + 
				"loca_y TEXT, " + 
				"scale TEXT, " + 
				"label TEXT, " +  
				"replyuserid integer, " + 
				"replyyuername TEXT, " + 
				"event TEXT, " + 
				"eventKey TEXT, " + 
				"readflag integer, " + 
				"timeflag integer, " + 
				"addtime TEXT)");
	}
	

	/**
	 * 添加一条消息
	 * @param msg
	 */
	public void add(Chats msg) {
		
		String table_name = get_table_name(msg);
		create_table_if_not_exist(table_name);
		
		// VALUES is positional: null lets AUTOINCREMENT assign _id, followed by one placeholder
		// for each remaining column in create_table_if_not_exist order. The argument array below
		// must keep that same order.
		String insert_sql = "INSERT INTO " + table_name + " VALUES(" + 
				"null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?)";
		
		int aid = msg.getAid();
		int cid = msg.getCustomerServiceId();
		String openid = msg.getOpenid();
		
		// Runs after create_table_if_not_exist, so for a new conversation it finds no flagged row
		// and returns 0.
		long lastTimestamp = getLastTimeFlag(aid, cid, openid);
		// 判断两个消息时间是否超过一分钟
		if (lastTimestamp == 0) {
			// The flag is written into the caller's Chats object, which the insert below then
			// reads.
			msg.setTimeflag(200);
		} else {
			// event is parsed as milliseconds. Example: with the last flagged event at 1,000,000,
			// a message at 1,059,000 is 59,000 ms later and gets 0, while one at 1,061,000 gets
			// 200. The gap is measured from the last flagged row, not the previous message, so
			// messages 30 s apart get 200 only on every third one.
			long mytimestamp = Long.parseLong(msg.getEvent());
			if (mytimestamp - lastTimestamp > 60 * 1000) {
				msg.setTimeflag(200);
			} else {
				msg.setTimeflag(0);
			}
		}

		// getTimeflag returns the value chosen just above, so the flag must be set before this
		// call.
		db.execSQL(insert_sql, new Object[] { msg.getIsauto(),
				msg.getIo_type(),
				msg.getStatus(), 
				msg.getId(), 
				msg.getMsgtype(),
				msg.getContent(), 
				msg.getNews_title(), 
				msg.getNews_description(), 
				msg.getNews_image(), 
				msg.getFormat(), 
				msg.getStream(),
				msg.getImageUri(),
				msg.getCustomerServiceId(), 
				msg.getCustomerServiceName(),
				msg.getCustomerServiceHeadUrl(), 
				msg.getAid(), 
				msg.getFansheadurl(), 
				msg.getOpenid(), 
				msg.getPicUrl(), 
				msg.getBigPicUrl(), 
				msg.getLoca_x(), 
				msg.getLoca_y(), 
				msg.getScale(), 
				msg.getLabel(), 
				msg.getReplyuserid(),
				msg.getReplyyuername(), 
				msg.getEvent(), 
				msg.getEventKey(), 
				msg.getReadflag(), 
				msg.getTimeflag(), 
				msg.getAddtime() });
	}

	/**
	 * 按客服和粉丝列表查询个数
	 */
	public int getCount(int aid, int cid, String openid) {
		String table_name = get_table_name(aid, cid, openid);
		
		int icount = 0;
		
		create_table_if_not_exist(table_name);
		
		// Counts every row in the conversation, regardless of its read, auto or time flags.
		Cursor cur = db.rawQuery("SELECT * FROM " + table_name + ";",null);
		if (cur != null && cur.getCount() > 0) {
			icount = cur.getCount();
		}
		
		if (cur != null) {
			cur.close();
		}
		
		return icount;
	}
	
	/**
	 * 按客服和粉丝列表分页
	 * @param page 页码
	 */
	public List<Chats> page( int page, int aid, int cid, String openid, String fansheadurl) {
		// Example: page 0 reads rows 0 to 9, and page 2 skips 20 rows and reads the next 10. There
		// is no ORDER BY, so rows come in whatever order SQLite scans the table.
		int start = page * 10;
		String table_name = get_table_name(aid, cid, openid);
		// 每页10条
		int end = 10;
		create_table_if_not_exist(table_name);
		
		List<Chats> list = new ArrayList<Chats>();
		Cursor cur = db.rawQuery("SELECT * FROM " + table_name + " limit "  + start +  " , " +  end + ";", null);
		// Columns are looked up by name, so this mapping doesn't depend on column order. The same
		// mapping appears in listSending, list and list_limit, and a new column has to be added to
		// all four.
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				Chats msg = new Chats();
				msg.setIsauto(cur.getInt(cur.getColumnIndex("isauto")));
				msg.setIo_type(cur.getInt(cur.getColumnIndex("io_type")) );
				msg.setStatus(cur.getInt(cur.getColumnIndex("status")));
				msg.setId(cur.getInt(cur.getColumnIndex("id")));
				msg.setMsgtype(cur.getString(cur.getColumnIndex("msgtype")));
				msg.setContent(cur.getString(cur.getColumnIndex("content")));
				msg.setNews_title(cur.getString(cur.getColumnIndex("news_title")));
				msg.setNews_description(cur.getString(cur.getColumnIndex("news_description")));
				msg.setNews_image(cur.getString(cur.getColumnIndex("news_image")));
				msg.setFormat(cur.getString(cur.getColumnIndex("format")));
				msg.setStream(cur.getString(cur.getColumnIndex("stream")));
				msg.setImageUri(cur.getString(cur.getColumnIndex("imageuri")));
				msg.setCustomerServiceId(cur.getInt(cur.getColumnIndex("customerServiceId")));
				msg.setCustomerServiceName(cur.getString(cur.getColumnIndex("customerServiceName")) );
				msg.setCustomerServiceHeadUrl(cur.getString(cur.getColumnIndex("customerServiceHeadUrl")));
				msg.setAid(cur.getInt(cur.getColumnIndex("aid")));
				// The stored fansheadurl column is ignored here, and the caller's value is used
				// for every row.
				msg.setFansheadurl(fansheadurl);
				msg.setOpenid(cur.getString(cur.getColumnIndex("openid")) );
				msg.setPicUrl(cur.getString(cur.getColumnIndex("picUrl")));
				
				msg.setBigPicUrl(cur.getString(cur.getColumnIndex("bigPicUrl")));
				msg.setLoca_x(cur.getString(cur.getColumnIndex("loca_x")));
				msg.setLoca_y(cur.getString(cur.getColumnIndex("loca_y")));
				msg.setScale(cur.getString(cur.getColumnIndex("scale")));
				msg.setLabel(cur.getString(cur.getColumnIndex("label")));
				
				msg.setReplyuserid(cur.getInt(cur.getColumnIndex("replyuserid")));
				msg.setReplyyuername(cur.getString(cur.getColumnIndex("replyyuername")));
				msg.setEvent(cur.getString(cur.getColumnIndex("event")));
				msg.setEventKey(cur.getString(cur.getColumnIndex("eventKey")));
				msg.setReadflag(cur.getInt(cur.getColumnIndex("readflag")));
				
				msg.setTimeflag(cur.getInt(cur.getColumnIndex("timeflag")));
				msg.setAddtime(cur.getString(cur.getColumnIndex("addtime")) );
				list.add(msg);
			}
		}
		
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	
	/**
	 * 显示正在发送中的缓存消息
	 */
	public List<Chats> listSending(int aid, int cid, String openid) {
		
		String table_name = get_table_name(aid, cid, openid);
		create_table_if_not_exist(table_name);
		
		List<Chats> list = new ArrayList<Chats>();
		// Selects rows whose status is 1, which the Javadoc describes as still sending;
		// updateStatus, updateImage and updateSound change that column.
		Cursor cur = db.rawQuery("SELECT * FROM " + table_name + " where status = 1 ;",null);
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				Chats msg = new Chats();
				msg.setIsauto(cur.getInt(cur.getColumnIndex("isauto")));
				msg.setIo_type(cur.getInt(cur.getColumnIndex("io_type")) );
				msg.setStatus(cur.getInt(cur.getColumnIndex("status")));
				msg.setId(cur.getInt(cur.getColumnIndex("id")));
				msg.setMsgtype(cur.getString(cur.getColumnIndex("msgtype")));
				msg.setContent(cur.getString(cur.getColumnIndex("content")));
				msg.setNews_title(cur.getString(cur.getColumnIndex("news_title")));
				msg.setNews_description(cur.getString(cur.getColumnIndex("news_description")));
				msg.setNews_image(cur.getString(cur.getColumnIndex("news_image")));
				msg.setFormat(cur.getString(cur.getColumnIndex("format")));
				msg.setStream(cur.getString(cur.getColumnIndex("stream")));
				msg.setImageUri(cur.getString(cur.getColumnIndex("imageuri")));
				msg.setCustomerServiceId(cur.getInt(cur.getColumnIndex("customerServiceId")));
				msg.setCustomerServiceName(cur.getString(cur.getColumnIndex("customerServiceName")) );
				msg.setCustomerServiceHeadUrl(cur.getString(cur.getColumnIndex("customerServiceHeadUrl")));
				msg.setAid(cur.getInt(cur.getColumnIndex("aid")));
				// Set to an empty string rather than read from the row or passed in.
				msg.setFansheadurl("");
				msg.setOpenid(cur.getString(cur.getColumnIndex("openid")) );
				msg.setPicUrl(cur.getString(cur.getColumnIndex("picUrl")));
				
				msg.setBigPicUrl(cur.getString(cur.getColumnIndex("bigPicUrl")));
				msg.setLoca_x(cur.getString(cur.getColumnIndex("loca_x")));
				msg.setLoca_y(cur.getString(cur.getColumnIndex("loca_y")));
				msg.setScale(cur.getString(cur.getColumnIndex("scale")));
				msg.setLabel(cur.getString(cur.getColumnIndex("label")));
				
				msg.setReplyuserid(cur.getInt(cur.getColumnIndex("replyuserid")));
				msg.setReplyyuername(cur.getString(cur.getColumnIndex("replyyuername")));
				msg.setEvent(cur.getString(cur.getColumnIndex("event")));
				msg.setEventKey(cur.getString(cur.getColumnIndex("eventKey")));
				msg.setReadflag(cur.getInt(cur.getColumnIndex("readflag")));
				
				msg.setTimeflag(cur.getInt(cur.getColumnIndex("timeflag")));
				msg.setAddtime(cur.getString(cur.getColumnIndex("addtime")) );
				list.add(msg);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 按客服和粉丝列表查询
	 */
	public List<Chats> list(int aid, int cid, String openid, String fansheadurl) {
		
		String table_name = get_table_name(aid, cid, openid);
		create_table_if_not_exist(table_name);
		
		List<Chats> list = new ArrayList<Chats>();
		// Loads the whole conversation through one cursor with no ORDER BY, while page and
		// list_limit return fewer rows.
		Cursor cur = db.rawQuery("SELECT * FROM " + table_name + ";",null);
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				
				Chats msg = new Chats();
				msg.setIsauto(cur.getInt(cur.getColumnIndex("isauto")));
				msg.setIo_type(cur.getInt(cur.getColumnIndex("io_type")) );
				msg.setStatus(cur.getInt(cur.getColumnIndex("status")));
				msg.setId(cur.getInt(cur.getColumnIndex("id")));
				msg.setMsgtype(cur.getString(cur.getColumnIndex("msgtype")));
				msg.setContent(cur.getString(cur.getColumnIndex("content")));
				msg.setNews_title(cur.getString(cur.getColumnIndex("news_title")));
				msg.setNews_description(cur.getString(cur.getColumnIndex("news_description")));
				msg.setNews_image(cur.getString(cur.getColumnIndex("news_image")));
				msg.setFormat(cur.getString(cur.getColumnIndex("format")));
				msg.setStream(cur.getString(cur.getColumnIndex("stream")));
				msg.setImageUri(cur.getString(cur.getColumnIndex("imageuri")));
				msg.setCustomerServiceId(cur.getInt(cur.getColumnIndex("customerServiceId")));
				msg.setCustomerServiceName(cur.getString(cur.getColumnIndex("customerServiceName")) );
				msg.setCustomerServiceHeadUrl(cur.getString(cur.getColumnIndex("customerServiceHeadUrl")));
				msg.setAid(cur.getInt(cur.getColumnIndex("aid")));
				msg.setFansheadurl(fansheadurl);
				msg.setOpenid(cur.getString(cur.getColumnIndex("openid")) );
				msg.setPicUrl(cur.getString(cur.getColumnIndex("picUrl")));
				
				msg.setBigPicUrl(cur.getString(cur.getColumnIndex("bigPicUrl")));
				msg.setLoca_x(cur.getString(cur.getColumnIndex("loca_x")));
				msg.setLoca_y(cur.getString(cur.getColumnIndex("loca_y")));
				msg.setScale(cur.getString(cur.getColumnIndex("scale")));
				msg.setLabel(cur.getString(cur.getColumnIndex("label")));
				
				msg.setReplyuserid(cur.getInt(cur.getColumnIndex("replyuserid")));
				msg.setReplyyuername(cur.getString(cur.getColumnIndex("replyyuername")));
				msg.setEvent(cur.getString(cur.getColumnIndex("event")));
				msg.setEventKey(cur.getString(cur.getColumnIndex("eventKey")));
				msg.setReadflag(cur.getInt(cur.getColumnIndex("readflag")));
				
				msg.setTimeflag(cur.getInt(cur.getColumnIndex("timeflag")));
				msg.setAddtime(cur.getString(cur.getColumnIndex("addtime")) );
				list.add(msg);
			}
		}
		
		if (cur != null) {
			cur.close();
		}
		
		return list;
	}

	/**
	 * 按客服和粉丝列表查询 (倒着数最后30条)
	 */
	public List<Chats> list_limit(int aid, int cid, String openid, String fansheadurl) {
		
		String table_name = get_table_name(aid, cid, openid);
		create_table_if_not_exist(table_name);
		
		List<Chats> list = new ArrayList<Chats>();
		
		int max_count = 0;
		// The total row count is read first so that the offset can point at the last 30 rows.
		Cursor cur_max = db.rawQuery("select * from "+table_name +";", null);
		max_count = cur_max.getCount(); 
		if (cur_max != null) {cur_max.close();}
		
		// Example: 50 rows gives offset 20 and limit 50, returning rows 20 to 49, the last 30.
		// With 10 rows the offset is -20, which SQLite treats as 0, and limit 10 returns every
		// row.
		int start_from = max_count - 30;
		int end_to      = max_count;
		
		// Debug output of the count and the computed LIMIT bounds.
		LogUtil.d("max_count :" + max_count);
		LogUtil.d("start :" + start_from);
		LogUtil.d("end_to :" + end_to);
		
		Cursor cur = db.rawQuery("SELECT * FROM " + table_name + " limit "  + start_from +  " , " +  end_to + " ;",null);
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				
				Chats msg = new Chats();
				msg.setIsauto(cur.getInt(cur.getColumnIndex("isauto")));
				msg.setIo_type(cur.getInt(cur.getColumnIndex("io_type")) );
				msg.setStatus(cur.getInt(cur.getColumnIndex("status")));
				msg.setId(cur.getInt(cur.getColumnIndex("id")));
				msg.setMsgtype(cur.getString(cur.getColumnIndex("msgtype")));
				msg.setContent(cur.getString(cur.getColumnIndex("content")));
				msg.setNews_title(cur.getString(cur.getColumnIndex("news_title")));
				msg.setNews_description(cur.getString(cur.getColumnIndex("news_description")));
				msg.setNews_image(cur.getString(cur.getColumnIndex("news_image")));
				msg.setFormat(cur.getString(cur.getColumnIndex("format")));
				msg.setStream(cur.getString(cur.getColumnIndex("stream")));
				msg.setImageUri(cur.getString(cur.getColumnIndex("imageuri")));
				msg.setCustomerServiceId(cur.getInt(cur.getColumnIndex("customerServiceId")));
				msg.setCustomerServiceName(cur.getString(cur.getColumnIndex("customerServiceName")) );
				msg.setCustomerServiceHeadUrl(cur.getString(cur.getColumnIndex("customerServiceHeadUrl")));
				msg.setAid(cur.getInt(cur.getColumnIndex("aid")));
				msg.setFansheadurl(fansheadurl);
				msg.setOpenid(cur.getString(cur.getColumnIndex("openid")) );
				msg.setPicUrl(cur.getString(cur.getColumnIndex("picUrl")));
				
				msg.setBigPicUrl(cur.getString(cur.getColumnIndex("bigPicUrl")));
				msg.setLoca_x(cur.getString(cur.getColumnIndex("loca_x")));
				msg.setLoca_y(cur.getString(cur.getColumnIndex("loca_y")));
				msg.setScale(cur.getString(cur.getColumnIndex("scale")));
				msg.setLabel(cur.getString(cur.getColumnIndex("label")));
				
				msg.setReplyuserid(cur.getInt(cur.getColumnIndex("replyuserid")));
				msg.setReplyyuername(cur.getString(cur.getColumnIndex("replyyuername")));
				msg.setEvent(cur.getString(cur.getColumnIndex("event")));
				msg.setEventKey(cur.getString(cur.getColumnIndex("eventKey")));
				msg.setReadflag(cur.getInt(cur.getColumnIndex("readflag")));
				
				msg.setTimeflag(cur.getInt(cur.getColumnIndex("timeflag")));
				msg.setAddtime(cur.getString(cur.getColumnIndex("addtime")) );
				list.add(msg);
			}
		}
		
		if (cur != null) {
			cur.close();
		}
		
		return list;
	}

	/**
	 * 更新
	 * @param msg
	 */
	public void update(Chats msg) {
		// Overwrites every column except _id with the message's current values.
		String table_name = get_table_name(msg);
		create_table_if_not_exist(table_name);
		
		ContentValues cv = new ContentValues();
		cv.put("isauto", msg.getIsauto());
		cv.put("io_type", msg.getIo_type());
		cv.put("status", msg.getStatus());
		cv.put("id", msg.getId());
		cv.put("msgtype", msg.getMsgtype());
		cv.put("content", msg.getContent());
		cv.put("news_title", msg.getNews_title());
		cv.put("news_description", msg.getNews_description());
		cv.put("news_image", msg.getNews_image());
		cv.put("format", msg.getFormat());
		cv.put("stream", msg.getStream());
		cv.put("imageuri", msg.getImageUri());
		cv.put("customerServiceId", msg.getCustomerServiceId());
		cv.put("customerServiceName", msg.getCustomerServiceName());
		cv.put("customerServiceHeadUrl", msg.getCustomerServiceHeadUrl());
		cv.put("aid", msg.getAid());
		cv.put("fansheadurl", msg.getFansheadurl());
		cv.put("openid", msg.getOpenid());
		cv.put("picUrl", msg.getPicUrl());
		cv.put("bigPicUrl", msg.getBigPicUrl());
		cv.put("loca_x", msg.getLoca_x());
		cv.put("loca_y", msg.getLoca_y());
		cv.put("scale", msg.getScale());
		cv.put("label", msg.getLabel());
		cv.put("replyuserid", msg.getReplyuserid());
		cv.put("replyyuername", msg.getReplyyuername());
		
		cv.put("event", msg.getEvent());
		cv.put("eventKey", msg.getEventKey());
		cv.put("readflag", msg.getReadflag());
		cv.put("timeflag", msg.getTimeflag());
		cv.put("addtime", msg.getAddtime());
		
		// Matches the id column, not _id. The stored aid and openid must also equal the message's
		// values, so a row whose stored values differ is left unchanged.
		String whereClause = " id = ? AND aid = ? AND openid = ? ";
		db.update(table_name, cv, whereClause, new String[] {
				 String.valueOf(msg.getId()),
				 String.valueOf(msg.getAid()),
				 msg.getOpenid()
				});
	}

	/**
	 * 根据粉丝的openid删除此条聊天对话-客服和某个粉丝的聊天记录 
	 */
	public void delete_by_openid(int aid, int cid, String openid){
		String table_name = get_table_name(aid, cid, openid);
		create_table_if_not_exist(table_name);
		// Removes every row but keeps the table, so later reads see an empty conversation.
		// Creating the table first stops the DELETE from failing on a missing table.
		db.execSQL("delete from " + table_name);
	}

	/**
	 * 删除所有聊天记录
	 * 
	 * @param ctx 上下文
	 */
	public void clearAll(Context ctx) {
		// Deletes the whole messages.db file, and every conversation's table goes with it.
		ctx.deleteDatabase(MSG_DB_NAME);
	}


	/**
	 * 更新某条消息的状态
	 * @param msg
	 * @param appid
	 * @param status
	 */
	public void updateStatus(Chats msg, int appid, int status) {
		// The message only supplies the keys that locate the table; appid, not msg.getId(),
		// selects the row.
		updateStatus(msg.getAid(), msg.getCustomerServiceId(), msg.getOpenid(), appid, status);
	}

	/**
	 * 更新某条消息的状态
	 * @param aid
	 * @param cid
	 * @param openid
	 * @param appid
	 * @param status
	 */
	public void updateStatus(int aid, int cid, String openid, int appid, int status) {
		// Unlike the methods above, this doesn't call create_table_if_not_exist, so the
		// conversation's table has to exist already. The update matches the id column against
		// appid.
		String table_name = get_table_name(aid, cid, openid);
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		db.update(table_name, cv, "id = ?",new String[] {String.valueOf(appid) });
	}

	/**
	 * 更新图片消息
	 * @param msg
	 * @param appid
	 * @param status
	 * @param PicUrl
	 * @param BigPicUrl
	 */
	public void updateImage(Chats msg, int appid, int status, String PicUrl, String BigPicUrl) {
		// Delegates with the message's aid, customer-service id and openid as table keys.
		updateImage(msg.getAid(), msg.getCustomerServiceId(), msg.getOpenid(), appid, status, PicUrl, BigPicUrl);
	}

	/**
	 * 更新图片消息
	 * @param aid
	 * @param cid
	 * @param openid
	 * @param appid
	 * @param status
	 * @param PicUrl
	 * @param BigPicUrl
	 */
	public void updateImage(int aid, int cid, String openid, int appid, int status, String PicUrl, String BigPicUrl) {
		
		// Sets status and both image URL columns in one update on rows whose id equals appid,
		// again without creating the table first.
		String table_name = get_table_name(aid, cid, openid);
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		cv.put("picUrl", PicUrl);
		cv.put("bigPicUrl", BigPicUrl);
		db.update(table_name, cv, "id = ?",new String[] {String.valueOf(appid)});
	}

	/**
	 * 更新语音消息
	 * @param msg
	 * @param appid
	 * @param status
	 * @param PicUrl
	 * @param BigPicUrl
	 */
	public void updateSound(Chats msg, int appid, int status, String PicUrl, String BigPicUrl) {
		// Delegates with the message's aid, customer-service id and openid as table keys.
		updateSound(msg.getAid(), msg.getCustomerServiceId(), msg.getOpenid(), appid, status, PicUrl, BigPicUrl);
	}

	/**
	 * 更新语音消息
	 * @param aid
	 * @param cid
	 * @param openid
	 * @param appid
	 * @param status
	 * @param PicUrl
	 * @param BigPicUrl
	 */
	public void updateSound(int aid, int cid, String openid, int appid, int status, String PicUrl, String BigPicUrl) {
		
		// Writes the same picUrl and bigPicUrl columns as updateImage, so a voice message's URLs
		// are stored in those columns.
		String table_name = get_table_name(aid, cid, openid);
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		cv.put("picUrl", PicUrl);
		cv.put("bigPicUrl", BigPicUrl);
		
		db.update(table_name, cv, "id = ?",new String[] {String.valueOf(appid)});
	}


}
