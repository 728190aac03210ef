package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.http.util.SecurityUtils;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class UserDeviceAPI extends MelleniaAPI {
	/** 获取设备列表 **/
	private static final String	URL_DEVICE_LIST = "/api/UserDevice/GetDeviceList";
	/** 获取日期分组列表 **/
	private static final String	URL_DATE_GROUP_LIST = "/api/UserDevice/GetDateGroupList";
	/** 添加设备记录 **/
	private static final String	URL_ADD_DEVICE = "/api/UserDevice/Add";
	
	/** 非法设备 **/
	private static final String[] INVALIDE_DEVICE = { "genymotion", "unknown" };
	
	/**
	 * Null or empty names are not invalid, so addDevice still sends a record without the device
	 * field. Matching is case-insensitive and on the whole string: "Genymotion" matches, but
	 * "genymotion-x" does not.
	 */
	private static boolean isInvalidDevice(String device) {
		if ( TextUtils.isEmpty ( device ) ) {
			return false;
		}
		
		for ( String deviceName : INVALIDE_DEVICE ) {
			if ( deviceName.equalsIgnoreCase ( device ) ) {
				return true;
			}
		}
		
		return false;
	}
	
	public static void getDeviceList ( RequestCallBack callback, String date, int pageIndex ) {
		RequestParams parameters = new RequestParams();
		if ( !TextUtils.isEmpty(date) ) {
			parameters.put ( "date", date );
		}
		parameters.put ( "page_index", String.valueOf ( pageIndex ) );
		// Page size is fixed at 20, so page_index alone selects the window.
		parameters.put ( "page_size", String.valueOf ( DEF_PAGE_SIZE ) );
		
		request(URL_DEVICE_LIST, "POST", null, parameters, null, callback);
    }
	
	public static void getDateGroupList ( RequestCallBack callback, int pageIndex ) {
		RequestParams parameters = new RequestParams();
		parameters.put ( "page_index", String.valueOf ( pageIndex ) );
		parameters.put ( "page_size", String.valueOf ( DEF_PAGE_SIZE ) );
		
		request(URL_DATE_GROUP_LIST, "POST", null, parameters, null, callback);
    }
	
	/**
	 * For a listed device this returns without sending anything and never calls the callback. Null
	 * text fields go through String.valueOf and are sent as "null".
	 */
	public static void addDevice ( RequestCallBack callback, String device, String brand, String model, String androidVersion, String appName, String appVersion	) {
		if ( isInvalidDevice ( device ) ) {
			return ;
		}
		
		RequestParams parameters = new RequestParams();
		if ( !TextUtils.isEmpty(device) ) {
			// The raw device string is never sent. Only the value from SecurityUtils.device_e goes
			// out.
			parameters.put("device", SecurityUtils.device_e(device));
		}
		
		parameters.put("manufacturer", String.valueOf(brand));
		parameters.put("model", String.valueOf(model));
		parameters.put("android_version", String.valueOf(androidVersion));
		parameters.put("app_name", appName);
		parameters.put("app_version", String.valueOf(appVersion));
		
		request(URL_ADD_DEVICE, "POST", null, parameters, null, callback);
    }

}
