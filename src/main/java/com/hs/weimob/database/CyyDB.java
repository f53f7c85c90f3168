/*
 * Stores common-phrase groups and their child items in two tables of weimob.db that share the same
 * columns, scoped by aid and kfid. Every public method first runs the create-if-missing step, so
 * callers need no setup order. The online column holds each entity's type: addGroups and addChilds
 * replace the rows whose online value is 1, while rows with other values survive those clears.
 * Reads filter on aid, kfid and online and map columns back to entities, and listChilds nests
 * children under their groups.
 */
package com.hs.weimob.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;

import java.util.ArrayList;
import java.util.List;

public class CyyDB extends WeimobDatabaseHelper {

	public static final String CYY_GROUPS_TABLE_NAME = "cyy_groups";
	public static final String CYY_CHILDS_TABLE_NAME = "cyy_childs";

	private SQLiteDatabase db;

	public CyyDB(Context context) {
		db = context.openOrCreateDatabase("weimob.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * _id is a local autoincrement key, while id comes from the entity, and nothing makes id
	 * unique, so one id can occupy several rows.
	 */
	private void if_not_exist_then_create_it() {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ CYY_GROUPS_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id integer, aid integer, kfid integer, detail TEXT, parentid integer, sort integer, online integer, addtime TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ CYY_CHILDS_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id integer, aid integer, kfid integer, detail TEXT, parentid integer, sort integer, online integer, addtime TEXT)");
	}
	
	/**
	 * Empties both tables for every account and every online value, unlike the clearOnline
	 * methods.
	 */
	public void clearAll(){
		if_not_exist_then_create_it();
		db.execSQL("DELETE FROM " + CYY_GROUPS_TABLE_NAME + ";");
		db.execSQL("DELETE FROM " + CYY_CHILDS_TABLE_NAME + ";");
	}
	
	/**
	 * 清空本地数据中网络同步的常用语分组集合
	 */
	public void clearOnlineGroups(){
		if_not_exist_then_create_it();
		this.db.delete(CYY_GROUPS_TABLE_NAME, "online = ?", new String[]{String.valueOf(1)});
	}
	
	/**
	 * 清空本地数据中网络同步的常用语子项集合
	 */
	public void clearOnlineChilds(){
		if_not_exist_then_create_it();
		this.db.delete(CYY_CHILDS_TABLE_NAME, "online = ?", new String[]{String.valueOf(1)});
	}

	public void addGroups(List<CyyGroup> groups) {
		// An empty sync result clears the previous online groups too.
		if (groups == null) {
			return;
		}
		// The clear is not scoped by aid or kfid, so syncing one account's groups also removes
		// other accounts' online groups.
		clearOnlineGroups();
		for (int i = 0; i < groups.size(); i++) {
			addGroup(groups.get(i));
		}
	}

	public void addGroup(CyyGroup group) {
		if_not_exist_then_create_it();

		// Values bind by position and must follow the column order id, aid, kfid, detail,
		// parentid, sort, online, addtime; null lets SQLite assign _id, and the group's type fills
		// online.
		db.execSQL("INSERT INTO " + CYY_GROUPS_TABLE_NAME
				+ " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
				group.getId(), group.getAid(), group.getKfid(),
				group.getDetail(), group.getParantid(), group.getSort(),
				group.getType(), group.getAddtime() });
	}

	/**
	 * Same replace rule as addGroups: null leaves the table untouched, and an empty list only
	 * removes the online children.
	 */
	public void addChilds(List<CyyItem> childs) {
		if (childs == null) {
			return;
		}
		clearOnlineChilds();
		for (int i = 0; i < childs.size(); i++) {
			addChild(childs.get(i));
		}
	}

	public void addChild(CyyItem child) {
		if_not_exist_then_create_it();

		db.execSQL("INSERT INTO " + CYY_CHILDS_TABLE_NAME
				+ " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
				child.getId(), child.getAid(), child.getKfid(),
				child.getDetail(), child.getParentid(), child.getSort(),
				child.getType(), child.getAddtime() });
	}

	/**
	 * Returns a new list, empty when nothing matches; the online column is read back into type,
	 * mirroring addGroup.
	 */
	public List<CyyGroup> listGroups(int aid, int kfid, int online) {
		if_not_exist_then_create_it();
		List<CyyGroup> list = new ArrayList<CyyGroup>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + CYY_GROUPS_TABLE_NAME
				+ " where aid = ? AND kfid = ? AND online = ?",
				new String[] { String.valueOf(aid), String.valueOf(kfid), String.valueOf(online)});
		while (cursor.moveToNext()) {
			CyyGroup group = new CyyGroup();
			group.setId(cursor.getInt(cursor.getColumnIndex("id")));
			group.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
			group.setKfid(cursor.getInt(cursor.getColumnIndex("kfid")));
			group.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
			group.setParantid(cursor.getInt(cursor.getColumnIndex("parentid")));
			group.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			group.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
			group.setType(cursor.getInt(cursor.getColumnIndex("online")));
			list.add(group);
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * A flat list for the account with no ORDER BY, so rows come back in whatever order SQLite
	 * returns.
	 */
	public List<CyyItem> listAllChilds(int aid, int kfid, int online) {
		if_not_exist_then_create_it();
		List<CyyItem> list = new ArrayList<CyyItem>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + CYY_CHILDS_TABLE_NAME
				+ " where aid = ? AND kfid = ? AND online = ?",
				new String[] { String.valueOf(aid), String.valueOf(kfid), String.valueOf(online)});
		while (cursor.moveToNext()) {
			CyyItem child = new CyyItem();
			child.setId(cursor.getInt(cursor.getColumnIndex("id")));
			child.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
			child.setKfid(cursor.getInt(cursor.getColumnIndex("kfid")));
			child.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
			child.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
			child.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			child.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
			child.setType(cursor.getInt(cursor.getColumnIndex("online")));
			list.add(child);
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * Builds one inner list per group, in the order of groups, holding the children whose parentid
	 * equals that group's id. For groups with ids 5 and 7 the result is [children of 5, children
	 * of 7]. A group without children gets an empty inner list, and no groups give an empty outer
	 * list.
	 */
	public List<List<CyyItem>> listChilds(int aid, int kfid, List<CyyGroup> groups, int online) {
		if_not_exist_then_create_it();
		List<List<CyyItem>> list_childs = new ArrayList<List<CyyItem>>();
		if (groups.size() >= 1) {
			for (int i = 0; i < groups.size(); i++) {
				List<CyyItem> childItem = new ArrayList<CyyItem>();
				Cursor cursor = db
						.rawQuery(
								"SELECT * FROM " + CYY_CHILDS_TABLE_NAME
										+ " where aid = ? AND kfid = ? AND parentid = ? AND online = "+online,
								new String[] { String.valueOf(aid),
										String.valueOf(kfid),
										String.valueOf(groups.get(i).getId())});
				while (cursor.moveToNext()) {
					CyyItem child = new CyyItem();
					child.setId(cursor.getInt(cursor.getColumnIndex("id")));
					child.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
					child.setKfid(cursor.getInt(cursor
							.getColumnIndex("kfid")));
					child.setDetail(cursor.getString(cursor
							.getColumnIndex("detail")));
					child.setParentid(cursor.getInt(cursor
							.getColumnIndex("parentid")));
					child.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
					child.setAddtime(cursor.getString(cursor
							.getColumnIndex("addtime")));
					child.setType(cursor.getInt(cursor.getColumnIndex("online")));
					childItem.add(child);
				}
				if (cursor != null)
					cursor.close();
				list_childs.add(childItem);
			}
		}
		return list_childs;
	}

	/**
	 * Only detail changes; matching uses id, aid and kfid, not _id or online, so every row sharing
	 * those three values is updated.
	 */
	public void updateGroup(CyyGroup group) {
		if_not_exist_then_create_it();
		ContentValues cv = new ContentValues();
		cv.put("detail", group.getDetail());
		db.update(CYY_GROUPS_TABLE_NAME, cv, " id = ? AND aid = ? AND kfid = ? ",
				new String[] { String.valueOf(group.getId()),String.valueOf(group.getAid()), String.valueOf(group.getKfid()) });
	}

	/**
	 * Writing parentid also moves a child to another group; rows are matched the same way as in
	 * updateGroup.
	 */
	public void updateChild(CyyItem child) {
		if_not_exist_then_create_it();
		ContentValues cv = new ContentValues();
		cv.put("detail", child.getDetail());
		cv.put("parentid", child.getParentid());
		db.update(CYY_CHILDS_TABLE_NAME, cv, " id = ? AND aid = ? AND kfid = ? ",
				new String[] { String.valueOf(child.getId()),String.valueOf(child.getAid()), String.valueOf(child.getKfid()) });
	}

	/**
	 * Only the group row is removed; children whose parentid points at it stay in the child table.
	 */
	public void deleteGroup(CyyGroup group) {
		if_not_exist_then_create_it();
		db.delete(CYY_GROUPS_TABLE_NAME, " id = ? AND aid = ? AND kfid = ? ",
				new String[] { String.valueOf(group.getId()),String.valueOf(group.getAid()), String.valueOf(group.getKfid()) });
	}

	/**
	 * Deletes every child row with the same id, aid and kfid, whatever its online value.
	 */
	public void deleteChild(CyyItem child) {
		if_not_exist_then_create_it();
		db.delete(CYY_CHILDS_TABLE_NAME, " id = ? AND aid = ? AND kfid = ? ",
				new String[] { String.valueOf(child.getId()),String.valueOf(child.getAid()), String.valueOf(child.getKfid()) });
	}
}
