package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.IResultBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.UserBaseBean;
import com.mellenia.android.api.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterParseAPI extends BaseParseAPI {
	
	/**
	 * Callers cast the result to FileAvatarBean. Any other IResultBean type throws
	 * ClassCastException, which the parsers here do not catch.
	 */
	public static IResultBean getUserAvatar(String source) {
		return getAvatar(source);
	}
	
	/**
	 * The login response has the same layout as the user-info response.
	 */
	public static UserInfoBean userLogin(final String source) {
		return getUserInfo(source);
	}
	
	/**
	 * Returns null for empty input, malformed JSON, or a missing "token" key.
	 */
	public static String getUserToken(String source){
		String	accessToken = null;
		if (!TextUtils.isEmpty(source)) {
			try {
				JSONObject jsonResult = new JSONObject(source);
				accessToken = jsonResult.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return accessToken;
	}
	
	/**
	 * user_id is read with getLong, so its absence throws. The catch then returns null.
	 */
	public static UserBaseBean getUserBaseInfo(String source) {
		UserBaseBean	userBaseBean = null;
		if (!TextUtils.isEmpty(source)) {
			try {
				JSONObject jsonResult = new JSONObject(source);
				userBaseBean = new UserBaseBean();
				userBaseBean.setUserId(jsonResult.getLong("user_id"));

				userBaseBean.setNickName(getString("nickname", jsonResult));
				userBaseBean.setSex(getInt("sex", jsonResult));

				// The avatar is a nested JSON string, parsed by getAvatar.
				userBaseBean.setAvatar((FileAvatarBean)getUserAvatar(getString("avatar", jsonResult)));
			} catch (JSONException e) {
				e.printStackTrace();
				userBaseBean = null;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return userBaseBean;
	}
	
	public static UserInfoBean getUserInfo(String source) {
		UserInfoBean	userInfo = null;
		if (!TextUtils.isEmpty(source)) {
			try {
				JSONObject jsonResult = new JSONObject(source);
				userInfo = new UserInfoBean();
				// Only user_id is read with a throwing getter. A missing user_id gives null.
				userInfo.setUserId(jsonResult.getLong("user_id"));

				userInfo.setUserName(getString("user_name", jsonResult));
				userInfo.setRealName(getString("realname", jsonResult));
				userInfo.setNickName(getString("nickname", jsonResult));

				userInfo.setEmail(getString("email", jsonResult));
				userInfo.setMobile(getString("mobile", jsonResult));

				final String birthDay = getString("birthday", jsonResult);
				// Dates are parsed only when present and non-empty. Otherwise the setter is not
				// called.
				if (!TextUtils.isEmpty(birthDay)) {
					userInfo.setBirthday(BaseParseAPI.getDateByFormat(birthDay, null));
				}

				userInfo.setSex(getInt("sex", jsonResult));
				userInfo.setSexName(getString("sexname", jsonResult));
				userInfo.setSignature(getString("signature", jsonResult));
				userInfo.setIntroduce(getString("introduce", jsonResult));

				userInfo.setAvatar((FileAvatarBean)getUserAvatar(getString("avatar", jsonResult)));

				userInfo.setIdcard(getString("idcard", jsonResult));

				userInfo.setSessionId(getString("session_id", jsonResult));

				final String createDate = getString("create_date", jsonResult);
				if (!TextUtils.isEmpty(createDate)) {
					userInfo.setCreateDate(BaseParseAPI.getDateByFormat(createDate, null));
				}

				final String updateDate = getString("update_date", jsonResult);
				if (!TextUtils.isEmpty(updateDate)) {
					userInfo.setUpdateDate(BaseParseAPI.getDateByFormat(updateDate, null));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				userInfo = null;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return userInfo;
	}
	
	/**
	 * 获取总数
	 * 
	 * @param source json串
	 * @return int 总数
	 */
	public static int getTotalCount(final String source) {
		// Empty input returns -1. Other values come from getInteger on the "count" key.
		if( TextUtils.isEmpty(source) ) {
			return -1;
		}

		return BaseParseAPI.getInteger("count", source);
	}
	
	/**
	 * Returns null only for empty input. The list is created before parsing, so a JSON error or a
	 * null pagenumberBean yields an empty list, and a mid-list error yields the users parsed so
	 * far.
	 */
	public static List<UserInfoBean> getUserList(String source, PageNumberBean	pagenumberBean) {
		List<UserInfoBean>	userList = null;
		if( !TextUtils.isEmpty(source) ) {
			userList = new ArrayList<UserInfoBean>();
			try {
				JSONObject jsonResult = new JSONObject(source);

				// The response's "count" value is stored through setTotalPage, and "page" through
				// setCurrentPage.
				pagenumberBean.setTotalPage(jsonResult.getInt("count"));
				pagenumberBean.setCurrentPage(jsonResult.getInt("page"));

				JSONArray jsonArray = jsonResult.getJSONArray("result_list");
				for (int i = 0, count = jsonArray.length(); i < count; i++) {
					JSONObject		jsonObject = jsonArray.getJSONObject(i);

					UserInfoBean	userInfoBean = new UserInfoBean();
					userInfoBean.setUserId(jsonObject.getLong("user_id"));
					userInfoBean.setUserName(getString("user_name", jsonObject));
					userInfoBean.setNickName(getString("nickname", jsonObject));
					userInfoBean.setSex(getInt("sex", jsonObject));

					userInfoBean.setAvatar((FileAvatarBean)getUserAvatar(getString("avatar",jsonObject)));

					final String updatedDate = getString("update_date", jsonObject);
					if (!TextUtils.isEmpty(updatedDate)) {
						userInfoBean.setUpdateDate(BaseParseAPI.getDateByFormat(updatedDate, null));
					}
					userList.add(userInfoBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return userList;
	}
	
	/**
	 * Returns null only for empty input. pageNumberBean must be non-null, otherwise the caught NPE
	 * leaves an empty list.
	 */
	public static List<DateCountBean> getDateGroupList(final String source, PageNumberBean	pageNumberBean) {
		if( TextUtils.isEmpty(source) ) {
			return null;
		}
		
		List<DateCountBean>	dateControlList = new ArrayList<DateCountBean>();
		try {
			JSONObject jsonResult = new JSONObject(source);
			
			pageNumberBean.setTotalPage(jsonResult.getInt("count"));
			pageNumberBean.setCurrentPage(jsonResult.getInt("page"));
			
			JSONArray jsonArray = jsonResult.getJSONArray("result_list");

			for(int i=0, count = jsonArray.length(); i < count; i++){
				JSONObject		joDateCount = jsonArray.getJSONObject(i);
				
				DateCountBean	dateCountBean = new DateCountBean();
				// The key is the plural "counts". Dates use the YMD format, not the default format
				// used elsewhere.
				dateCountBean.count = joDateCount.getInt("counts");
				dateCountBean.date = getDateByFormat(joDateCount.getString("date"), YMD);
				
				dateControlList.add(dateCountBean);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return dateControlList;
	}
}
