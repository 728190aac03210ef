/*
 * Plain holder for the ad to show now, filled through its setters. It inherits the record id from
 * BaseBean and is Serializable through BaseBean's IResultBean, so it can be passed around whole.
 */
package com.mellenia.android.api.bean;

/**
 * The ad to show; the URLs are already resolved by the parser.
 */
public class AdvCurrentBean extends BaseBean {
	private static final long serialVersionUID = 3907410262745184301L;

	/**
	 * userId is a separate field from the inherited id; both stay 0 until set.
	 */
	private long userId;
	private String advName;
	private String title;
	private String summary;
	private String imageUrl;
	private String advUrl;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getAdvName() {
		return advName;
	}

	public void setAdvName(String advName) {
		this.advName = advName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAdvUrl() {
		return advUrl;
	}

	public void setAdvUrl(String advUrl) {
		this.advUrl = advUrl;
	}
}
