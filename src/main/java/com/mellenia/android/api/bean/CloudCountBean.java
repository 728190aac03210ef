package com.mellenia.android.api.bean;

import java.io.Serializable;

/**
 * Per-category counts, filled by CloudParseAPI.getCount. Every field starts at 0 until set.
 */
public class CloudCountBean implements Serializable {
	private static final long serialVersionUID = -8240971751561259045L;

	private int contact;
	private int calllog;
	private int message;
	private int conversation;
	private int calendar;
	private int event;
	private int bookmark;
	private int search;
	private int alarm;
	private int	app;
	
	public int getContact() {
		return contact;
	}

	public void setContact(int contact) {
		this.contact = contact;
	}

	public int getCalllog() {
		return calllog;
	}

	public void setCalllog(int calllog) {
		this.calllog = calllog;
	}

	/**
	 * Filled from the JSON key "conv", not "conversation".
	 */
	public int getConversation() {
		return conversation;
	}

	public void setConversation(int conversation) {
		this.conversation = conversation;
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public int getCalendar() {
		return calendar;
	}

	public void setCalendar(int calendar) {
		this.calendar = calendar;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}
	
	public int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public int getSearch() {
		return search;
	}

	public void setSearch(int search) {
		this.search = search;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	/**
	 * The getter is named getApps, but it backs the field app. The parser fills it from the JSON
	 * key "apps".
	 */
	public int getApps() {
		return app;
	}

	public void setApps(int apps) {
		this.app = apps;
	}
}
