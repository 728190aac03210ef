/*
 * Adds account, contact and profile data, plus a session id and two timestamps, to the public user
 * fields. It is a plain holder filled through setters and is Serializable through BaseBean.
 */
package com.mellenia.android.api.bean;

/**
 * The logged-in user, or a row of the user list. Dates are millis.
 */
public class UserInfoBean extends UserBaseBean {
	private static final long serialVersionUID = 1738504927266715832L;

	/**
	 * userName is a separate field from the inherited nickName; neither is derived from the other.
	 */
	private String userName;
	private String realName;
	private String email;
	private String mobile;
	/**
	 * birthday is a long like the two dates below and is 0 until set.
	 */
	private long birthday;
	/**
	 * sexName is text kept beside the inherited int sex, and nothing here keeps the two in step.
	 */
	private String sexName;
	private String signature;
	private String introduce;
	private String idcard;
	/**
	 * sessionId is stored as set. Because it is a field of a Serializable bean, it is written out
	 * whenever the bean is serialized.
	 */
	private String sessionId;
	/**
	 * createDate and updateDate are longs, 0 until set.
	 */
	private long createDate;
	private long updateDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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
