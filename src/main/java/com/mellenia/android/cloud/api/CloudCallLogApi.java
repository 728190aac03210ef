/*
 * Builds the request parameters for the cloud call log endpoints and posts them through
 * CloudApiBase with the caller's callback. Listing, backup paging, adding, deleting and the
 * per-number statistics are independent calls that share no state. Paged calls start from
 * pageParams, and the batch deletes serialize their list through toJsonArray. The delete methods
 * return false without sending when the list is null or empty, and true once the request is
 * posted.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

/**
 * Static wrappers for the cloud call log endpoints.
 */
public class CloudCallLogApi extends CloudApiBase
{
	/**
	 * type 1 lists one row per number (its latest call, search filters the numbers); type 2 lists
	 * every call of the number given.
	 */
	public static void getCallLogList(RequestCallBack responseCallback, int type, String number, int pageIndex)
	{
		// The number goes to pageParams as its search text, so with type 1 it filters the numbers
		// and with type 2 it names the number whose calls are listed.
		RequestParams params = pageParams(number, pageIndex);
		params.put("type", String.valueOf(type));
		post("/api/CloudCallLog/GetList", params, responseCallback);
	}
	
	/**
	 * last_date is sent only when it is positive.
	 */
	public static void getCallLogBackupList(RequestCallBack responseCallback, long lastDate, int pageIndex)
	{
		RequestParams params = pageParams(null, pageIndex);
		// A lastDate of 0 or less leaves last_date out, so the request is the same as one built
		// with no date.
		if (lastDate > 0)
		{
			params.put("last_date", String.valueOf(lastDate));
		}
		post("/api/CloudCallLog/GetBackupList", params, responseCallback);
	}
	
	public static void addCallLog(RequestCallBack responseCallback, CalllogBean bean)
	{
		RequestParams params = new RequestParams();
		// number, type, date and duration are sent as separate fields, and the full bean JSON is
		// sent beside them in data.
		params.put("number", bean.getNumber());
		params.put("type", String.valueOf(bean.getType()));
		params.put("date", String.valueOf(bean.getDate()));
		params.put("duration", String.valueOf(bean.getDuration()));
		params.put("data", bean.toJsonObject().toString());
		post("/api/CloudCallLog/Add", params, responseCallback);
	}
	
	/**
	 * A null or empty list sends nothing and returns false.
	 */
	public static boolean batchDeleteCallLog(RequestCallBack responseCallback, ArrayList<Long> idList)
	{
		if (idList == null || idList.size() <= 0)
		{
			return false;
		}
		RequestParams params = new RequestParams();
		params.put("id_arr", toJsonArray(idList));
		post("/api/CloudCallLog/BatchDelete", params, responseCallback);
		return true;
	}
	
	/**
	 * Deletes every call of the numbers. A null or empty list sends nothing and returns false.
	 */
	public static boolean deleteByNumbers(RequestCallBack responseCallback, ArrayList<String> numbers)
	{
		if (numbers == null || numbers.size() <= 0)
		{
			return false;
		}
		RequestParams params = new RequestParams();
		// The numbers go as one number_arr array, so one request removes the calls of all of them.
		params.put("number_arr", toJsonArray(numbers));
		post("/api/CloudCallLog/DeleteByNumber", params, responseCallback);
		return true;
	}
	
	/**
	 * Call counts of the number: total, out, in, missed.
	 */
	public static void getCallStatistics(RequestCallBack responseCallback, String number)
	{
		RequestParams params = new RequestParams();
		// The number is put as given, and the statistics endpoints get no paging parameters.
		params.put("number", number);
		post("/api/CloudCallLog/GetCountByNumber", params, responseCallback);
	}
	
	/**
	 * Summed call durations of the number: total, out, in.
	 */
	public static void getCallStatisticsSummary(RequestCallBack responseCallback, String number)
	{
		RequestParams params = new RequestParams();
		params.put("number", number);
		post("/api/CloudCallLog/GetDurationByNumber", params, responseCallback);
	}
	
	/**
	 * The calls of the most-called numbers and the latest call: call_max, max_out, max_in, call_last.
	 */
	public static void getCallStatistic(RequestCallBack responseCallback)
	{
		// This request is sent with an empty parameter set.
		post("/api/CloudCallLog/GetStatistic", new RequestParams(), responseCallback);
	}
}
