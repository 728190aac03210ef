package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.CloudCountBean;

public class CloudParseAPI extends BaseParseAPI {
	
	/**
	 * Returns null only for null or empty input. Whitespace is passed on to getInteger. Two JSON
	 * keys differ from the bean names: "conv" fills conversation and "apps" fills apps.
	 */
	public static CloudCountBean getCount(final String source){
		if( TextUtils.isEmpty(source) ) {
			return null;
		}
		
	    CloudCountBean	countBean = new CloudCountBean();
		
		countBean.setContact(getInteger("contact", source));
		countBean.setCalllog(getInteger("calllog", source));
		countBean.setMessage(getInteger("message", source));
		countBean.setConversation(getInteger("conv", source));
		countBean.setCalendar(getInteger("calendar", source));
		countBean.setEvent(getInteger("event", source));
		countBean.setBookmark(getInteger("bookmark", source));
		countBean.setSearch(getInteger("search", source));
		countBean.setAlarm(getInteger("alarm", source));
		countBean.setApps(getInteger("apps", source));
		
		return countBean;
	}
	 
}
