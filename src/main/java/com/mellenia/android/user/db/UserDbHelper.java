/*
 * Process-wide SQLiteOpenHelper for the user_login table. initialize must run before getInstance,
 * which gives null until then. It keeps the application context, so the static instance holds no
 * Activity.
 */
package com.mellenia.android.user.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * App-private DB of the saved logins (table user_login).
 */
public class UserDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mellenia_user.db";
	private static final int DB_VERSION = 1;

	static final String TABLE_USER_LOGIN = "user_login";

	private static UserDbHelper sInstance = null;

	private UserDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized void initialize(Context context) {
		// The synchronized method plus this null check allow only one instance, even if two
		// threads initialize at the same time.
		if (sInstance == null) {
			sInstance = new UserDbHelper(context.getApplicationContext());
		}
	}

	public static UserDbHelper getInstance() {
		return sInstance;
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// user_name is UNIQUE, so each name has at most one row; UserLoginDao.save updates by that
		// name before it tries an insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_LOGIN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_name TEXT UNIQUE, password TEXT, logout INTEGER, last_login INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
