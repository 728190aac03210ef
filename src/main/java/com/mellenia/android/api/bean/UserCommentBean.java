/*
 * Holds one comment with its author, date and an ordered list of typed parts. addContent appends
 * parts and getContents hands out the live list.
 */
package com.mellenia.android.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One comment made of parts; a part's type is one of Defs.MSG_TYPE_* (0 text with its length, 2 a
 * sound URL with its duration in seconds).
 */
public class UserCommentBean extends BaseBean {
	private static final long serialVersionUID = -2984301175906317345L;

	/**
	 * Content implements Serializable on its own because the bean's list is serialized with the
	 * bean, and that needs every element to be Serializable.
	 */
	public static class Content implements Serializable {
		private static final long serialVersionUID = 7342919604436521008L;

		public int type;
		public String content;
		public int length;
	}

	private long detailId;
	private long userId;
	private String userName;
	private FileAvatarBean avatar;
	private long date;
	private List<Content> contents = new ArrayList<Content>();

	public long getDetailId() {
		return detailId;
	}

	public void setDetailId(long detailId) {
		this.detailId = detailId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public FileAvatarBean getAvatar() {
		return avatar;
	}

	public void setAvatar(FileAvatarBean avatar) {
		this.avatar = avatar;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Appends parts in call order, so they read back in the order they were added. type and length
	 * are stored without checks.
	 */
	public void addContent(int type, String content, int length) {
		Content c = new Content();
		c.type = type;
		c.content = content;
		c.length = length;
		contents.add(c);
	}

	/**
	 * Returns the list itself, so changes a caller makes to it change the bean.
	 */
	public List<Content> getContents() {
		return contents;
	}
}
