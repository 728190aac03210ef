/*
 * Static reads and writes of user_login through the UserDbHelper singleton. Passwords go through
 * DesUtils.encrypt on write and DesUtils.decrypt on read, both keyed by JLAuth.accPwdKey(), so
 * beans never hold the stored form. Both queries share queryFirst, which returns at most one row,
 * the newest by last_login, or null when nothing matches.
 */
package com.mellenia.android.user.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellenia.android.http.util.DesUtils;
import com.mellenia.android.jni.JLAuth;

/**
 * The saved logins. The password is stored DES-encrypted with JLAuth.accPwdKey(). Before
 * UserDbHelper.initialize, queries give null and writes do nothing.
 */
public class UserLoginDao {

	/**
	 * Order matters: queryFirst reads the cursor by these indexes, 0 to 3.
	 */
	private static final String[] COLUMNS = { "user_name", "password", "logout", "last_login" };

	/**
	 * The newest login not logged out.
	 */
	public static UserLoginBean queryLoginUser() {
		return queryFirst("logout = ?", new String[] { "0" });
	}

	/**
	 * The newest login of all.
	 */
	public static UserLoginBean queryLastLogin() {
		return queryFirst(null, null);
	}

	/**
	 * Upsert by user name, with logout = 0 and last_login = now.
	 */
	public static void save(String userName, String password) {
		SQLiteDatabase db = getDatabase();
		if (db == null || userName == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("password", DesUtils.encrypt(password, JLAuth.accPwdKey()));
		values.put("logout", 0);
		values.put("last_login", System.currentTimeMillis());
		// Update first. Zero rows updated means the name is new, so user_name is added to the same
		// values and the row is inserted. An existing name keeps its _id, and only its password,
		// flag and time change.
		if (db.update(UserDbHelper.TABLE_USER_LOGIN, values, "user_name = ?", new String[] { userName }) == 0) {
			values.put("user_name", userName);
			db.insert(UserDbHelper.TABLE_USER_LOGIN, null, values);
		}
	}

	public static void setLogout(String userName) {
		SQLiteDatabase db = getDatabase();
		if (db == null || userName == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("logout", 1);
		db.update(UserDbHelper.TABLE_USER_LOGIN, values, "user_name = ?", new String[] { userName });
	}

	private static SQLiteDatabase getDatabase() {
		UserDbHelper helper = UserDbHelper.getInstance();
		return helper == null ? null : helper.getDatabase();
	}

	private static UserLoginBean queryFirst(String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}
		UserLoginBean bean = null;
		Cursor c = db.query(UserDbHelper.TABLE_USER_LOGIN, COLUMNS, selection, selectionArgs, null, null,
				"last_login DESC, _id DESC", "1");
		try {
			if (c.moveToFirst()) {
				bean = new UserLoginBean();
				bean.setUserName(c.getString(0));
				bean.setPassword(DesUtils.decrypt(c.getString(1), JLAuth.accPwdKey()));
				bean.setLogout(c.getInt(2) != 0);
				bean.setLastLogin(c.getLong(3));
			}
		} finally {
			// Closed in finally, so the cursor is freed even if decrypt throws.
			c.close();
		}
		return bean;
	}
}
