/*
 * Holds the fields shown for any user, beside the inherited id, and is the base that UserInfoBean
 * extends.
 */
package com.mellenia.android.api.bean;

/**
 * The public face of a user.
 */
public class UserBaseBean extends BaseBean {
	private static final long serialVersionUID = -5229011470916345183L;

	/**
	 * userId is separate from the inherited id; both are 0 until set.
	 */
	private long userId;
	private String nickName;
	private int sex;
	/**
	 * avatar stays null until set.
	 */
	private FileAvatarBean avatar;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public FileAvatarBean getAvatar() {
		return avatar;
	}

	public void setAvatar(FileAvatarBean avatar) {
		this.avatar = avatar;
	}
}
