/*
 * Builds form parameters for the cloud contact endpoints and sends each one as a POST through the
 * request helper inherited from CloudApiBase, passing the caller's RequestCallBack through
 * unchanged. Every public method fills a fresh RequestParams, calls addCommonParams on it, then
 * calls request with a fixed endpoint path, and no state is kept between calls. Group and contact
 * writes share private builders that flatten a bean into string fields, with list-valued contact
 * data encoded as JSON array text. Paged lists send a page index with the inherited DEF_PAGE_SIZE,
 * and the delete methods return whether a request was sent at all.
 */
package com.mellenia.android.cloud.api;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CloudContactApi extends CloudApiBase
{
	/**
	 * Sends only the common fields; as these methods return nothing, any result reaches the caller
	 * through responseCallback.
	 */
	public static void getGroupAndContactCount(RequestCallBack responseCallback)
	{
		RequestParams params = new RequestParams();
		addCommonParams(params);
		request("/api/CloudContact/GetGroupAndContactCount", "POST", null, params, null, responseCallback);
	}
	
	public static void getGroupList(RequestCallBack responseCallback)
	{
		RequestParams params = new RequestParams();
		addCommonParams(params);
		request("/api/CloudContact/GetGroupListAll", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Sends the fields from buildGroupParams with no id, unlike updateGroup.
	 */
	public static void addGroup(RequestCallBack responseCallback, ContactGroupsBean bean)
	{
		RequestParams params = buildGroupParams(bean);
		if (params != null)
		{
			addCommonParams(params);
			request("/api/CloudContact/AddGroup", "POST", null, params, null, responseCallback);
		}
	}
	
	public static void updateGroup(RequestCallBack responseCallback, ContactGroupsBean bean)
	{
		RequestParams params = buildGroupParams(bean);
		if (params != null)
		{
			// Only the update adds the group id; the other fields match what addGroup sends.
			params.put("id", String.valueOf(bean.getId()));
			addCommonParams(params);
			request("/api/CloudContact/UpdateGroup", "POST", null, params, null, responseCallback);
		}
	}
	
	/**
	 * With a null bean the returned params are empty rather than null.
	 */
	private static RequestParams buildGroupParams(ContactGroupsBean bean)
	{
		RequestParams params = new RequestParams();
		if (bean != null)
		{
			params.put("title", String.valueOf(bean.getTitle()));
			// Notes are left out when null or empty, while title, visible and favorites are
			// written for every non-null bean.
			if (bean.getNotes() != null && bean.getNotes().length() > 0)
			{
				params.put("notes", String.valueOf(bean.getNotes()));
			}
			params.put("visible", String.valueOf(bean.getVisible()));
			params.put("favorites", String.valueOf(bean.getFavorites()));
		}
		return params;
	}
	
	
	/**
	 * A lastDate of zero or less omits last_date, so with lastDate 0 and pageIndex 2 only
	 * page_index "2", page_size and the common fields are sent.
	 */
	public static void getContactBackupList(RequestCallBack responseCallback, long lastDate, int pageIndex)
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
		request("/api/CloudContact/GetContactBackupList", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * A null or empty search leaves out search_key, so the request carries only the paging and
	 * common fields.
	 */
	public static void getContactList(RequestCallBack responseCallback, String search, int pageIndex)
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
		request("/api/CloudContact/GetContactList", "POST", null, params, null, responseCallback);
	}
	
	public static void getContactDetail(RequestCallBack responseCallback, long id)
	{
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		addCommonParams(params);
		request("/api/CloudContact/GetContactDetail", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Does nothing for a null number, so responseCallback is never used in that case. The cache
	 * key is the endpoint path with the number appended, e.g. number "12345" gives
	 * "/api/CloudContact/GetContactDetailByNumber/12345", and it is set on the callback before the
	 * request is issued.
	 */
	public static void getContactDetailByNumber(RequestCallBack responseCallback, String number)
	{
		if (number != null)
		{
			setUrlCache(responseCallback, "/api/CloudContact/GetContactDetailByNumber/" + number);
			RequestParams params = new RequestParams();
			params.put("number", String.valueOf(number));
			addCommonParams(params);
			request("/api/CloudContact/GetContactDetailByNumber", "POST", null, params, null, responseCallback);
		}
	}
	
	/**
	 * Sends every field from buildContactParams and adds no contact id.
	 */
	public static void addContact(RequestCallBack responseCallback, ContactBean bean)
	{
		RequestParams params = buildContactParams(bean);
		addCommonParams(params);
		request("/api/CloudContact/AddContact", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Builds the same fields as addContact, then adds the id, an optional new photo path and the
	 * ids of items to remove.
	 */
	public static void updateContact(RequestCallBack responseCallback, ContactBean bean, ArrayList<Long> delIdList)
	{
		RequestParams params = buildContactParams(bean);
		addCommonParams(params);
		params.put("id", String.valueOf(bean.getId()));
		// photo_url_new is sent only for a non-empty path, next to any photo_url written by the
		// builder.
		if(!TextUtils.isEmpty(bean.getNewUpdateIconPath())){
			params.put("photo_url_new", String.valueOf(bean.getNewUpdateIconPath()));
		}
		// Ids go out as JSON array text, e.g. delIdList [3, 7] gives del_id_arr "[3,7]"; a null or
		// empty list sends no del_id_arr.
		if (delIdList != null && delIdList.size() > 0)
		{
			JSONArray jArr = new JSONArray();
			
			Iterator<Long> iterator = delIdList.iterator();
			while (iterator.hasNext())
			{
				Long item = iterator.next();
				jArr.put(item);
			}
			
			params.put("del_id_arr", String.valueOf(jArr));
			
		}
		request("/api/CloudContact/UpdateContact", "POST", null, params, null, responseCallback);
	}
	
	/**
	 * Returns false without any request for an id of zero or less; true means only that the
	 * request was issued, not that the server deleted anything.
	 */
	public static boolean deleteContact(RequestCallBack responseCallback, long id)
	{
		if (id <= 0)
		{
			return false;
		}
		
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		addCommonParams(params);
		request("/api/CloudContact/DeleteContact", "POST", null, params, null, responseCallback);
		return true;
	}
	
	/**
	 * Returns false and sends nothing for a null or empty list; otherwise all ids travel in one
	 * request as id_arr, e.g. [10, 11, 12] becomes "[10,11,12]".
	 */
	public static boolean batchDeleteContact(RequestCallBack responseCallback, ArrayList<Long> idList)
	{
		if (idList != null && idList.size() > 0)
		{
			RequestParams params = new RequestParams();
			
			JSONArray jArr = new JSONArray();
			
			Iterator<Long> iterator = idList.iterator();
			while (iterator.hasNext())
			{
				Long item = iterator.next();
				jArr.put(item);
			}
			
			params.put("id_arr", String.valueOf(jArr));
			
			addCommonParams(params);
			request("/api/CloudContact/BatchDeleteContact", "POST", null, params, null, responseCallback);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Flattens a contact into string fields: the scalar values are written for every non-null
	 * bean, and each detail list is written only when non-null and non-empty, as the text of a
	 * JSON array built from each item's toJsonObject. The detail lists are accounts, groups,
	 * phones, mail, IM, nicknames, notes, organisations, events, relations, structured names,
	 * postal addresses and web sites.
	 */
	private static RequestParams buildContactParams(ContactBean bean)
	{
		RequestParams params = new RequestParams();
		if (bean != null)
		{
			params.put("display_name", String.valueOf(bean.getDisplayName()));
			
			// photo_url is omitted when null or empty.
			if (!TextUtils.isEmpty(bean.getPhotoUrl()))
			{
				params.put("photo_url", String.valueOf(bean.getPhotoUrl()));
			}
			
			params.put("has_phone_number", String.valueOf(bean.getHasPhoneNumber()));
			params.put("times_contacted", String.valueOf(bean.getTimesContacted()));
			params.put("starred", String.valueOf(bean.getStarred()));
			params.put("custom_ringtone", String.valueOf(bean.getCustomRingtone()));
			params.put("send_to_voicemail", String.valueOf(bean.getSendToVoicemail()));
			params.put("last_time_contacted", String.valueOf(bean.getLastTimeContacted()));
			
			// listData is reused for each list below, and every block follows this pattern: two
			// account entries give account as a two-element JSON array string, while an empty list
			// leaves the key out.
			List<IBackupBean> listData = bean.getAccountList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("account", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getGroupList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("grp", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getPhoneList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("phone", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getMailList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("email", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getImList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("im", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getNickList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("nick", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getNoteList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("note", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getOrgList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("org", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getEventList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("event", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getRelaList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("relation", String.valueOf(jArr.toString()));
			}
			
			listData = bean.getStruNameList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("struname", String.valueOf(jArr.toString()));
			}
			
			
			listData = bean.getPostalList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("postal", String.valueOf(jArr.toString()));
			}
			
			
			listData = bean.getWebList();
			if (listData != null && listData.size() > 0)
			{
				JSONArray jArr = new JSONArray();
				
				Iterator<IBackupBean> iterator = listData.iterator();
				while (iterator.hasNext())
				{
					IBackupBean item = iterator.next();
					jArr.put(item.toJsonObject());
				}
				
				params.put("web", String.valueOf(jArr.toString()));
			}
		}
		
		params.put("date", String.valueOf(bean.getDate()));
		
		return params;
	}
	
	
}
