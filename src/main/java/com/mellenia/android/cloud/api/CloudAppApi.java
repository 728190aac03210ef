/*
 * Lists, batch-deletes and adds the user's cloud app records. Each call is a form sent through the
 * inherited post with the shared auth fields.
 */
package com.mellenia.android.cloud.api;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

/**
 * Static wrappers for the user's backed-up app records in the cloud (metadata only).
 */
public class CloudAppApi extends CloudApiBase
{
	public static void loadPage(RequestCallBack responseCallback, String search, int pageIndex)
	{
		post("/api/CloudApp/GetList", pageParams(search, pageIndex), responseCallback);
	}
	
	/**
	 * A null or empty list sends nothing and returns false.
	 */
	public static boolean deleteItems(RequestCallBack responseCallback, ArrayList<Long> idList)
	{
		if (idList == null || idList.size() <= 0)
		{
			return false;
		}
		RequestParams params = new RequestParams();
		// The ids go in one JSON array string such as "[3,7]", the same format BookmarkAPI uses.
		params.put("id_arr", toJsonArray(idList));
		post("/api/CloudApp/BatchDelete", params, responseCallback);
		return true;
	}
	
	/**
	 * icon_path, the stored path of the uploaded icon, is sent only when non-empty.
	 */
	public static void addApp(RequestCallBack responseCallback, AppsBean bean, String iconPath)
	{
		RequestParams params = new RequestParams();
		params.put("name", bean.getName());
		params.put("packages", bean.getPackages());
		params.put("version", bean.getVersion());
		// file_size goes out as a decimal string of the bean's value.
		params.put("file_size", String.valueOf(bean.getFileSize()));
		// Skipping an empty path leaves icon_path out of the form instead of sending an empty
		// value.
		if (!TextUtils.isEmpty(iconPath))
		{
			params.put("icon_path", iconPath);
		}
		post("/api/CloudApp/Add", params, responseCallback);
	}
}
