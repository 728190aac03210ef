/*
 * Plain holder for the server's answer about addresses, status, version and flags, filled through
 * setters. Unlike the api beans, it has no id and is not Serializable.
 */
package com.mellenia.android.api.bean;

/**
 * Server info: status 1 = upgrade, version > 1 = the app is too old.
 */
public class ServerInfoBean {

	/**
	 * apiUrl and fileUrl are kept exactly as given; nothing here joins them with paths.
	 */
	private String apiUrl;
	private String fileUrl;
	/**
	 * status and version start at 0, and showAdv and email start at false, until they are set.
	 */
	private int status;
	private int version;
	private String company;
	private String prompt;
	private boolean showAdv;
	private boolean email;

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public boolean isShowAdv() {
		return showAdv;
	}

	public void setShowAdv(boolean showAdv) {
		this.showAdv = showAdv;
	}

	public boolean isEmail() {
		return email;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}
}
