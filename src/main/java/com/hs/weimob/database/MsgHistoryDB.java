/*
 * Stores chat messages in a private SQLite database, with one table for each combination of aid,
 * customer-service id and openid. Each table name is built by get_table_name and quoted by
 * quoteIdentifier. Most public methods first derive that name and call create_table_if_not_exist,
 * so reads on a new conversation return empty results rather than failing; the updateStatus,
 * updateImage and updateSound variants skip that step and rely on the table already existing. add
 * stamps each Chats with a timeflag and a parsed timestamp before a positional insert, and readers
 * such as page, list, list_limit and listSending rebuild Chats objects column by column. The value
 * 200 marks a flag as set in readflag, timeflag and isauto, and getUnReadCount, getLastTimeFlag
 * and getLastMsg filter on it.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MsgHistoryDB extends HistoryBaseHelper {

    /**
     * The one database handle that every method here queries or writes through; it is assigned in
     * the constructor and holds all the per-conversation tables.
     */
    private SQLiteDatabase db = null;

    /**
     * Opens or creates history_database.db in the app's private storage, so each instance works on
     * the same file and sees the tables that earlier instances created.
     */
    public MsgHistoryDB(Context context) {
        db = context.openOrCreateDatabase("history_database.db", Context.MODE_PRIVATE, null);
    }

    /**
     * 获取最后一次记录时间
     */
    public long getLastTimeFlag(int aid, int customerServiceId, String openid) {
        String table_name = get_table_name(aid, customerServiceId, openid);
        create_table_if_not_exist(table_name);
        // Takes the newest row by _id whose timeflag is 200, meaning the latest message that add
        // marked as starting a new time group; LIMIT 0,1 keeps at most one row.
        Cursor cursor = db.rawQuery("SELECT * FROM  " + quoteIdentifier(table_name) + " where timeflag == 200 order by _id desc limit 0,1;", null);
        long timestamp = 0L;
        // With no marked row the count is 0, the block is skipped and the method returns 0L, which
        // add reads as "no earlier message". The loop reads only the first row and then breaks.
        if (cursor != null && cursor.getCount() == 1) {
            while (cursor.moveToNext()) {
                String addtime = cursor.getString(cursor.getColumnIndex("addtime"));
                timestamp = Util.timestr2timestamp(addtime);
                break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // The result is whatever Util.timestr2timestamp gives for the stored addtime text, so it
        // uses the same time scale as the timestamp that add stores.
        return timestamp;
    }

    /**
     * 获取未读信息记录
     */
    public int getUnReadCount(int aid, int customerServiceId, String openid) {
        String table_name = get_table_name(aid, customerServiceId, openid);
        create_table_if_not_exist(table_name);
        // Counts every row whose readflag is not 200. A row whose readflag is NULL gives NULL for
        // this comparison in SQL, so it is not counted as unread.
        Cursor cursor = db.rawQuery("SELECT * FROM  " + quoteIdentifier(table_name) + " where readflag != 200;", null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 获取最后一次消息记录
     */
    public String getLastMsg(int aid, int customerServiceId, String openid) {
        String table_name = get_table_name(aid, customerServiceId, openid);
        create_table_if_not_exist(table_name);
        // Picks the newest row by _id that is not marked isauto = 200. As with any SQL comparison,
        // rows with a NULL isauto are also left out.
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(table_name) + " where isauto != 200 order by _id desc limit 0,1;", null);
        String bz = "";
        if (cursor != null && cursor.getCount() == 1) {
            while (cursor.moveToNext()) {
                String msgtype = cursor.getString(cursor.getColumnIndex("msgtype"));
                // Only text messages return their stored content. The four other recognised types
                // map to fixed bracketed labels, and any other msgtype leaves bz as the empty
                // string, which is also the result when the table has no matching row.
                if (msgtype.equals("text")) {
                    bz = cursor.getString(cursor.getColumnIndex("content"));
                }

                if (msgtype.equals("faceimg")) {
                    bz = "[表情]";
                }

                if (msgtype.equals("image")) {
                    bz = "[图片]";
                }

                if (msgtype.equals("voice")) {
                    bz = "[语音]";
                }

                if (msgtype.equals("news")) {
                    bz = "[图文]";
                }
                break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return bz;
    }

    /**
     * 更新状态为已读
     */
    public void update_read_flag(Chats chats) {
        // The table is derived from the Chats' own aid, customer-service id and openid, so the
        // object must carry all three to reach the right conversation.
        String table_name = get_table_name(chats);
        create_table_if_not_exist(table_name);
        ContentValues cv = new ContentValues();
        cv.put("readflag", 200);
        // Matches on the message's own id column, not the autoincrement _id key, so every row in
        // this table sharing that id is marked read.
        db.update(quoteIdentifier(table_name), cv, "id = ?", new String[]{String.valueOf(chats.getId())});
    }

    /**
     * 获取Table_name格式
     */
    public String get_table_name(int aid, int customerServiceId, String openid) {
        // Builds "_aid_customerServiceId_" and then appends openid with each hyphen replaced by
        // that same prefix. Example: aid 3, customerServiceId 7, openid "ab-cd" gives prefix
        // "_3_7_", openid "ab_3_7_cd", result "_3_7_ab_3_7_cd".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_");
        stringBuilder.append(aid).append("_");
        stringBuilder.append(customerServiceId).append("_");
        // replaceAll treats "-" as a regular expression, which here matches only a literal hyphen.
        // The replacement holds only underscores and digits, so it has none of the "$" or "\"
        // characters that replaceAll would interpret.
        openid = openid.replaceAll("-", stringBuilder.toString());
        stringBuilder.append(openid);
        return stringBuilder.toString();
    }

    /**
     * 获取Table_name格式
     */
    public String get_table_name(Chats chats) {
        // Produces exactly the same name as the (aid, customerServiceId, openid) overload for the
        // same three values, so messages written through a Chats and those read by id land in the
        // same table.
        int aid = chats.getAid();
        int customerServiceId = chats.getCustomerServiceId();
        String openid = chats.getOpenid();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_");
        stringBuilder.append(aid).append("_");
        stringBuilder.append(customerServiceId).append("_");
        openid = openid.replaceAll("-", stringBuilder.toString());
        stringBuilder.append(openid);
        return stringBuilder.toString();
    }

    /**
     * Wraps the name in double quotes and doubles any embedded double quote, following SQL
     * identifier quoting. Example: a"b becomes "a""b". The name is then read as one identifier
     * even though it begins with an underscore and may hold other characters.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Idempotent thanks to IF NOT EXISTS, which is why callers can run it before every query. The
     * column order defined here is the order the positional INSERT in add depends on.
     */
    public void create_table_if_not_exist(String table_name) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(table_name) + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "isauto integer, io_type integer, status integer, id integer, msgtype TEXT, " +
                "content TEXT, news_title TEXT, news_description TEXT, news_image TEXT, format TEXT, " +
                "stream TEXT, imageuri TEXT, customerServiceId integer, customerServiceName TEXT, customerServiceHeadUrl TEXT, aid integer, fansheadurl TEXT, openid TEXT, " +
                "picUrl TEXT, bigPicUrl TEXT, " +
                "loca_x TEXT, loca_y TEXT, scale TEXT, label TEXT, " +
                "replyuserid integer, replyyuername TEXT, " +
                "event TEXT, eventKey TEXT, " +
                "readflag integer, timeflag integer, timestamp long, addtime TEXT)");
    }

    /**
     * Returns the message id column of every row in table order, an empty list for a new or
     * emptied conversation.
     */
    public List<Integer> listIds(int aid, int customerServiceId, String fromOpenId) {
        List<Integer> ids = new ArrayList<Integer>();
        //判断表是否存在
        String table_name = get_table_name(aid, customerServiceId, fromOpenId);
        create_table_if_not_exist(table_name);
        // No ORDER BY is given, so the ids come back in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT id FROM " + quoteIdentifier(table_name) + ";", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    ids.add(id);
                }
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * 添加一条消息记录
     */
    public void add(Chats chats) {
        // The table is created before getLastTimeFlag runs, and that method creates it again; both
        // calls are harmless because of IF NOT EXISTS.
        String table_name = get_table_name(chats);
        create_table_if_not_exist(table_name);
        int aid = chats.getAid();
        int customerServiceId = chats.getCustomerServiceId();
        String openid = chats.getOpenid();
        //获取最后一次消息时间，与当前进行判断
        long lastTimestamp = getLastTimeFlag(aid, customerServiceId, openid);
        // When the conversation has no row marked with timeflag 200 yet, this message becomes the
        // first marked one.
        if (lastTimestamp == 0) {
            //第一次时间戳点
            chats.setTimeflag(200);
        } else {
            long mytimestamp = Util.timestr2timestamp(chats.getAddtime());
            if (lastTimestamp - mytimestamp > 1 * 60 * 1000) {
                chats.setTimeflag(200);
            } else {
                chats.setTimeflag(0);
            }
        }

        // Stores the parsed addtime in the timestamp column; page orders by this value, so rows
        // whose addtime fails to parse sort by whatever value the parser returns.
        long mytimestamp = Util.timestr2timestamp(chats.getAddtime());
        chats.setTimestamp(mytimestamp);

        // A positional insert with null for _id so SQLite assigns the autoincrement key, followed
        // by 32 values in exactly the column order of create_table_if_not_exist. Adding or
        // reordering a column means changing both places, or values shift into the wrong columns.
        db.execSQL("INSERT INTO " + quoteIdentifier(table_name) + " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?)",
                new Object[]{chats.getIsauto(), chats.getIo_type(), chats.getStatus(), chats.getId(), chats.getMsgtype(), chats.getContent(), chats.getNews_title(), chats.getNews_description(),
                        chats.getNews_image(), chats.getFormat(), chats.getStream(), chats.getImageUri(), chats.getCustomerServiceId(), chats.getCustomerServiceName(), chats.getCustomerServiceHeadUrl(), chats.getAid(), chats.getFansheadurl(),
                        chats.getOpenid(), chats.getPicUrl(), chats.getBigPicUrl(), chats.getLoca_x(), chats.getLoca_y(), chats.getScale(), chats.getLabel(), chats.getReplyuserid(), chats.getReplyyuername(),
                        chats.getEvent(), chats.getEventKey(), chats.getReadflag(), chats.getTimeflag(), chats.getTimestamp(), chats.getAddtime()}
        );
    }

    /**
     * 消息总记录
     */
    public int getCount(int aid, int customerServiceId, String fromOpenId) {
        //判断表是否存在
        String table_name = get_table_name(aid, customerServiceId, fromOpenId);
        create_table_if_not_exist(table_name);
        int size = 0;
        // Loads every row only to read the cursor count; an empty table leaves size at 0.
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(table_name) + ";", null);
        if (cursor != null && cursor.getCount() > 0) {
            size = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return size;
    }

    /**
     * Returns one page of up to ten messages, newest first by the stored timestamp. Example: page
     * 2 uses offset 20, so it returns the 21st to 30th newest rows; a page past the end gives an
     * empty list.
     */
    public List<Chats> page(int page, int aid, int customerServiceId, String fromOpenId, String fansheadurl) {
        //判断表是否存在
        String table_name = get_table_name(aid, customerServiceId, fromOpenId);
        create_table_if_not_exist(table_name);
        List<Chats> list = new ArrayList<Chats>();
        // The offset is page * 10 computed in int arithmetic and pasted into the SQL text; the
        // column values themselves are not interpolated.
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(table_name) + " order by timestamp DESC limit " + (page * 10) + " , 10 ;", null);
        if (cursor != null) {
            LogUtil.d("Cursor -> size:" + cursor.getCount());
        }
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Chats chats = new Chats();
                chats.setIsauto(cursor.getInt(cursor.getColumnIndex("isauto")));
                chats.setIo_type(cursor.getInt(cursor.getColumnIndex("io_type")));
                chats.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                chats.setId(cursor.getInt(cursor.getColumnIndex("id")));
                chats.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
                chats.setContent(cursor.getString(cursor.getColumnIndex("content")));
                chats.setNews_title(cursor.getString(cursor.getColumnIndex("news_title")));
                chats.setNews_description(cursor.getString(cursor.getColumnIndex("news_description")));
                chats.setNews_image(cursor.getString(cursor.getColumnIndex("news_image")));
                chats.setFormat(cursor.getString(cursor.getColumnIndex("format")));
                chats.setStream(cursor.getString(cursor.getColumnIndex("stream")));
                chats.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
                chats.setCustomerServiceId(cursor.getInt(cursor.getColumnIndex("customerServiceId")));
                chats.setCustomerServiceName(cursor.getString(cursor.getColumnIndex("customerServiceName")));
                chats.setCustomerServiceHeadUrl(cursor.getString(cursor.getColumnIndex("customerServiceHeadUrl")));
                chats.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                // The avatar URL comes from the caller rather than the stored fansheadurl column,
                // so every message on the page shows the same value. The timestamp column is not
                // copied back into the Chats.
                chats.setFansheadurl(fansheadurl);
                chats.setOpenid(cursor.getString(cursor.getColumnIndex("openid")));
                chats.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
                chats.setBigPicUrl(cursor.getString(cursor.getColumnIndex("bigPicUrl")));
                chats.setLoca_x(cursor.getString(cursor.getColumnIndex("loca_x")));
                chats.setLoca_y(cursor.getString(cursor.getColumnIndex("loca_y")));
                chats.setScale(cursor.getString(cursor.getColumnIndex("scale")));
                chats.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                chats.setReplyuserid(cursor.getInt(cursor.getColumnIndex("replyuserid")));
                chats.setReplyyuername(cursor.getString(cursor.getColumnIndex("replyyuername")));
                chats.setEvent(cursor.getString(cursor.getColumnIndex("event")));
                chats.setEventKey(cursor.getString(cursor.getColumnIndex("eventKey")));
                chats.setReadflag(cursor.getInt(cursor.getColumnIndex("readflag")));
                chats.setTimeflag(cursor.getInt(cursor.getColumnIndex("timeflag")));
                chats.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                list.add(chats);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns every message whose status column equals 1, with all fields rebuilt as in page
     * except the fan avatar.
     */
    public List<Chats> listSending(int aid, int customerServiceId, String fromOpenId) {
        //判断表是否存在
        String table_name = get_table_name(aid, customerServiceId, fromOpenId);
        create_table_if_not_exist(table_name);
        List<Chats> list = new ArrayList<Chats>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(table_name) + " where status = 1 ;", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Chats chats = new Chats();
                chats.setIsauto(cursor.getInt(cursor.getColumnIndex("isauto")));
                chats.setIo_type(cursor.getInt(cursor.getColumnIndex("io_type")));
                chats.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                chats.setId(cursor.getInt(cursor.getColumnIndex("id")));
                chats.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
                chats.setContent(cursor.getString(cursor.getColumnIndex("content")));
                chats.setNews_title(cursor.getString(cursor.getColumnIndex("news_title")));
                chats.setNews_description(cursor.getString(cursor.getColumnIndex("news_description")));
                chats.setNews_image(cursor.getString(cursor.getColumnIndex("news_image")));
                chats.setFormat(cursor.getString(cursor.getColumnIndex("format")));
                chats.setStream(cursor.getString(cursor.getColumnIndex("stream")));
                chats.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
                chats.setCustomerServiceId(cursor.getInt(cursor.getColumnIndex("customerServiceId")));
                chats.setCustomerServiceName(cursor.getString(cursor.getColumnIndex("customerServiceName")));
                chats.setCustomerServiceHeadUrl(cursor.getString(cursor.getColumnIndex("customerServiceHeadUrl")));
                chats.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                // No avatar is passed to this method, so the fan head URL is set to the empty
                // string instead of the stored column.
                chats.setFansheadurl("");
                chats.setOpenid(cursor.getString(cursor.getColumnIndex("openid")));
                chats.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
                chats.setBigPicUrl(cursor.getString(cursor.getColumnIndex("bigPicUrl")));
                chats.setLoca_x(cursor.getString(cursor.getColumnIndex("loca_x")));
                chats.setLoca_y(cursor.getString(cursor.getColumnIndex("loca_y")));
                chats.setScale(cursor.getString(cursor.getColumnIndex("scale")));
                chats.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                chats.setReplyuserid(cursor.getInt(cursor.getColumnIndex("replyuserid")));
                chats.setReplyyuername(cursor.getString(cursor.getColumnIndex("replyyuername")));
                chats.setEvent(cursor.getString(cursor.getColumnIndex("event")));
                chats.setEventKey(cursor.getString(cursor.getColumnIndex("eventKey")));
                chats.setReadflag(cursor.getInt(cursor.getColumnIndex("readflag")));
                chats.setTimeflag(cursor.getInt(cursor.getColumnIndex("timeflag")));
                chats.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                list.add(chats);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the whole conversation with the caller-supplied avatar on each message; with no
     * ORDER BY, rows come back in SQLite's natural order.
     */
    public List<Chats> list(int aid, int customerServiceId, String fromOpenId, String fansheadurl) {
        //判断表是否存在
        String table_name = get_table_name(aid, customerServiceId, fromOpenId);
        create_table_if_not_exist(table_name);
        List<Chats> list = new ArrayList<Chats>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(table_name) + ";", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Chats chats = new Chats();
                chats.setIsauto(cursor.getInt(cursor.getColumnIndex("isauto")));
                chats.setIo_type(cursor.getInt(cursor.getColumnIndex("io_type")));
                chats.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                chats.setId(cursor.getInt(cursor.getColumnIndex("id")));
                chats.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
                chats.setContent(cursor.getString(cursor.getColumnIndex("content")));
                chats.setNews_title(cursor.getString(cursor.getColumnIndex("news_title")));
                chats.setNews_description(cursor.getString(cursor.getColumnIndex("news_description")));
                chats.setNews_image(cursor.getString(cursor.getColumnIndex("news_image")));
                chats.setFormat(cursor.getString(cursor.getColumnIndex("format")));
                chats.setStream(cursor.getString(cursor.getColumnIndex("stream")));
                chats.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
                chats.setCustomerServiceId(cursor.getInt(cursor.getColumnIndex("customerServiceId")));
                chats.setCustomerServiceName(cursor.getString(cursor.getColumnIndex("customerServiceName")));
                chats.setCustomerServiceHeadUrl(cursor.getString(cursor.getColumnIndex("customerServiceHeadUrl")));
                chats.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                chats.setFansheadurl(fansheadurl);
                chats.setOpenid(cursor.getString(cursor.getColumnIndex("openid")));
                chats.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
                chats.setBigPicUrl(cursor.getString(cursor.getColumnIndex("bigPicUrl")));
                chats.setLoca_x(cursor.getString(cursor.getColumnIndex("loca_x")));
                chats.setLoca_y(cursor.getString(cursor.getColumnIndex("loca_y")));
                chats.setScale(cursor.getString(cursor.getColumnIndex("scale")));
                chats.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                chats.setReplyuserid(cursor.getInt(cursor.getColumnIndex("replyuserid")));
                chats.setReplyyuername(cursor.getString(cursor.getColumnIndex("replyyuername")));
                chats.setEvent(cursor.getString(cursor.getColumnIndex("event")));
                chats.setEventKey(cursor.getString(cursor.getColumnIndex("eventKey")));
                chats.setReadflag(cursor.getInt(cursor.getColumnIndex("readflag")));
                chats.setTimeflag(cursor.getInt(cursor.getColumnIndex("timeflag")));
                chats.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                list.add(chats);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 加载最近X条信息
     */
    public List<Chats> list_limit(int aid, int customerServiceId, String fromOpenId, String fansheadurl) {
        // Loads up to the last 30 messages in SQLite's natural row order, which the query leaves
        // unsorted.
        String table_name = get_table_name(aid, customerServiceId, fromOpenId);
        create_table_if_not_exist(table_name);

        List<Chats> list = new ArrayList<Chats>();
        // A full scan used only to count the rows, so the offset for the final query can be
        // computed.
        Cursor cursor_max = db.rawQuery("select * from " + quoteIdentifier(table_name) + ";", null);
        int max_count = cursor_max.getCount();
        if (cursor_max != null) {
            cursor_max.close();
        }

        // a negative offset is treated by SQLite as 0
        int start_from = max_count - 30;
        // The row count serves as the LIMIT count. Example: 45 rows gives offset 15 and count 45,
        // so rows 16 to 45, the last 30, are returned. With 10 rows the offset is -20 and all 10
        // are returned.
        int end_to = max_count;
        LogUtil.d("max_count :" + max_count);
        LogUtil.d("start :" + start_from);
        LogUtil.d("end_to :" + end_to);
        // The query has no ORDER BY, so "last 30" follows whatever order SQLite returns for this
        // table.
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(table_name) + " limit " + start_from + " , " + end_to + " ;", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Chats chats = new Chats();
                chats.setIsauto(cursor.getInt(cursor.getColumnIndex("isauto")));
                chats.setIo_type(cursor.getInt(cursor.getColumnIndex("io_type")));
                chats.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                chats.setId(cursor.getInt(cursor.getColumnIndex("id")));
                chats.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
                chats.setContent(cursor.getString(cursor.getColumnIndex("content")));
                chats.setNews_title(cursor.getString(cursor.getColumnIndex("news_title")));
                chats.setNews_description(cursor.getString(cursor.getColumnIndex("news_description")));
                chats.setNews_image(cursor.getString(cursor.getColumnIndex("news_image")));
                chats.setFormat(cursor.getString(cursor.getColumnIndex("format")));
                chats.setStream(cursor.getString(cursor.getColumnIndex("stream")));
                chats.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
                chats.setCustomerServiceId(cursor.getInt(cursor.getColumnIndex("customerServiceId")));
                chats.setCustomerServiceName(cursor.getString(cursor.getColumnIndex("customerServiceName")));
                chats.setCustomerServiceHeadUrl(cursor.getString(cursor.getColumnIndex("customerServiceHeadUrl")));
                chats.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                chats.setFansheadurl(fansheadurl);
                chats.setOpenid(cursor.getString(cursor.getColumnIndex("openid")));
                chats.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
                chats.setBigPicUrl(cursor.getString(cursor.getColumnIndex("bigPicUrl")));
                chats.setLoca_x(cursor.getString(cursor.getColumnIndex("loca_x")));
                chats.setLoca_y(cursor.getString(cursor.getColumnIndex("loca_y")));
                chats.setScale(cursor.getString(cursor.getColumnIndex("scale")));
                chats.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                chats.setReplyuserid(cursor.getInt(cursor.getColumnIndex("replyuserid")));
                chats.setReplyyuername(cursor.getString(cursor.getColumnIndex("replyyuername")));
                chats.setEvent(cursor.getString(cursor.getColumnIndex("event")));
                chats.setEventKey(cursor.getString(cursor.getColumnIndex("eventKey")));
                chats.setReadflag(cursor.getInt(cursor.getColumnIndex("readflag")));
                chats.setTimeflag(cursor.getInt(cursor.getColumnIndex("timeflag")));
                chats.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                list.add(chats);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Rewrites every stored field except _id and the timestamp column from the given Chats, in the
     * table derived from that Chats.
     */
    public void update(Chats chats) {
        //判断表是否存在
        String table_name = get_table_name(chats);
        create_table_if_not_exist(table_name);
        ContentValues contentValues = new ContentValues();
        contentValues.put("isauto", chats.getIsauto());
        contentValues.put("io_type", chats.getIo_type());
        contentValues.put("status", chats.getStatus());
        contentValues.put("id", chats.getId());
        contentValues.put("msgtype", chats.getMsgtype());
        contentValues.put("content", chats.getContent());
        contentValues.put("news_title", chats.getNews_title());
        contentValues.put("news_description", chats.getNews_description());
        contentValues.put("news_image", chats.getNews_image());
        contentValues.put("format", chats.getFormat());
        contentValues.put("stream", chats.getStream());
        contentValues.put("imageuri", chats.getImageUri());
        contentValues.put("customerServiceId", chats.getCustomerServiceId());
        contentValues.put("customerServiceName", chats.getCustomerServiceName());
        contentValues.put("customerServiceHeadUrl", chats.getCustomerServiceHeadUrl());
        contentValues.put("aid", chats.getAid());
        contentValues.put("fansheadurl", chats.getFansheadurl());
        contentValues.put("openid", chats.getOpenid());
        contentValues.put("picUrl", chats.getPicUrl());
        contentValues.put("bigPicUrl", chats.getBigPicUrl());
        contentValues.put("loca_x", chats.getLoca_x());
        contentValues.put("loca_y", chats.getLoca_y());
        contentValues.put("scale", chats.getScale());
        contentValues.put("label", chats.getLabel());
        contentValues.put("replyuserid", chats.getReplyuserid());
        contentValues.put("replyyuername", chats.getReplyyuername());
        contentValues.put("event", chats.getEvent());
        contentValues.put("eventKey", chats.getEventKey());
        contentValues.put("readflag", chats.getReadflag());
        contentValues.put("timeflag", chats.getTimeflag());
        contentValues.put("addtime", chats.getAddtime());
        // The row is located by message id, aid and openid together; rows whose stored openid
        // differs from the object's are left unchanged.
        db.update(quoteIdentifier(table_name), contentValues, " id = ? AND aid = ? AND openid = ? ", new String[]{String.valueOf(chats.getId()), String.valueOf(chats.getAid()), chats.getOpenid()});
    }

    /**
     * 删除聊天记录
     */
    public void delete_by_openid(int aid, int customerServiceId, String openid) {
        String table_name = get_table_name(aid, customerServiceId, openid);
        create_table_if_not_exist(table_name);

        // Removes every row but keeps the table, so later calls on this conversation see it as
        // empty rather than missing.
        String sql = "delete from " + quoteIdentifier(table_name);
        db.execSQL(sql);
    }

    /**
     * 更新消息状态
     */
    public void updateStatus(Chats chats, int appid, int status) {
        // Delegates with the Chats' aid, customer-service id and openid to pick the table. appid
        // is the value matched against the message id column.
        updateStatus(chats.getAid(), chats.getCustomerServiceId(), chats.getOpenid(), appid, status);
    }

    /**
     * 更新消息状态
     */
    public void updateStatus(int aid, int customerServiceId, String openid, int appid, int status) {
        // No create_table_if_not_exist call here, so the conversation's table must already exist
        // before this update runs.
        String table_name = get_table_name(aid, customerServiceId, openid);

        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Sets only the status column on rows whose message id equals appid, leaving every other
        // field as add or update stored it.
        db.update(quoteIdentifier(table_name), cv, "id = ?", new String[]{String.valueOf(appid)});
    }

    /**
     * 更新图片消息状态
     */
    public void updateImage(Chats chats, int appid, int status, String PicUrl, String BigPicUrl) {
        // Delegates with the Chats' identifying fields; appid selects the row by message id and
        // the two URLs replace the stored ones.
        updateImage(chats.getAid(), chats.getCustomerServiceId(), chats.getOpenid(), appid, status, PicUrl, BigPicUrl);
    }

    /**
     * 更新图片信息
     */
    public void updateImage(int aid, int customerServiceId, String openid, int appid, int status, String PicUrl, String BigPicUrl) {
        // Like updateStatus, this relies on the table already existing and changes status, picUrl
        // and bigPicUrl on every row whose message id equals appid.
        String table_name = get_table_name(aid, customerServiceId, openid);

        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("picUrl", PicUrl);
        cv.put("bigPicUrl", BigPicUrl);
        db.update(quoteIdentifier(table_name), cv, "id = ?", new String[]{String.valueOf(appid)});
    }

    /**
     * 更新录音消息状态
     */
    public void updateSound(Chats chats, int appid, int status, String PicUrl, String BigPicUrl) {
        // Delegates with the Chats' identifying fields so the sound message's row is found in the
        // same table add wrote it to.
        updateSound(chats.getAid(), chats.getCustomerServiceId(), chats.getOpenid(), appid, status, PicUrl, BigPicUrl);
    }

    /**
     * 更新录音消息
     */
    public void updateSound(int aid, int customerServiceId, String openid, int appid, int status, String PicUrl, String BigPicUrl) {
        // Writes the same three columns as updateImage, storing the two given URLs in picUrl and
        // bigPicUrl. It also relies on the table already existing, and it matches rows by message
        // id.
        String table_name = get_table_name(aid, customerServiceId, openid);

        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("picUrl", PicUrl);
        cv.put("bigPicUrl", BigPicUrl);
        db.update(quoteIdentifier(table_name), cv, "id = ?", new String[]{String.valueOf(appid)});
    }
}
