/*
 * Holds a code and a name beside the inherited id.
 */
package com.mellenia.android.api.bean;

/**
 * A code/name pair.
 */
public class CategoryBean extends BaseBean {
	private static final long serialVersionUID = -3161554370961283470L;

	private String code;
	private String name;

	/**
	 * Leaves code and name null. The two-argument constructor sets both, and id stays 0 in either
	 * case.
	 */
	public CategoryBean() {
	}

	public CategoryBean(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
