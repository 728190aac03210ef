/*
 * Builds a form for each cloud bookmark or browser search call and passes it to the inherited
 * post, which adds the shared auth, user and device fields and sends it as a POST. The paged lists
 * share pageParams, and the backup list calls pass no search text, so only page_index and
 * page_size go out. The reply goes to the callback. Only the delete calls return a value, which is
 * false when they send nothing.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

/**
 * Static wrappers for the cloud bookmark and browser search endpoints.
 */
public class BookmarkAPI extends CloudApiBase
{
	public static void query(RequestCallBack responseCallback, String search, int pageIndex)
	{
		post("/api/CloudBookmark/GetList", pageParams(search, pageIndex), responseCallback);
	}
	
	/**
	 * Ids of zero or less send nothing and return false.
	 */
	public static boolean delete(RequestCallBack responseCallback, long id)
	{
		if (id <= 0)
		{
			return false;
		}
		RequestParams params = new RequestParams();
		// The id goes out as a decimal string; for example, 17 becomes "17".
		params.put("id", String.valueOf(id));
		post("/api/CloudBookmark/Delete", params, responseCallback);
		return true;
	}
	
	/**
	 * A null or empty list sends nothing and returns false.
	 */
	public static boolean deleteList(RequestCallBack responseCallback, ArrayList<Long> idList)
	{
		if (idList == null || idList.size() <= 0)
		{
			return false;
		}
		RequestParams params = new RequestParams();
		// All ids go in one JSON array string; for example, ids 3 and 7 give "[3,7]".
		params.put("id_arr", toJsonArray(idList));
		post("/api/CloudBookmark/BatchDelete", params, responseCallback);
		return true;
	}
	
	public static void getBackupList(RequestCallBack responseCallback, int pageIndex)
	{
		post("/api/CloudBookmark/GetBackupList", pageParams(null, pageIndex), responseCallback);
	}
	
	public static void add(RequestCallBack responseCallback, BrowserBookmarkBean bean)
	{
		RequestParams params = new RequestParams();
		params.put("url", bean.getUrl());
		params.put("title", bean.getBTitle());
		// Numeric fields are turned into decimal strings, because the form holds only strings.
		params.put("visits", String.valueOf(bean.getVisits()));
		params.put("date", String.valueOf(bean.getDate()));
		params.put("created", String.valueOf(bean.getCreated()));
		params.put("bookmark", String.valueOf(bean.getBookmark()));
		// data carries the whole bean as JSON alongside the separate fields.
		params.put("data", bean.toJsonObject().toString());
		post("/api/CloudBookmark/Add", params, responseCallback);
	}
	
	public static void getSearchBackupList(RequestCallBack responseCallback, int pageIndex)
	{
		post("/api/CloudBookmark/GetSearchBackupList", pageParams(null, pageIndex), responseCallback);
	}
	
	public static void addSearch(RequestCallBack responseCallback, BrowserSearchBean bean)
	{
		RequestParams params = new RequestParams();
		// The search text is taken from the bean's title.
		params.put("search", bean.getBTitle());
		params.put("date", String.valueOf(bean.getDate()));
		params.put("data", bean.toJsonObject().toString());
		post("/api/CloudBookmark/AddSearch", params, responseCallback);
	}
}
