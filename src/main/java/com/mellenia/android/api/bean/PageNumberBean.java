/*
 * Tracks the current and total page of a paged list; this class is not Serializable.
 */
package com.mellenia.android.api.bean;

/**
 * Paging state; pages are 1-based and totalPage is 0 until the first answer.
 */
public class PageNumberBean {

	private int currentPage = 1;
	private int totalPage = 0;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Restores exactly the initial values, so a list can start again from page 1.
	 */
	public void reset() {
		currentPage = 1;
		totalPage = 0;
	}
}
