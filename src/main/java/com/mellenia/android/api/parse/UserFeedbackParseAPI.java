/*
 * Parses a paged list of feedback items into UserFeedbackBean objects, each carrying a nested
 * UserBaseBean built from the same JSON element's user fields. As in the device parser, "count"
 * and "page" go into the caller's PageNumberBean before "result_list" is walked. Empty input
 * yields null, and a JSON or null-pointer error yields the items built so far. The avatar string
 * is handed to UserCenterParseAPI.getUserAvatar and cast to FileAvatarBean.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.UserBaseBean;
import com.mellenia.android.api.bean.UserFeedbackBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackParseAPI extends BaseParseAPI {
	
	/*****************************************************************************************************************
	 * function:获取反馈列表
	 ****************************************************************************************************************/
	public static List<UserFeedbackBean> getList(String result,PageNumberBean pageNumberBean) {
		List<UserFeedbackBean> ls = null;
	
		if (!TextUtils.isEmpty(result)) {
			ls = new ArrayList<UserFeedbackBean>();
	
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

					UserFeedbackBean userFeedbackBean = new UserFeedbackBean();
					
					userFeedbackBean.setId(jOrder.getLong("id"));
					// The user object must exist before the user fields below are set on it.
					userFeedbackBean.user = new UserBaseBean();
					// Avatar and sex go through BaseParseAPI helpers, while the other fields use
					// the JSONObject's own getters, which throw on a missing key and end the loop.
					String avatarString = BaseParseAPI.getString("avatar", jOrder);
					userFeedbackBean.user.setUserId(jOrder.getLong("user_id"));
					userFeedbackBean.user.setNickName(jOrder.getString("nickname"));
					userFeedbackBean.user.setAvatar((FileAvatarBean) UserCenterParseAPI.getUserAvatar(avatarString));
					userFeedbackBean.user.setSex(BaseParseAPI.getInt("sex", jOrder));
					userFeedbackBean.manufacturer = jOrder.getString("manufacturer");
					userFeedbackBean.model = jOrder.getString("model");
					userFeedbackBean.android_version = jOrder.getString("android_version");
					userFeedbackBean.app_name = jOrder.getString("app_name");
					userFeedbackBean.app_version = jOrder.getString("app_version");
					userFeedbackBean.title = jOrder.getString("title");
					userFeedbackBean.content = jOrder.getString("content");
					// An unanswered item has a null reply_user_id, read as 0.
					userFeedbackBean.reply_user_id = jOrder.optLong("reply_user_id");
					userFeedbackBean.reply_content = jOrder.getString("reply_content");
					
					// org.json's getString turns a JSON null into the text "null". That is why
					// both empty and "null" are skipped, which leaves reply_date unset for
					// unanswered items.
					String tmpDateString = jOrder.getString("reply_date");
					if (!TextUtils.isEmpty(tmpDateString) && !tmpDateString.equalsIgnoreCase("null")) {
						userFeedbackBean.reply_date = UserFeedbackParseAPI.getDateByFormat(tmpDateString,null);
					}
					
					// The same variable is reused for the update date, with the same null-text
					// check.
					tmpDateString = jOrder.getString("update_date");
					if (!TextUtils.isEmpty(tmpDateString) && !tmpDateString.equalsIgnoreCase("null")) {
						userFeedbackBean.update_date = UserFeedbackParseAPI.getDateByFormat(tmpDateString,null);
					}					
					
					// An item is added only after all its fields have parsed, so a failure
					// mid-item never adds a half-built bean.
					ls.add(userFeedbackBean);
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
