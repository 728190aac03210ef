/*
 * Builds form parameters for the cloud message and conversation endpoints and sends each one as a
 * POST through the inherited request helper, with results returned only through the caller's
 * RequestCallBack. Each public method fills a new RequestParams, adds the common parameters, then
 * calls request with a fixed path, and nothing is stored between calls. Message and conversation
 * writes go through private builders that turn a bean into string fields. The batch deletes encode
 * id lists as JSON array text and return whether a request was sent.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CloudMessageApi extends CloudApiBase
{
	/**
	 * type is forwarded unchanged as the only field besides the common ones.
	 */
	public static void getMessageCount(RequestCallBack responseCallback, int type)
	{
		RequestParams params = new RequestParams();
		
		params.put("type", String.valueOf(type));
		
		addCommonParams(params);
		request("/api/CloudMessage/GetCount", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * last_date is sent only for a lastDate above zero; page_size is always DEF_PAGE_SIZE.
	 */
	public static void getMessageBackupList(RequestCallBack responseCallback, long lastDate, int pageIndex)
	{
		RequestParams params = new RequestParams();
		
		if (lastDate > 0)
		{
			params.put("last_date", String.valueOf(lastDate));
		}
		
		params.put("page_index", String.valueOf(pageIndex));
		// 分页显示
		params.put("page_size", String.valueOf(DEF_PAGE_SIZE));
		addCommonParams(params);
		request("/api/CloudMessage/GetBackupList", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Lists the messages of one thread a page at a time, sending threadId as given.
	 */
	public static void getListByThread(RequestCallBack responseCallback, long threadId, int pageIndex)
	{
		RequestParams params = new RequestParams();
		
		params.put("thread_id", String.valueOf(threadId));
		params.put("page_index", String.valueOf(pageIndex));
		// 分页显示
		params.put("page_size", String.valueOf(DEF_PAGE_SIZE));
		
		addCommonParams(params);
		request("/api/CloudMessage/GetListByThread", "POST", null, params, null, responseCallback);
	}
	
	public static void getMessageDetail(RequestCallBack responseCallback, long id)
	{
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		addCommonParams(params);
		request("/api/CloudMessage/GetDetail", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * buildMessageParams writes to bean itself, so a null address or body on the caller's object
	 * becomes an empty string.
	 */
	public static void addMessage(RequestCallBack responseCallback, MessageBean bean)
	{
		RequestParams params = buildMessageParams(bean);
		addCommonParams(params);
		request("/api/CloudMessage/Add", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Returns false and sends nothing unless threadId is positive and idList has at least one id;
	 * e.g. threadId 4 with ids [8, 9] sends thread_id "4" and id_arr "[8,9]".
	 */
	public static boolean batchDeleteMessage(RequestCallBack responseCallback, long threadId, ArrayList<Long> idList)
	{
		if (threadId <= 0 || idList == null || idList.size() <= 0)
		{
			return false;
		}
		
		RequestParams params = new RequestParams();
		
		JSONArray jArr = new JSONArray();
		
		Iterator<Long> iterator = idList.iterator();
		while (iterator.hasNext())
		{
			Long item = iterator.next();
			jArr.put(item);
		}
		
		params.put("thread_id", String.valueOf(threadId));
		params.put("id_arr", String.valueOf(jArr));
		addCommonParams(params);
		request("/api/CloudMessage/BatchDelete", "POST", null, params, null, responseCallback);
		return true;
	}
	
	private static RequestParams buildMessageParams(MessageBean bean)
	{
		RequestParams params = new RequestParams();
		
		if (bean != null)
		{
			// Null address and body are replaced on the bean itself with empty strings, so both
			// are sent as empty text rather than as the word null, and the caller's bean keeps the
			// change.
			if (bean.getAddress() == null)
			{
				bean.setAddress("");
			}
			
			if (bean.getBody() == null)
			{
				bean.setBody("");
			}
			
			params.put("thread_id", String.valueOf(bean.getThreadId()));
			params.put("address", String.valueOf(bean.getAddress()));
			
			// subject is left out when null or empty; the other fields are always written for a
			// non-null bean.
			if (bean.getSubject() != null && bean.getSubject().length() > 0)
			{
				params.put("subject", String.valueOf(bean.getSubject()));
			}
			
			params.put("body", String.valueOf(bean.getBody()));
			params.put("read", String.valueOf(bean.getRead()));
			params.put("type", String.valueOf(bean.getType()));
			params.put("status", String.valueOf(bean.getStatus()));
			params.put("protocol", String.valueOf(bean.getProtocol()));
			params.put("reply_path_present", String.valueOf(bean.getReplyPathPresent()));
			params.put("service_center", String.valueOf(bean.getServiceCenter()));
			params.put("locked", String.valueOf(bean.getLocked()));
			params.put("person", String.valueOf(bean.getPerson()));
			params.put("seen", String.valueOf(bean.getSeen()));
			params.put("advanced_seen", String.valueOf(bean.getAdvancedSeen()));
			params.put("marker", String.valueOf(bean.getMarker()));
			params.put("source", String.valueOf(bean.getSource()));
			params.put("date_sent", String.valueOf(bean.getDateSent()));
			params.put("out_time", String.valueOf(bean.getOutTime()));
			params.put("timed", String.valueOf(bean.getTimed()));
			params.put("date", String.valueOf(bean.getDate()));
			params.put("deleted", String.valueOf(bean.getDeleted()));
		}
		
		return params;
	}
	
	
	
	/**
	 * Pages conversation backups the same way getMessageBackupList pages messages, with last_date
	 * sent only above zero.
	 */
	public static void getConversationBackupList(RequestCallBack responseCallback, long lastDate, int pageIndex)
	{
		RequestParams params = new RequestParams();
		
		if (lastDate > 0)
		{
			params.put("last_date", String.valueOf(lastDate));
		}
		
		params.put("page_index", String.valueOf(pageIndex));
		// 分页显示
		params.put("page_size", String.valueOf(DEF_PAGE_SIZE));
		
		addCommonParams(params);
		request("/api/CloudMessage/GetBackupConvList", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * search_key is sent only for a non-null, non-empty search.
	 */
	public static void getConversationList(RequestCallBack responseCallback, String search, int pageIndex)
	{
		RequestParams params = new RequestParams();
		
		if (search != null && !search.isEmpty())
		{
			params.put("search_key", String.valueOf(search));
		}
		
		params.put("page_index", String.valueOf(pageIndex));
		// 分页显示
		params.put("page_size", String.valueOf(DEF_PAGE_SIZE));
		
		addCommonParams(params);
		request("/api/CloudMessage/GetConvList", "POST", null, params, null, responseCallback);
	}
	
	public static void addConversation(RequestCallBack responseCallback, ConversationBean bean)
	{
		RequestParams params = buildConversationParams(bean);
		addCommonParams(params);
		request("/api/CloudMessage/AddConv", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Sends the same fields as addConversation; the thread_id inside them is the only identifier
	 * in the request.
	 */
	public static void updateConversation(RequestCallBack responseCallback, ConversationBean bean)
	{
		RequestParams params = buildConversationParams(bean);
		addCommonParams(params);
		request("/api/CloudMessage/UpdateConv", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Returns false for a null or empty list; otherwise all thread ids go in one thread_arr, e.g.
	 * [1, 5] becomes "[1,5]".
	 */
	public static boolean batchDeleteConversation(RequestCallBack responseCallback, ArrayList<Long> threadList)
	{
		if (threadList != null && threadList.size() > 0)
		{
			RequestParams params = new RequestParams();
			
			JSONArray jArr = new JSONArray();
			
			Iterator<Long> iterator = threadList.iterator();
			while (iterator.hasNext())
			{
				Long item = iterator.next();
				jArr.put(item);
			}
			
			params.put("thread_arr", String.valueOf(jArr));
			addCommonParams(params);
			request("/api/CloudMessage/BatchDeleteConv", "POST", null, params, null, responseCallback);
			return true;
		}
		return false;
	}
	
	/**
	 * The suppression covers the cast of the raw recipients list below.
	 */
	@SuppressWarnings("unchecked")
	private static RequestParams buildConversationParams(ConversationBean bean)
	{
		RequestParams params = new RequestParams();
		
		if (bean != null)
		{
			params.put("thread_id", String.valueOf(bean.getThreadId()));
			params.put("snippet", String.valueOf(bean.getSnippet()));
			params.put("snippet_cs", String.valueOf(bean.getSnippet_cs()));
			params.put("has_attach", String.valueOf(bean.isHasAttach()));
			params.put("has_read", String.valueOf(bean.isRead()));
			params.put("type", String.valueOf(bean.getType()));
			params.put("error", String.valueOf(bean.isHasError()));
			params.put("msg_count", String.valueOf(bean.getMsgCount()));
			params.put("date", String.valueOf(bean.getDate()));
			
			
			// getRecipients is read as a raw List and cast to List<IBackupBean>, so each element
			// must implement IBackupBean or the assignment in the loop throws ClassCastException.
			// A null or empty list leaves recipient_ids out.
			List listData = bean.getRecipients();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = ((List<IBackupBean>) listData).iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("recipient_ids", String.valueOf(jArr.toString()));
			}
		}
		
		return params;
	}
	
	/**
	 * Sends only thread_id with the common fields.
	 */
	public static void getStatisticCount(RequestCallBack responseCallback, long threadId)
	{
		RequestParams params = new RequestParams();
		
		params.put("thread_id", String.valueOf(threadId));
		
		addCommonParams(params);
		request("/api/CloudMessage/GetStatisticCount", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * The cache key is the bare endpoint path, set on the callback before the request, as no
	 * request field varies here.
	 */
	public static void getContactGroup(RequestCallBack responseCallback)
	{
		setUrlCache(responseCallback, "/api/CloudMessage/GetContactGroup");
		RequestParams params = new RequestParams();
		addCommonParams(params);
		request("/api/CloudMessage/GetContactGroup", "POST", null, params, null, responseCallback);
	}
	
}
