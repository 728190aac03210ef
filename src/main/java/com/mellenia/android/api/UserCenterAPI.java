/*
 * Static wrappers for the user-center endpoints. Each method builds a fresh RequestParams from its
 * arguments and posts it. Login and register go through the inherited userLogin overload, every
 * other call goes through request, and results come back only through the callback. The list calls
 * share the inherited PAGE_INDEX and PAGE_SIZE keys and always send DEF_PAGE_SIZE as the size, so
 * callers choose only the page.
 */
package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class UserCenterAPI extends MelleniaAPI {
	/** 用户登录 **/
	private static final String URL_USER_LOGIN = "/api/UserCenter/UserLogin";
	/** 用户注册 **/
	private static final String URL_USER_REGISTER = "/api/UserCenter/UserRegister";
	/** 用户基本信息 **/
	private static final String URL_USER_BASE_INFO = "/api/UserCenter/GetUserBaseInfo";
	/** 用户列表 **/
	private static final String URL_USER_LIST = "/api/UserCenter/GetUserList";
	/** 日期分组列表 **/
	private static final String URL_DATE_GROUP_LIST = "/api/UserCenter/GetDateGroupList";
	/** 用户总数 **/
	private static final String URL_TOTAL_COUNT = "/api/UserCenter/GetTotalCount";
	/** 发送验证邮件 **/
	private static final String URL_SEND_VALIDATE_EMAIL = "/api/UserCenter/SendValidateEmail";
	/** 获取手机验证码 **/
	private static final String URL_REQUEST_MOBILE_CODE = "/api/UserCenter/RequestMobileCode";
	/** 修改手机号 **/
	private static final String URL_UPDATE_MOBILE = "/api/UserCenter/UpdateMobile";
	/** 修改密码 **/
	private static final String URL_UPDATE_PASSWORD = "/api/UserCenter/UpdatePassword";

	/**
	 * Jumps the queue; the answer sets the session cookie.
	 */
	public static void userLogin(RequestCallBack callback, String userName, String password) {
		RequestParams parameters = new RequestParams();
		parameters.put("user_name", userName);
		parameters.put("password", password);

		// Sent through the userLogin overload rather than request, the same route userRegister
		// takes.
		userLogin(URL_USER_LOGIN, "POST", null, parameters, null, callback);
	}

	/**
	 * Answers like userLogin (the user and the session cookie).
	 */
	public static void userRegister(RequestCallBack callback, String userName, String password) {
		RequestParams parameters = new RequestParams();
		parameters.put("user_name", userName);
		parameters.put("password", password);

		// Shares userLogin's route, so whatever that overload does with a login answer applies
		// here too.
		userLogin(URL_USER_REGISTER, "POST", null, parameters, null, callback);
	}

	public static void getUserBaseInfo(RequestCallBack callback, long userId) {
		RequestParams parameters = new RequestParams();
		// userId goes as its decimal text, so 1007 is sent as "1007".
		parameters.put("user_id", String.valueOf(userId));

		request(URL_USER_BASE_INFO, "POST", null, parameters, null, callback);
	}

	/**
	 * date ("yyyy-MM-dd") is sent only when not empty.
	 */
	public static void getUserList(RequestCallBack callback, String date, int pageIndex) {
		RequestParams parameters = new RequestParams();
		// TextUtils.isEmpty is true for both null and "", so either one leaves the date key out of
		// the request.
		if (!TextUtils.isEmpty(date)) {
			parameters.put("date", date);
		}
		parameters.put(PAGE_INDEX, String.valueOf(pageIndex));
		// The page size is fixed to DEF_PAGE_SIZE. With pageIndex 3 the request carries the page
		// index "3" and that size, both as text.
		parameters.put(PAGE_SIZE, String.valueOf(DEF_PAGE_SIZE));

		request(URL_USER_LIST, "POST", null, parameters, null, callback);
	}

	public static void getDateGroupList(RequestCallBack callback, int pageIndex) {
		RequestParams parameters = new RequestParams();
		// The same paging pair as getUserList, without a date.
		parameters.put(PAGE_INDEX, String.valueOf(pageIndex));
		parameters.put(PAGE_SIZE, String.valueOf(DEF_PAGE_SIZE));

		request(URL_DATE_GROUP_LIST, "POST", null, parameters, null, callback);
	}

	public static void getTotalCount(RequestCallBack callback) {
		// There are no arguments, so an empty RequestParams is posted.
		request(URL_TOTAL_COUNT, "POST", null, new RequestParams(), null, callback);
	}

	public static void sendValidateEmail(RequestCallBack callback, String email) {
		RequestParams parameters = new RequestParams();
		parameters.put("email", email);

		request(URL_SEND_VALIDATE_EMAIL, "POST", null, parameters, null, callback);
	}

	public static void requestMobileCode(RequestCallBack callback, String mobile) {
		RequestParams parameters = new RequestParams();
		// mobile is put as given, with no format check on this side.
		parameters.put("mobile", mobile);

		request(URL_REQUEST_MOBILE_CODE, "POST", null, parameters, null, callback);
	}

	public static void updateMobile(RequestCallBack callback, String mobile, String code) {
		RequestParams parameters = new RequestParams();
		parameters.put("mobile", mobile);
		parameters.put("code", code);

		request(URL_UPDATE_MOBILE, "POST", null, parameters, null, callback);
	}

	public static void updatePassword(RequestCallBack callback, String oldPassword, String newPassword) {
		RequestParams parameters = new RequestParams();
		// The old and new passwords go as given under separate keys; no comparison or length check
		// happens here.
		parameters.put("old_password", oldPassword);
		parameters.put("new_password", newPassword);

		request(URL_UPDATE_PASSWORD, "POST", null, parameters, null, callback);
	}
}
