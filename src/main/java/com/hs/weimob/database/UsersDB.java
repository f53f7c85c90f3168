/*
 * Stores each logged-in account's login, connection, profile and settings data as rows of a
 * "users" table in the app-private SQLite file weimob.db, mapping User objects to and from those
 * rows. Every public method first makes sure the table exists, so callers need no setup call after
 * constructing the object. Rows are written positionally by addRecord, read by column name in
 * list(), and changed or removed by matching both id and aid, except updateSocketInfo and clear,
 * which touch every row.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.common.Constant;
import com.hs.weimob.entities.User;

import java.util.ArrayList;
import java.util.List;

public class UsersDB extends WeimobDatabaseHelper {
	/**
	 * Single handle shared by every method; it is opened once per UsersDB instance in the
	 * constructor.
	 */
	private SQLiteDatabase db;
	public static final String USERS_TABLE_NAME = "users";

	public UsersDB(Context context) {
		// Only opens or creates the database file; the users table itself is created lazily by
		// if_not_exist_then_create_it on each call.
		db = context.openOrCreateDatabase("weimob.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * Idempotent schema step run first by every public method, directly or through list(). Because
	 * of IF NOT EXISTS, editing this column list never changes a table already on the device;
	 * existing databases keep their old columns.
	 */
	private void if_not_exist_then_create_it() {
		// create table if it is not exist
		db.execSQL("CREATE TABLE IF NOT EXISTS " + USERS_TABLE_NAME + " (" + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "loginname TEXT, "    //APP登陆名
				+ "loginpwd TEXT, "    //APP登陆密码
				+ "logintype integer, " //登陆方式
				+ "bid integer, "       //登陆账号ID  
				+ "memgrade integer, "    //微商会员等级
				+ "slbsocketip TEXT, "  //连接IP
				+ "slbport TEXT, "      //连接端口
				+ "socketip TEXT, "  //连接IP2
				+ "port TEXT, "      //连接端口2
				+ "aid integer, "  // 登录账号对应的aid
				+ "name TEXT, "     //登陆名
				+ "id integer, "       //当前登陆员工ID  
				+ "nickname TEXT, "     //当前登陆员工昵称
				+ "username TEXT, " //当前登陆员工登陆名
				+ "tel TEXT, "      //登陆员工联系方式 
				+ "headurl TEXT, "  //登陆用户头像URL
				+ "role integer, "//当前登录员工角色
				+ "autogettimes integer, "
				+ "autoreplyid integer, "//自动回复ID
				+ "isaccessreply integer, "//自动回复是否生效
				+ "accessreply TEXT, "//自动回复内容
				+ "autoclosemin integer, "//自动关闭时间
				+ "autoclosereply TEXT, "
				+ "lastlogintime TEXT, "
				+ "email TEXT, "
				+ "qq TEXT, "
				+ "set_msg_push integer, "
				+ "set_msg_zd integer, "
				+ "set_msg_sy_1 integer, "
				+ "set_msg_sy_2 integer, "
				+ "set_msg_sy_3 integer, "
				+ "set_msg_sy_4 integer, "
				+ "set_msg_sy_type integer, "
				+ "set_msg_detail integer, "
				+ "set_nightmode integer, "
				+ "set_leave_autotext TEXT, "
				+ "set_use_pcset integer, "
				+ "set_sync_pc integer, "
				+ "set_assit_wm integer, "
				+ "set_assit_wm_news integer, "
				+ "set_assit_order integer, "
				+ "set_assit_order_news integer, "
				+ "set_assit_vip integer, "
				+ "set_assit_vip_news integer, "
				+ "back_1 TEXT, "
				+ "back_2 TEXT, "
				+ "onlinetype integer, "
				+ "devicetoken TEXT, "
				+ "uuid TEXT"
				+ ")");
	}

	/**
	 * Inserts a new row without checking for an existing one, so calling it twice for the same id
	 * and aid leaves two matching rows.
	 */
	public void addRecord(User user) {
		// if table 'users' is not exist,then create it
		if_not_exist_then_create_it();

		// The VALUES list has no column names, so the getter order below must match the column
		// order in the CREATE statement exactly; the leading null lets AUTOINCREMENT assign _id.
		db.execSQL("INSERT INTO " + USERS_TABLE_NAME
				+ " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
				new Object[] { 
						user.getLoginname(), 
						user.getLoginpwd(),
						user.getLogintype(),
						user.getBid(),
						user.getMemGrade(),
						user.getSlbSocketIp(),
						user.getSlbPort(),
						user.getSocketIp(),
						user.getPort(),
						user.getAid(),
						user.getName(),
						user.getId(),
						user.getNickNme(),
						user.getUserName(),
						user.getTel(),
						user.getHeadUrl(),
						user.getRole(),
						user.getAutoGetTimes(),
						user.getAutoReplyId(),
						user.isAccessReply(),
						user.getAccessReply(),
						user.getAutoCloseMin(),
						user.getAutoCloseReply(),
						user.getLastLoginTime(),
						user.getEmail(),
						user.getQq(),
						user.getSet_msg_push(),
						user.getSet_msg_zd(),
						user.getSet_msg_sy_1(),
						user.getSet_msg_sy_2(),
						user.getSet_msg_sy_3(),
						user.getSet_msg_sy_4(),
						user.getSet_msg_sy_type(),
						user.getSet_msg_detail(),
						user.getSet_nightmode(),
						user.getSet_leave_autotext(),
						user.getSet_use_pcset(),
						user.getSet_sync_pc(),
						user.getSet_assit_wm(),
						user.getSet_assit_wm_news(),
						user.getSet_assit_order(),
						user.getSet_assit_order_news(),
						user.getSet_assit_vip(),
						user.getSet_assit_vip_news(),
						user.getBack_1(),
						user.getBack_2(),
						user.getOnlinetype(),
						user.getDevicetoken(),
						user.getUuid()
						});
	}




	/**
	 * Reads every row into a new User; returns an empty list, not null, when the table has no
	 * rows.
	 */
	public List<User> list() { // 得到记录
		// if table 'users' is not exist,then create it
		if_not_exist_then_create_it();

		List<User> users = new ArrayList<User>();
		// SELECT * is safe against column order here because each field below is looked up by
		// column name.
		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + USERS_TABLE_NAME+";", null);
		// The cursor starts before the first row, so the first moveToNext lands on row one and an
		// empty table skips the loop entirely.
		while (cursor.moveToNext()) {
			// A fresh User per row; _id is never copied onto it.
			User c = new User();
			//登陆数据
			c.setLoginname(cursor.getString(cursor.getColumnIndex("loginname")));
			c.setLoginpwd(cursor.getString(cursor.getColumnIndex("loginpwd")));
			//登陆方式
			c.setLogintype(cursor.getInt(cursor.getColumnIndex("logintype")));
			//登陆账号ID  
			c.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
			//微商会员等级
			c.setMemGrade(cursor.getInt(cursor.getColumnIndex("memgrade")));
			//连接IP
			c.setSlbSocketIp(cursor.getString(cursor.getColumnIndex("slbsocketip")));
			//连接端口
			c.setSlbPort(cursor.getString(cursor.getColumnIndex("slbport")));
			//连接IP2
			c.setSocketIp(cursor.getString(cursor.getColumnIndex("socketip")));
			//连接端口2
			c.setPort(cursor.getString(cursor.getColumnIndex("port")));
			// 登录账号对应的aid
			c.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
			//登陆名
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			//当前登陆员工ID
			c.setId(cursor.getInt(cursor.getColumnIndex("id")));
			//当前登陆员工昵称
			c.setNickNme(cursor.getString(cursor.getColumnIndex("nickname")));
			//当前登陆员工登陆名
			c.setUserName(cursor.getString(cursor.getColumnIndex("username")));
			//登陆员工联系方式
			c.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			//登陆用户头像URL
			c.setHeadUrl(cursor.getString(cursor.getColumnIndex("headurl")));
			//当前登录员工角色
			c.setRole(cursor.getInt(cursor.getColumnIndex("role")));
			//员工ID
			c.setId(cursor.getInt(cursor.getColumnIndex("id")));
			// Integer columns that hold SQL NULL come back from getInt as 0, so unset numeric
			// fields read as zero.
			c.setAutoGetTimes(cursor.getInt(cursor.getColumnIndex("autogettimes")));
			//自动回复ID
			c.setAutoReplyId(cursor.getInt(cursor.getColumnIndex("autoreplyid")));
			//自动回复是否生效
			c.setAccessReply(cursor.getInt(cursor.getColumnIndex("isaccessreply")) == 1);
			//自动回复内容
			c.setAccessReply(cursor.getString(cursor.getColumnIndex("accessreply")));
			//自动关闭时间
			c.setAutoCloseMin(cursor.getInt(cursor.getColumnIndex("autoclosemin")));
			//自动关闭回复内容
			c.setAutoCloseReply(cursor.getString(cursor.getColumnIndex("autoclosereply")));
			//上次登陆时间
			c.setLastLoginTime(cursor.getString(cursor.getColumnIndex("lastlogintime")));
			//用户邮箱
			c.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			//用户QQ
			c.setQq(cursor.getString(cursor.getColumnIndex("qq")));
			//消息推送
			c.setSet_msg_push(cursor.getInt(cursor.getColumnIndex("set_msg_push")));
			// Remaining message settings are plain integer flags copied unchanged from their
			// columns.
			c.setSet_msg_zd(cursor.getInt(cursor.getColumnIndex("set_msg_zd")));
			c.setSet_msg_sy_1(cursor.getInt(cursor.getColumnIndex("set_msg_sy_1")));
			c.setSet_msg_sy_2(cursor.getInt(cursor.getColumnIndex("set_msg_sy_2")));
			c.setSet_msg_sy_3(cursor.getInt(cursor.getColumnIndex("set_msg_sy_3")));
			c.setSet_msg_sy_4(cursor.getInt(cursor.getColumnIndex("set_msg_sy_4")));
			c.setSet_msg_sy_type(cursor.getInt(cursor.getColumnIndex("set_msg_sy_type")));
			c.setSet_msg_detail(cursor.getInt(cursor.getColumnIndex("set_msg_detail")));
			//夜间模式
			c.setSet_nightmode(cursor.getInt(cursor.getColumnIndex("set_nightmode")));
			//离开自动回复
			c.setSet_leave_autotext(cursor.getString(cursor.getColumnIndex("set_leave_autotext")));
			//PC端设置
			c.setSet_use_pcset(cursor.getInt(cursor.getColumnIndex("set_use_pcset")));
			//同步到PC端
			c.setSet_sync_pc(cursor.getInt(cursor.getColumnIndex("set_sync_pc")));
			//设置微商小助手-相关设置
			c.setSet_assit_wm(cursor.getInt(cursor.getColumnIndex("set_assit_wm")));
			//设置微商小助手-相关设置消息推送
			c.setSet_assit_wm_news(cursor.getInt(cursor.getColumnIndex("set_assit_wm_news")));
			//设置订单小助手-相关设置
			c.setSet_assit_order(cursor.getInt(cursor.getColumnIndex("set_assit_order")));
			//设置订单小助手-相关设置消息推送
			c.setSet_assit_order_news(cursor.getInt(cursor.getColumnIndex("set_assit_order_news")));
			//设置VIP小助手-相关设置
			c.setSet_assit_vip(cursor.getInt(cursor.getColumnIndex("set_assit_vip")));
			//设置VIP小助手-相关设置消息推送
			c.setSet_assit_vip_news(cursor.getInt(cursor.getColumnIndex("set_assit_vip_news")));
			//预留参数1
			c.setBack_1(cursor.getString(cursor.getColumnIndex("back_1")));
			//预留参数2
			c.setBack_2(cursor.getString(cursor.getColumnIndex("back_2")));
			//在线状态
			c.setOnlinetype(cursor.getInt(cursor.getColumnIndex("onlinetype")));
			// 推送DeviceToken
			c.setDevicetoken(cursor.getString(cursor.getColumnIndex("devicetoken")));
			// 客户端UUID
			c.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			// Rows are appended in the order SQLite returns them, with no ORDER BY, so callers
			// should not rely on any particular order.
			users.add(c);
		}
		// Closing releases the cursor's native window; it must happen after the loop since the
		// loop reads through it.
		if (cursor != null) {
			cursor.close();
		}
		return users;
	}

	/**
	 * Changes only the onlinetype column; if no row has this id and aid, nothing is written and no
	 * row is added.
	 */
	public void updateOnlineType(User user) { // 更新记录（在线状态）
		// if table 'users' is not exist,then create it
		if_not_exist_then_create_it();

		ContentValues cv = new ContentValues();
		cv.put("onlinetype", user.getOnlinetype());
		// The int keys are bound as strings; SQLite applies the columns' integer affinity, so "7"
		// still matches a stored 7.
		db.update(USERS_TABLE_NAME, cv, "id = ? AND aid = ?", new String[] { String.valueOf(user.getId()), String.valueOf(user.getAid()) });
	}
	/**
	 * Refreshes the four connection columns, and for one login type also the auto-reception
	 * columns; for other login types those columns keep their old values.
	 */
	public void updateSocketInfo(User user) { // 更新记录（通讯相关信息）
		// if table 'users' is not exist,then create it
		if_not_exist_then_create_it();

		ContentValues cv = new ContentValues();
		cv.put("slbsocketip", user.getSlbSocketIp());
		cv.put("slbport", user.getSlbPort());
		cv.put("socketip", user.getSocketIp());
		cv.put("port", user.getPort());
		// 登陆方式为2时，同时更新自动接待信息
		if (user.getLogintype() == Constant.LoginType.LOGIN_TYPE_GH) {
			cv.put("autogettimes", user.getAutoGetTimes());
			cv.put("autoclosemin", user.getAutoCloseMin());
			cv.put("autoclosereply", user.getAutoCloseReply());
		}
		// With a null where clause the update applies to every row, so all stored accounts get the
		// same connection values.
		db.update(USERS_TABLE_NAME, cv, null, null);
	}
	/**
	 * Rewrites every profile and settings column but leaves loginname and loginpwd as stored; id
	 * and aid are not written because they select the row.
	 */
	public void update_without_logininfo(User user) { // 更新记录（但登陆信息除外）
		// if table 'users' is not exist,then create it
		if_not_exist_then_create_it();

		ContentValues cv = new ContentValues();
		//登陆方式
		cv.put("logintype", user.getLogintype());
		//登陆账号ID  
		cv.put("bid", user.getBid());
		//微商会员等级
		cv.put("memgrade", user.getMemGrade());
		//连接IP
		cv.put("slbsocketip", user.getSlbSocketIp());
		//连接端口
		cv.put("slbport", user.getSlbPort());
		//连接IP2
		cv.put("socketip", user.getSocketIp());
		//连接端口2
		cv.put("port", user.getPort());
		//登陆名
		cv.put("name", user.getName());
		//当前登陆员工昵称
		cv.put("nickname", user.getNickNme());
		//当前登陆员工登陆名
		cv.put("username", user.getUserName());
		//登陆员工联系方式
		cv.put("tel", user.getTel());
		//登陆用户头像URL
		cv.put("headurl", user.getHeadUrl());
		//当前登录员工角色
		cv.put("role", user.getRole());
		// Auto-reception values are written unconditionally here, unlike updateSocketInfo, which
		// only writes them for one login type.
		cv.put("autogettimes", user.getAutoGetTimes());
		//自动回复ID
		cv.put("autoreplyid", user.getAutoReplyId());
		//自动回复是否生效
		cv.put("isaccessreply", user.isAccessReply() ? 1 : 0);
		//自动回复内容
		cv.put("accessreply", user.getAccessReply());
		//自动关闭时间
		cv.put("autoclosemin", user.getAutoCloseMin());
		//自动关闭回复内容
		cv.put("autoclosereply", user.getAutoCloseReply());
		//上次登陆时间
		cv.put("lastlogintime", user.getLastLoginTime());
		//用户邮箱
		cv.put("email", user.getEmail());
		//用户QQ
		cv.put("qq", user.getQq());
		//消息推送
		cv.put("set_msg_push", user.getSet_msg_push());
		// Integer message flags follow the same one-to-one column mapping as in list().
		cv.put("set_msg_zd", user.getSet_msg_zd());
		cv.put("set_msg_sy_1", user.getSet_msg_sy_1());
		cv.put("set_msg_sy_2", user.getSet_msg_sy_2());
		cv.put("set_msg_sy_3", user.getSet_msg_sy_3());
		cv.put("set_msg_sy_4", user.getSet_msg_sy_4());
		cv.put("set_msg_sy_type", user.getSet_msg_sy_type());
		cv.put("set_msg_detail", user.getSet_msg_detail());
		//夜间模式
		cv.put("set_nightmode", user.getSet_nightmode());
		//离开自动回复
		cv.put("set_leave_autotext", user.getSet_leave_autotext());
		//PC端设置
		cv.put("set_use_pcset", user.getSet_use_pcset());
		//同步到PC端
		cv.put("set_sync_pc", user.getSet_sync_pc());
		//设置微商小助手-相关设置
		cv.put("set_assit_wm", user.getSet_assit_wm());
		//设置微商小助手-相关设置消息推送
		cv.put("set_assit_wm_news", user.getSet_assit_wm_news());
		//设置订单小助手-相关设置
		cv.put("set_assit_order", user.getSet_assit_order());
		//设置订单小助手-相关设置消息推送
		cv.put("set_assit_order_news", user.getSet_assit_order_news());
		//设置VIP小助手-相关设置
		cv.put("set_assit_vip", user.getSet_assit_vip());
		//设置VIP小助手-相关设置消息推送
		cv.put("set_assit_vip_news", user.getSet_assit_vip_news());
		//预留参数1
		cv.put("back_1", user.getBack_1());
		//预留参数2
		cv.put("back_2", user.getBack_2());
		//在线状态
		cv.put("onlinetype", user.getOnlinetype());
		// 推送DeviceToken
		cv.put("devicetoken", user.getDevicetoken());
		// 客户端UUID
		cv.put("uuid", user.getUuid());

		// Matches on both id and aid, so a User whose id or aid differs from the stored row
		// updates nothing.
		db.update(USERS_TABLE_NAME, cv, "id = ? AND aid = ?", new String[] { String.valueOf(user.getId()), String.valueOf(user.getAid()) });
	}

	/**
	 * Same as update_without_logininfo plus the stored login name and password, so use it when
	 * credentials changed as well.
	 */
	public void update(User user) { // 更新记录
		// if table 'users' is not exist,then create it
		if_not_exist_then_create_it();

		ContentValues cv = new ContentValues();
		//登陆数据
		cv.put("loginname", user.getLoginname());
		// Whatever the User holds is written, including null, which clears the stored password
		// column.
		cv.put("loginpwd", user.getLoginpwd());
		//登陆方式
		cv.put("logintype", user.getLogintype());
		//登陆账号ID  
		cv.put("bid", user.getBid());
		//微商会员等级
		cv.put("memgrade", user.getMemGrade());
		//连接IP
		cv.put("slbsocketip", user.getSlbSocketIp());
		//连接端口
		cv.put("slbport", user.getSlbPort());
		//连接IP2
		cv.put("socketip", user.getSocketIp());
		//连接端口2
		cv.put("port", user.getPort());
		//登陆名
		cv.put("name", user.getName());
		//当前登陆员工昵称
		cv.put("nickname", user.getNickNme());
		//当前登陆员工登陆名
		cv.put("username", user.getUserName());
		//登陆员工联系方式
		cv.put("tel", user.getTel());
		//登陆用户头像URL
		cv.put("headurl", user.getHeadUrl());
		//当前登录员工角色
		cv.put("role", user.getRole());
		// Stored as-is; a later list() reads it back with getInt.
		cv.put("autogettimes", user.getAutoGetTimes());
		//自动回复ID
		cv.put("autoreplyid", user.getAutoReplyId());
		//自动回复是否生效
		cv.put("isaccessreply", user.isAccessReply() ? 1 : 0);
		//自动回复内容
		cv.put("accessreply", user.getAccessReply());
		//自动关闭时间
		cv.put("autoclosemin", user.getAutoCloseMin());
		//自动关闭回复内容
		cv.put("autoclosereply", user.getAutoCloseReply());
		//上次登陆时间
		cv.put("lastlogintime", user.getLastLoginTime());
		//用户邮箱
		cv.put("email", user.getEmail());
		//用户QQ
		cv.put("qq", user.getQq());
		//消息推送
		cv.put("set_msg_push", user.getSet_msg_push());
		// Integer message flags are copied one to one, matching the read order in list().
		cv.put("set_msg_zd", user.getSet_msg_zd());
		cv.put("set_msg_sy_1", user.getSet_msg_sy_1());
		cv.put("set_msg_sy_2", user.getSet_msg_sy_2());
		cv.put("set_msg_sy_3", user.getSet_msg_sy_3());
		cv.put("set_msg_sy_4", user.getSet_msg_sy_4());
		cv.put("set_msg_sy_type", user.getSet_msg_sy_type());
		cv.put("set_msg_detail", user.getSet_msg_detail());
		//夜间模式
		cv.put("set_nightmode", user.getSet_nightmode());
		//离开自动回复
		cv.put("set_leave_autotext", user.getSet_leave_autotext());
		//PC端设置
		cv.put("set_use_pcset", user.getSet_use_pcset());
		//同步到PC端
		cv.put("set_sync_pc", user.getSet_sync_pc());
		//设置微商小助手-相关设置
		cv.put("set_assit_wm", user.getSet_assit_wm());
		//设置微商小助手-相关设置消息推送
		cv.put("set_assit_wm_news", user.getSet_assit_wm_news());
		//设置订单小助手-相关设置
		cv.put("set_assit_order", user.getSet_assit_order());
		//设置订单小助手-相关设置消息推送
		cv.put("set_assit_order_news", user.getSet_assit_order_news());
		//设置VIP小助手-相关设置
		cv.put("set_assit_vip", user.getSet_assit_vip());
		//设置VIP小助手-相关设置消息推送
		cv.put("set_assit_vip_news", user.getSet_assit_vip_news());
		//预留参数1
		cv.put("back_1", user.getBack_1());
		//预留参数2
		cv.put("back_2", user.getBack_2());
		//在线状态
		cv.put("onlinetype", user.getOnlinetype());
		// 推送DeviceToken
		cv.put("devicetoken", user.getDevicetoken());
		// 客户端UUID
		cv.put("uuid", user.getUuid());

		// Same id-and-aid key as the other updates; a missing row is not created.
		db.update(USERS_TABLE_NAME, cv, "id = ? AND aid = ?", new String[] { String.valueOf(user.getId()), String.valueOf(user.getAid()) });
	}

	public void delete(User user) { // 删除指定用户的记录
		// if table 'users' is not exist,then create it
		if_not_exist_then_create_it();

		// Deletes every row matching both keys, so duplicate inserts for one account are all
		// removed together.
		db.delete(USERS_TABLE_NAME, "id = ? AND aid = ?", new String[] { String.valueOf(user.getId()), String.valueOf(user.getAid() )});
	}

	/**
	 * Returns the first stored account whose aid and id both match, or null if none does. It loads
	 * the whole table through list() on each call and then scans it in memory, so the cost grows
	 * with the number of stored rows.
	 */
	public User getUserById(int aid, int id) {
		List<User> userList = list();
		// The size check only skips the loop; an empty list falls through to the null return
		// either way.
		if(userList.size() > 0) {
			for(int i=0;i<userList.size();i++){
				// Both keys must match; for example aid 3 with id 7 will not return a row stored
				// as aid 3 and id 8.
				if(userList.get(i).getAid() == aid && userList.get(i).getId() == id) {
					return userList.get(i);
				}
			}
		}
		// Null means no match; callers must check for it before use.
		return null;
	}
	
	/**
	 * Empties the table but keeps it, so later calls need no recreation.
	 */
	public void clear() {
		if_not_exist_then_create_it();
		// A plain DELETE leaves SQLite's AUTOINCREMENT counter in place, so new rows get _id
		// values after the old ones instead of starting again from 1.
		db.execSQL("DELETE FROM users;");
	}
	

}
