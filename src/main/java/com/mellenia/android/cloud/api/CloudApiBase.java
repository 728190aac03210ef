/*
 * Shared base for the cloud API wrappers. Subclasses build a form, often from pageParams or
 * toJsonArray, and call post, which appends the auth, user and device fields and passes the form
 * to the inherited request as a POST. The auth values live in static fields, so until init runs
 * every form carries the defaults: an empty token and key, and app_id 0. The user and device
 * fields are read fresh on each call, so signing in or out changes the next request.
 */
package com.mellenia.android.cloud.api;

import android.text.TextUtils;

import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.http.util.SecurityUtils;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.List;

import org.json.JSONArray;

/**
 * Base of the cloud wrappers. It keeps the app's auth values (set once by init) and adds them,
 * the signed-in user and the device to every cloud form.
 */
public class CloudApiBase extends MelleniaAPI
{
	private static String token = "";
	private static long appId = 0;
	private static String appKey = "";
	
	public static void init(String token, long appId, String appKey)
	{
		CloudApiBase.token = token;
		CloudApiBase.appId = appId;
		CloudApiBase.appKey = appKey;
	}
	
	/**
	 * user_id and session_id are sent only while a user is signed in; device is the same
	 * encrypted id that UserDeviceAPI.addDevice registers.
	 */
	protected static void addCommonParams(RequestParams params)
	{
		params.put("token", token);
		params.put("app_id", String.valueOf(appId));
		params.put("app_key", appKey);
		BaseApplication application = BaseApplication.getApplication();
		// With no application object, neither user fields nor the device field is added.
		UserInfoBean user = application != null ? application.getUserInfo() : null;
		if (user != null)
		{
			params.put("user_id", String.valueOf(user.getUserId()));
			params.put("session_id", user.getSessionId());
		}
		String device = application != null ? MobileUtils.getDeviceId(application) : null;
		// TextUtils.isEmpty covers both null and empty, so an unknown device id leaves the field
		// out.
		if (!TextUtils.isEmpty(device))
		{
			params.put("device", SecurityUtils.device_e(device));
		}
	}
	
	/**
	 * The cloud record counts of the signed-in user.
	 */
	public static void getCloudCount(RequestCallBack callback)
	{
		// The form starts empty, so only the common fields go out, and they identify the user.
		post("/api/Cloud/GetCloudCount", new RequestParams(), callback);
	}
	
	/**
	 * Adds the common params and queues the form as a POST.
	 */
	protected static void post(String url, RequestParams params, RequestCallBack callback)
	{
		addCommonParams(params);
		request(url, "POST", null, params, null, callback);
	}
	
	/**
	 * A form with page_index and the fixed page size of 20, plus search_key when it is non-empty.
	 */
	protected static RequestParams pageParams(String search, int pageIndex)
	{
		RequestParams params = new RequestParams();
		// A null or empty search leaves search_key out of the form entirely rather than sending it
		// empty.
		if (!TextUtils.isEmpty(search))
		{
			params.put("search_key", search);
		}
		params.put("page_index", String.valueOf(pageIndex));
		params.put("page_size", String.valueOf(DEF_PAGE_SIZE));
		return params;
	}
	
	/**
	 * The list as JSON array text, for example "[3,7]" or "[\"555\"]".
	 */
	protected static String toJsonArray(List<?> list)
	{
		JSONArray array = new JSONArray();
		for (Object item : list)
		{
			// JSONArray.put(Object) writes Long values as bare numbers and strings in quotes.
			array.put(item);
		}
		return array.toString();
	}
}
