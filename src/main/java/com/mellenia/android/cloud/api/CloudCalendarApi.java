/*
 * Builds the request parameters for the cloud calendar and event endpoints and hands each request
 * to CloudApiBase.post, and the caller's RequestCallBack receives the answer. Paged calls start
 * from pageParams with the search text and page index, then add their own filters. Batch deletes
 * send their ids through toJsonArray. The delete methods check their input first and return
 * whether a request went out, so callers can tell an empty selection from a pending answer.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

/**
 * Static wrappers for the cloud calendar and event endpoints.
 */
public class CloudCalendarApi extends CloudApiBase
{
	/**
	 * All calendars (one unpaged list); search_key only when non-empty.
	 */
	public static void getCalendarList(RequestCallBack responseCallback, String search)
	{
		RequestParams params = new RequestParams();
		// A null or empty search leaves search_key out entirely rather than sending an empty
		// filter.
		if (search != null && !search.isEmpty())
		{
			params.put("search_key", search);
		}
		post("/api/CloudCalendar/GetCalendarList", params, responseCallback);
	}
	
	public static void getCalendar(RequestCallBack responseCallback, long id)
	{
		RequestParams params = new RequestParams();
		// The id travels as decimal text with no range check, so 0 or -1 is sent as "0" or "-1".
		params.put("id", String.valueOf(id));
		post("/api/CloudCalendar/GetCalendar", params, responseCallback);
	}
	
	/**
	 * calendar_id is sent only when positive, so -1 lists the events of every calendar.
	 */
	public static void getCalendarEvents(RequestCallBack responseCallback, long calendarId, String search, int pageIndex)
	{
		RequestParams params = pageParams(search, pageIndex);
		if (calendarId > 0)
		{
			params.put("calendar_id", String.valueOf(calendarId));
		}
		post("/api/CloudCalendar/GetEventList", params, responseCallback);
	}
	
	public static void getEventBackupList(RequestCallBack responseCallback, int pageIndex)
	{
		post("/api/CloudCalendar/GetEventBackupList", pageParams(null, pageIndex), responseCallback);
	}
	
	/**
	 * A null or empty list sends nothing and returns false.
	 */
	public static boolean deleteCalendarEvents(RequestCallBack responseCallback, ArrayList<Long> idList)
	{
		if (idList == null || idList.size() <= 0)
		{
			return false;
		}
		RequestParams params = new RequestParams();
		// All ids go in one id_arr field, so one request deletes the whole list.
		params.put("id_arr", toJsonArray(idList));
		post("/api/CloudCalendar/BatchDeleteEvent", params, responseCallback);
		return true;
	}
	
	/**
	 * Ids of zero or less send nothing and return false.
	 */
	public static boolean deleteCalendarEvent(RequestCallBack responseCallback, long id)
	{
		if (id <= 0)
		{
			return false;
		}
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		post("/api/CloudCalendar/DeleteEvent", params, responseCallback);
		return true;
	}
	
	public static void addCalendar(RequestCallBack responseCallback, CalendarBean bean)
	{
		RequestParams params = new RequestParams();
		params.put("display_name", bean.getDisplayName());
		// The full bean JSON goes in data, and display_name is also sent as its own field.
		params.put("data", bean.toJsonObject().toString());
		post("/api/CloudCalendar/AddCalendar", params, responseCallback);
	}
	
	/**
	 * The event goes into the cloud calendar cloudCalendarId.
	 */
	public static void addCalendarEvent(RequestCallBack responseCallback, CalendarEventBean bean, long cloudCalendarId)
	{
		RequestParams params = new RequestParams();
		// cloudCalendarId is sent as given, with no check that it is positive.
		params.put("calendar_id", String.valueOf(cloudCalendarId));
		params.put("title", bean.getTitle());
		params.put("dtstart", String.valueOf(bean.getDtstart()));
		params.put("data", bean.toJsonObject().toString());
		post("/api/CloudCalendar/AddEvent", params, responseCallback);
	}
}
