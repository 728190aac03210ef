/*
 * Requests the cloud browser statistic with an empty parameter set; the max and last values of the
 * answer are bookmark objects of the kind BackupStatisticParser reads.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * The cloud browser statistic: the most visited (max) and the latest (last) bookmark.
 */
public class CloudStatisticApi extends CloudApiBase
{
	public static void getStatistic(RequestCallBack responseCallback)
	{
		post("/api/CloudStatistic/GetStatistic", new RequestParams(), responseCallback);
	}
}
