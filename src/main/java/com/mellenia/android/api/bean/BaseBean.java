/*
 * Root of the api beans: it holds the shared long id and makes every subclass Serializable through
 * IResultBean.
 */
package com.mellenia.android.api.bean;

/**
 * The server id of a record (0 until set).
 */
public class BaseBean implements IResultBean {
	private static final long serialVersionUID = 2417905838196046517L;

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
