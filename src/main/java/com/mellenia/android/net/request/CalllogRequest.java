/*
 * Gives the call log page request names that forward to CloudCallLogApi, with the callback passed
 * straight through.
 */
package com.mellenia.android.net.request;

import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.httpclient.RequestCallBack;

import java.util.ArrayList;

/**
 * The call log list page's names for the cloud call log wrappers.
 */
public class CalllogRequest {

	/**
	 * One row per number.
	 */
	public static void queryList(RequestCallBack responseCallback, int pageIndex) {
		// Apart from the callback, only the page index varies; the 1 and the null are fixed for
		// this page.
		CloudCallLogApi.getCallLogList(responseCallback, 1, null, pageIndex);
	}

	/**
	 * Deletes every cloud call of the numbers; false (nothing sent) for a null or empty list.
	 */
	public static boolean deleteBackup(RequestCallBack responseCallback, ArrayList<String> numbers) {
		// Returns whatever deleteByNumbers returns.
		return CloudCallLogApi.deleteByNumbers(responseCallback, numbers);
	}
}
