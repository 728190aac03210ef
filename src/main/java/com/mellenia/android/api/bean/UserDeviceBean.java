package com.mellenia.android.api.bean;

/**
 * Most fields share names with the parameters sent by UserDeviceAPI.addDevice.
 */
public class UserDeviceBean extends BaseBean {
	private static final long serialVersionUID = -8349715172093336872L;
	
	public String device_number;
	public String manufacturer;
	public String model;
	public String android_version;
	public String app_name;
	public String app_version;
	public long date;
	public long update_date;
	
	public int count;
	
}
