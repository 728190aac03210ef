/*
 * An entry fixed at construction: there is no no-argument constructor and no setter for name.
 */
package com.mellenia.android.api.bean;

/**
 * One id/name dictionary entry.
 */
public class DictBean extends BaseBean {
	private static final long serialVersionUID = 5170853298410731963L;

	private String name;

	public DictBean(long id, String name) {
		setId(id);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
