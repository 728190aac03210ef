/*
 * Offers the same operations as UserLoginDao, but each one first makes sure UserDbHelper is
 * initialized with the application from BaseApplication, so the DAO gets a database here instead
 * of null.
 */
package com.mellenia.android.user.db;

import com.mellenia.android.base.BaseApplication;

/**
 * Facade of UserLoginDao that opens the DB itself, since a screen may need it before CoreService
 * has started.
 */
public class UserLoginDb {

	private static void init() {
		if (UserDbHelper.getInstance() == null) {
			UserDbHelper.initialize(BaseApplication.getApplication());
		}
	}

	public static UserLoginBean getLastLogin() {
		init();
		return UserLoginDao.queryLastLogin();
	}

	public static void saveLogin(String userName, String password) {
		init();
		UserLoginDao.save(userName, password);
	}

	public static void logout(String userName) {
		init();
		UserLoginDao.setLogout(userName);
	}
}
