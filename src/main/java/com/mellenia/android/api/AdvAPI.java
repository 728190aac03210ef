/*
 * Static wrappers for the ad endpoints. Each method packs its arguments as text into a fresh
 * RequestParams and passes the path, "POST" and the callback to the inherited request, so the
 * answer reaches only the callback. No state is kept between calls, and the three methods can be
 * called in any order.
 */
package com.mellenia.android.api;

import com.mellenia.android.http.util.SecurityUtils;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class AdvAPI extends MelleniaAPI {
	/** 获取当前广告 **/
	private static final String URL_GET_CURRENT_ADV = "/api/Adv/GetCurrentAdv";
	/** 添加或统计广告用户信息 **/
	private static final String URL_ADD_OR_COUNT_USER_INFO = "/api/Adv/AddOrCountUserInfo";
	/** 统计广告点击次数 **/
	private static final String URL_ADD_USER_CLICK_COUNT = "/api/Adv/AddUserClickCount";

	/**
	 * pos is put as given, with no empty or null check, unlike the other methods here, which pass
	 * their text through String.valueOf first.
	 */
	public static void getCurrentAdv(RequestCallBack callback, String pos) {
		RequestParams parameters = new RequestParams();
		parameters.put("adv_pos", pos);

		request(URL_GET_CURRENT_ADV, "POST", null, parameters, null, callback);
	}

	/**
	 * Counts a view; the server keeps the statistics dimensions of Defs.ADV_USER_TYPE_*. The
	 * device goes out only as SecurityUtils.device_e(device).
	 */
	public static void addOrCountUserInfo(RequestCallBack callback, long advId, String manufacturer, String model,
			String androidVersion, String appName, String appVersion, String device) {
		RequestParams parameters = new RequestParams();
		parameters.put("adv_id", String.valueOf(advId));
		// String.valueOf turns a null argument into the text "null", so no value handed to put is
		// null.
		parameters.put("manufacturer", String.valueOf(manufacturer));
		parameters.put("model", String.valueOf(model));
		parameters.put("android_version", String.valueOf(androidVersion));
		parameters.put("app_name", String.valueOf(appName));
		parameters.put("app_version", String.valueOf(appVersion));
		parameters.put("device", SecurityUtils.device_e(device));

		request(URL_ADD_OR_COUNT_USER_INFO, "POST", null, parameters, null, callback);
	}

	public static void addUserClickCount(RequestCallBack callback, long advId, String appName, String appVersion, String device) {
		RequestParams parameters = new RequestParams();
		parameters.put("adv_id", String.valueOf(advId));
		parameters.put("app_name", String.valueOf(appName));
		parameters.put("app_version", String.valueOf(appVersion));
		// Of the fields sent, only device passes through SecurityUtils.device_e. advId goes as its
		// decimal text, so 42 becomes "42".
		parameters.put("device", SecurityUtils.device_e(device));

		request(URL_ADD_USER_CLICK_COUNT, "POST", null, parameters, null, callback);
	}
}
