/*
 * A plain holder with public fields; only id goes through accessors, and the two-argument
 * constructor leaves id and date at 0.
 */
package com.mellenia.android.db;

/**
 * One row of the local MobileXJ table: a number and the detail text fetched for it.
 */
public class MobileXJBean {
	private long id;
	public String mobile;
	public String result;
	public long date;

	public MobileXJBean() {
	}

	public MobileXJBean(String mobile, String result) {
		this.mobile = mobile;
		this.result = result;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
