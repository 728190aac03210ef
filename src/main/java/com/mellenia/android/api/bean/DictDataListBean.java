/*
 * Collects DictBean entries in insertion order and keeps a selected index beside them; this class
 * is not Serializable.
 */
package com.mellenia.android.api.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries behind a spinner, with the index of the selected one.
 */
public class DictDataListBean {

	private List<DictBean> items = new ArrayList<DictBean>();
	private int posIdx;

	public DictDataListBean() {
	}

	public void addItem(long id, String name) {
		items.add(new DictBean(id, name));
	}

	public List<DictBean> getItems() {
		return items;
	}

	/**
	 * posIdx starts at 0 and is never checked against the list size.
	 */
	public int getPosIdx() {
		return posIdx;
	}

	public void setPosIdx(int posIdx) {
		this.posIdx = posIdx;
	}
}
