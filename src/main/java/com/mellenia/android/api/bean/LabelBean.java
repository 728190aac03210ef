package com.mellenia.android.api.bean;

/**
 * Adds no fields. It only gives labels their own type and serialVersionUID.
 */
public class LabelBean extends CategoryBean {
	private static final long serialVersionUID = 8809009083667097693L;
	
	public LabelBean() {
		super();
	}
	
	public LabelBean(String code, String name) {
		super(code, name);
	}
}
