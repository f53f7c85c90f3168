package com.hs.weimob.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.hs.weimob.common.Constant;
import com.hs.weimob.database.UsersDB;
import com.hs.weimob.entities.User;

import java.util.List;

/**
 * The accounts of this device, kept in UsersDB, and which of them is current. UsersDB has no
 * column for the current account, so its (aid, id) is kept in the preferences "usercenter". The
 * current account is read once and the same User object is handed to every caller until the
 * account changes.
 */
public class UserCenter {

	private static final String PREFS = "usercenter";
	private static final String KEY_AID = "aid";
	private static final String KEY_ID = "id";

	private static UserCenter instance;

	private Context context;
	private UsersDB usersDB;
	private SharedPreferences prefs;
	private User user;

	private UserCenter(Context context) {
		this.context = context;
		usersDB = new UsersDB(context);
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application (a new one only when the application itself is new, as in
	 * tests).
	 */
	public static synchronized UserCenter getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new UserCenter(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The current account, or null when no one is logged in.
	 */
	public synchronized User getUser() {
		if (user == null && prefs.contains(KEY_ID)) {
			user = usersDB.getUserById(prefs.getInt(KEY_AID, 0), prefs.getInt(KEY_ID, 0));
			if (user != null) {
				user.setSelected(true);
			}
		}
		return user;
	}

	public boolean isLogin() {
		return getUser() != null;
	}

	/**
	 * Forgets the current account; the stored accounts stay until the next login replaces them.
	 */
	public synchronized void logoff() {
		prefs.edit().remove(KEY_AID).remove(KEY_ID).commit();
		user = null;
	}

	/**
	 * Replaces the stored accounts by those of a login; the selected one (else the first) becomes
	 * current.
	 */
	public synchronized void saveUsers(List<User> users) {
		usersDB.clear();
		User current = null;
		for (User u : users) {
			usersDB.addRecord(u);
			if (current == null || u.isSelected() && !current.isSelected()) {
				current = u;
			}
		}
		if (current == null) {
			logoff();
		} else {
			selectUser(current);
		}
	}

	/**
	 * All stored accounts, the current one marked selected (the account picker lists these).
	 */
	public synchronized List<User> getUsers() {
		List<User> users = usersDB.list();
		User current = getUser();
		for (User u : users) {
			u.setSelected(current != null && u.getAid() == current.getAid()
					&& u.getId() == current.getId());
		}
		return users;
	}

	/**
	 * Makes this stored account the current one.
	 */
	public synchronized void selectUser(User u) {
		prefs.edit().putInt(KEY_AID, u.getAid()).putInt(KEY_ID, u.getId()).commit();
		user = null;
	}

	public int getUserCount() {
		return usersDB.list().size();
	}

	/**
	 * Stores the socket addresses of a new login for every account (and, for login type 2, the
	 * auto-reception settings), as UsersDB does, and copies them onto the current account.
	 */
	public synchronized void updateSocketInfo(User u) {
		usersDB.updateSocketInfo(u);
		if (user != null) {
			user.setSlbSocketIp(u.getSlbSocketIp());
			user.setSlbPort(u.getSlbPort());
			user.setSocketIp(u.getSocketIp());
			user.setPort(u.getPort());
			if (u.getLogintype() == Constant.LoginType.LOGIN_TYPE_GH) {
				user.setAutoGetTimes(u.getAutoGetTimes());
				user.setAutoCloseMin(u.getAutoCloseMin());
				user.setAutoCloseReply(u.getAutoCloseReply());
			}
		}
	}

	public synchronized void updateUserOnlineType(User u) {
		usersDB.updateOnlineType(u);
		if (isCurrent(u)) {
			user.setOnlinetype(u.getOnlinetype());
		}
	}

	public synchronized void updateUser(User u) {
		usersDB.update(u);
		if (isCurrent(u)) {
			user = u;
		}
	}

	private boolean isCurrent(User u) {
		return getUser() != null && u.getAid() == user.getAid() && u.getId() == user.getId();
	}
}
