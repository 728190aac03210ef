/*
 * Plain holder for a whole ad record together with its position, price and counters. It is filled
 * through setters and is Serializable through BaseBean, and nothing here checks or derives any
 * value.
 */
package com.mellenia.android.api.bean;

/**
 * The full ad record (AdvParseAPI.getAdvInfo); dates are millis.
 */
public class AdvInfoBean extends BaseBean {
	private static final long serialVersionUID = -1187042606352791720L;

	/**
	 * userId is kept apart from the inherited id, which is the record's own id.
	 */
	private long userId;
	/**
	 * The four advPos fields form one group, kept apart from the ad's own advPrice below.
	 * advPosPriceType is an int code whose values are not checked here.
	 */
	private long advPosId;
	private String advPosName;
	private int advPosPriceType;
	private float advPosBuyPrice;
	private String advName;
	private String title;
	private float advPrice;
	/**
	 * viewCount and clickCount are ints that start at 0, and nothing in this class increments
	 * them.
	 */
	private int viewCount;
	private int clickCount;
	/**
	 * The start and end dates hold millis, so 0 means unset rather than a real day. No check keeps
	 * the start before the end.
	 */
	private long advStartDate;
	private long advEndDate;
	private String summary;
	/**
	 * imageUrl and advUrl are stored exactly as set; this class resolves nothing.
	 */
	private String imageUrl;
	private String advUrl;
	/**
	 * createDate and updateDate also hold millis and are 0 until set.
	 */
	private long createDate;
	private long updateDate;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAdvPosId() {
		return advPosId;
	}

	public void setAdvPosId(long advPosId) {
		this.advPosId = advPosId;
	}

	public String getAdvPosName() {
		return advPosName;
	}

	public void setAdvPosName(String advPosName) {
		this.advPosName = advPosName;
	}

	public int getAdvPosPriceType() {
		return advPosPriceType;
	}

	public void setAdvPosPriceType(int advPosPriceType) {
		this.advPosPriceType = advPosPriceType;
	}

	public float getAdvPosBuyPrice() {
		return advPosBuyPrice;
	}

	public void setAdvPosBuyPrice(float advPosBuyPrice) {
		this.advPosBuyPrice = advPosBuyPrice;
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

	public float getAdvPrice() {
		return advPrice;
	}

	public void setAdvPrice(float advPrice) {
		this.advPrice = advPrice;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public long getAdvStartDate() {
		return advStartDate;
	}

	public void setAdvStartDate(long advStartDate) {
		this.advStartDate = advStartDate;
	}

	public long getAdvEndDate() {
		return advEndDate;
	}

	public void setAdvEndDate(long advEndDate) {
		this.advEndDate = advEndDate;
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

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
}
