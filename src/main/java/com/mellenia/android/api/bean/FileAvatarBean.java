/*
 * Holds an avatar's url next to the inherited id, with no checks or derivation.
 */
package com.mellenia.android.api.bean;

/**
 * A user's avatar file; url is the full address on the file server.
 */
public class FileAvatarBean extends BaseBean {
	private static final long serialVersionUID = 6300154470781640929L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
