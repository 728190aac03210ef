/*
 * Pages through the user's cloud alarm list and uploads one alarm as separate form fields plus its
 * full JSON. Both calls go through the inherited post, which adds the shared auth fields.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * Static wrappers for the cloud alarm endpoints.
 */
public class CloudAlarmApi extends CloudApiBase
{
	public static void requestBackupList(RequestCallBack responseCallback, String search, int pageIndex)
	{
		post("/api/CloudAlarm/GetList", pageParams(search, pageIndex), responseCallback);
	}
	
	public static void addAlarm(RequestCallBack responseCallback, AlarmBean bean)
	{
		RequestParams params = new RequestParams();
		// Numbers and flags are sent as decimal strings, for example hour 7 as "7"; message and
		// alert go in as they are.
		params.put("hour", String.valueOf(bean.getHour()));
		params.put("minutes", String.valueOf(bean.getMinutes()));
		params.put("daysofweek", String.valueOf(bean.getDaysofweek()));
		params.put("alarmtime", String.valueOf(bean.getAlarmtime()));
		params.put("enabled", String.valueOf(bean.getEnabled()));
		params.put("vibrate", String.valueOf(bean.getVibrate()));
		params.put("message", bean.getMessage());
		params.put("alert", bean.getAlert());
		params.put("data", bean.toJsonObject().toString());
		post("/api/CloudAlarm/Add", params, responseCallback);
	}
}
