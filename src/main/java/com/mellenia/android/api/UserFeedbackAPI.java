package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class UserFeedbackAPI extends MelleniaAPI {
	/** 个人反馈列表 **/
	private static final String URL_GET_MY_LIST		= "/api/UserFeedback/GetMyList";
	/** 反馈列表 **/
	private static final String URL_GET_LIST		= "/api/UserFeedback/GetList";
	/** 添加反馈 **/
	private static final String URL_ADD_FEEDBACK	= "/api/UserFeedback/Add";
	/** 修改反馈 **/
	private static final String URL_UPDATE_FEEDBACK	= "/api/UserFeedback/Update";
	/** 反馈回复消息 **/
	private static final String URL_UPDATE_REPLY_FEEDBACK = "/api/UserFeedback/UpdateReply";
	

	/**
	 * Page size is fixed at 20, the same as in getList.
	 */
	public static void getMyList(RequestCallBack callback, int pageIndex) {
		RequestParams parameters = new RequestParams();
		parameters.put("page_index", String.valueOf(pageIndex));
		parameters.put("page_size", String.valueOf(DEF_PAGE_SIZE));
		
		request(URL_GET_MY_LIST, "POST", null, parameters, null, callback);
	}
	
	public static void getList(RequestCallBack callback, int pageIndex) {
		RequestParams parameters = new RequestParams();
		parameters.put("page_index", String.valueOf(pageIndex));
		parameters.put("page_size", String.valueOf(DEF_PAGE_SIZE));
		
		request(URL_GET_LIST, "POST", null, parameters, null, callback);
	}
	
	/**
	 * If title or content is empty, this returns without a request and the callback is never
	 * invoked. Device fields pass through String.valueOf, so a null value is sent as the text
	 * "null".
	 */
	public static void add(RequestCallBack callback, String brand, String model, String androidVersion, String appName, String appVersion, String title, String content){
		if ( TextUtils.isEmpty ( title ) || TextUtils.isEmpty ( content ) ){
			return ;
		}
		
		RequestParams parameters = new RequestParams();
		parameters.put("manufacturer", String.valueOf(brand));
		parameters.put("model", String.valueOf(model));
		parameters.put("android_version", String.valueOf(androidVersion));
		parameters.put("app_name", appName);
		parameters.put("app_version", String.valueOf(appVersion));
		
		parameters.put("title", String.valueOf(title));
		parameters.put("content", String.valueOf(content));
		
		request(URL_ADD_FEEDBACK, "POST", null, parameters, null, callback);
	}
	
	/**
	 * Only title and content can change. An empty value for either skips the request silently,
	 * with no callback.
	 */
	public static void update(RequestCallBack callback, long id, String title, String content){
		if ( TextUtils.isEmpty ( title ) || TextUtils.isEmpty ( content ) ){
			return ;
		}
		
		RequestParams parameters = new RequestParams();
		parameters.put("id", String.valueOf(id));
		parameters.put("title", String.valueOf(title));
		parameters.put("content", String.valueOf(content));
		
		request(URL_UPDATE_FEEDBACK, "POST", null, parameters, null, callback);
	}
	
	/**
	 * An empty reply skips the request and never calls back, so callers cannot tell it was
	 * dropped.
	 */
	public static void updateReply(RequestCallBack callback, long id, String replyContent){
		if ( TextUtils.isEmpty ( replyContent ) ){
			return ;
		}
		
		RequestParams parameters = new RequestParams();
		parameters.put("id", String.valueOf(id));
		parameters.put("reply_content", String.valueOf(replyContent));
		
		request(URL_UPDATE_REPLY_FEEDBACK, "POST", null, parameters, null, callback);
	}
}
