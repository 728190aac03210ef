package com.mellenia.android.api.bean;

/**
 * Fields mirror the parameters of UserFeedbackAPI.add and updateReply. The author is a nested
 * UserBaseBean.
 */
public class UserFeedbackBean extends BaseBean {
	private static final long serialVersionUID = 88545824370205343L;

	public String manufacturer;
	public String model;
	public String android_version;
	public String app_name;
	public String app_version;
    public String title;
    public String content;
    public String  reply_content;
    public long   reply_user_id;
    public long    reply_date;
    public long    update_date;
    
    public UserBaseBean user;
    
}
