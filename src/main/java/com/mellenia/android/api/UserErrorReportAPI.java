/*
 * Posts one crash report, made of device and app fields plus the content text, through the
 * inherited request; the answer goes to the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class UserErrorReportAPI extends MelleniaAPI {
	/** 添加错误报告 **/
	private static final String URL_ADD_ERROR_REPORT = "/api/UserErrorReport/Add";

	/**
	 * content is the stack text of the crash.
	 */
	public static void addErrorReport(RequestCallBack callback, String manufacturer, String model, String androidVersion,
			String appName, String appVersion, String content) {
		RequestParams parameters = new RequestParams();
		// Every argument passes through String.valueOf, so a null one is sent as the text "null"
		// instead of being handed to put as null.
		parameters.put("manufacturer", String.valueOf(manufacturer));
		parameters.put("model", String.valueOf(model));
		parameters.put("android_version", String.valueOf(androidVersion));
		parameters.put("app_name", String.valueOf(appName));
		parameters.put("app_version", String.valueOf(appVersion));
		parameters.put("content", String.valueOf(content));

		request(URL_ADD_ERROR_REPORT, "POST", null, parameters, null, callback);
	}
}
