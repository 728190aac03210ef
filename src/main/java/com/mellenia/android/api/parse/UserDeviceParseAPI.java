/*
 * Turns JSON response strings from the device endpoints into return values: the id of a newly
 * added device, a page of device records, or a page of per-date counts. Both list parsers follow
 * one path. They write "count" and "page" into the caller's PageNumberBean, then walk
 * "result_list" and build one bean per element. They return null for empty input, and on a JSON or
 * null-pointer error they return whatever list they have built so far.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.UserDeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDeviceParseAPI extends BaseParseAPI {

	/*****************************************************************************************************************
	 * function:添加设备
	 ****************************************************************************************************************/
	public static long addDevice(String result) {
		// Stays -1 only when result is empty; otherwise the value comes from BaseParseAPI.getLong.
		long deviceId = -1;

		if (!TextUtils.isEmpty(result)) {
			deviceId = BaseParseAPI.getLong("id", result);
		}

		return deviceId;
	}
	
	/***************************************************************************************************************** 
	 * function:获取设备列表
	 ****************************************************************************************************************/
	public static List<UserDeviceBean> getDeviceList(String result,PageNumberBean pageNumberBean) {
		// Stays null for empty input, so callers can tell that apart from an empty list, which
		// means no items or a failure before the first item.
		List<UserDeviceBean> ls = null;
		
		if (!TextUtils.isEmpty(result)) {
			ls = new ArrayList<UserDeviceBean>();

			try {
				JSONObject jo = new JSONObject(result);

				// "count" is passed to setTotalPage as it stands; no conversion by page size
				// happens here.
				int count = jo.getInt("count");
				int page = jo.getInt("page");

				// A null pageNumberBean throws here, which the catch below absorbs, so the method
				// returns an empty list.
				pageNumberBean.setTotalPage(count);
				pageNumberBean.setCurrentPage(page);

				JSONArray ja = jo.getJSONArray("result_list");
				int length = ja.length();
				
				// Every field uses a throwing getter, so a missing key ends the whole loop. For
				// example, if the third of five elements lacks "model", the returned list holds
				// only the first two devices.
				for (int i = 0; i < length; ++i) {
					JSONObject jOrder = ja.getJSONObject(i);

					UserDeviceBean userDeviceBean = new UserDeviceBean();
					userDeviceBean.setId(jOrder.getLong("id"));
					userDeviceBean.manufacturer = jOrder.getString("manufacturer");
					userDeviceBean.model = jOrder.getString("model");
					userDeviceBean.android_version = jOrder.getString("android_version");
					userDeviceBean.app_name = jOrder.getString("app_name");
					userDeviceBean.app_version = jOrder.getString("app_version");
					userDeviceBean.device_number = jOrder.getString("device_number");
					// The date is parsed with a null format, while the grouped list below passes
					// YMD.
					userDeviceBean.update_date = BaseParseAPI.getDateByFormat(jOrder.getString("update_date"), null);
					
					ls.add(userDeviceBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return ls;
	}
	
	/*****************************************************************************************************************
	 * function:分组获取设备列表
	 ****************************************************************************************************************/
	public static List<DateCountBean> getDateGroupList(String result, PageNumberBean pageNumberBean) {
		List<DateCountBean> ls = null;

		if (!TextUtils.isEmpty(result)) {
			ls = new ArrayList<DateCountBean>();

			try {
				JSONObject jo = new JSONObject(result);

				int count = jo.getInt("count");
				int page = jo.getInt("page");

				pageNumberBean.setTotalPage(count);
				pageNumberBean.setCurrentPage(page);

				JSONArray ja = jo.getJSONArray("result_list");
				int length = ja.length();
				for (int i = 0; i < length; ++i) {
					JSONObject jOrder = ja.getJSONObject(i);

					DateCountBean ldg = new DateCountBean();
					// The per-item key is "counts", unlike the top-level "count" read for paging.
					ldg.count = jOrder.getInt("counts");
					// Group dates are parsed with the YMD format.
					ldg.date = BaseParseAPI.getDateByFormat(jOrder.getString("date"), BaseParseAPI.YMD);

					ls.add(ldg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return ls;
	}
}
