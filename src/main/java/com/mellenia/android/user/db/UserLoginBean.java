/*
 * Plain holder for one user_login row as UserLoginDao reads it. The password is already passed
 * through DesUtils.decrypt, logout is true once setLogout has marked the row, and lastLogin is
 * epoch milliseconds from System.currentTimeMillis.
 */
package com.mellenia.android.user.db;

/**
 * One saved login (plain-text password), used for silent auto-login.
 */
public class UserLoginBean {

	private String userName;
	private String password;
	private boolean logout;
	private long lastLogin;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public long getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(long lastLogin) {
		this.lastLogin = lastLogin;
	}
}
