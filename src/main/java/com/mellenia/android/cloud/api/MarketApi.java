/*
 * Each public query maps to one category number and delegates to queryApps, so all three use the
 * GetAppList endpoint and differ only in category.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * Pages the market catalogue of contact (category 1), dialer (2) and SMS (3) apps.
 */
public class MarketApi extends CloudApiBase
{
	public static void queryContacts(RequestCallBack responseCallback, int pageIndex)
	{
		queryApps(responseCallback, 1, pageIndex);
	}
	
	public static void queryCallLogs(RequestCallBack responseCallback, int pageIndex)
	{
		queryApps(responseCallback, 2, pageIndex);
	}
	
	public static void querySms(RequestCallBack responseCallback, int pageIndex)
	{
		queryApps(responseCallback, 3, pageIndex);
	}
	
	/**
	 * No search text is passed to pageParams, and category is added as decimal text after the page
	 * parameters.
	 */
	private static void queryApps(RequestCallBack responseCallback, int category, int pageIndex)
	{
		RequestParams params = pageParams(null, pageIndex);
		params.put("category", String.valueOf(category));
		post("/api/Market/GetAppList", params, responseCallback);
	}
}
