package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.bean.AdvCurrentBean;
import com.mellenia.android.api.bean.AdvInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvParseAPI {
	
	/**
	 * 获取广告信息
	 * 
	 * @param source
	 *            http返回的json字符串
	 * @return 广告信息
	 */
	public static AdvInfoBean getAdvInfo(final String source) {
		AdvInfoBean advInfo = null;
		// The trim check rejects whitespace-only input, which TextUtils.isEmpty lets through. Such
		// input returns null.
		if (!TextUtils.isEmpty(source) && source.trim().length() > 0) {
			try {
				JSONObject jsonResult = new JSONObject(source);
				// The bean exists before any key is read. A missing key throws and is caught, so
				// the caller gets a partly filled bean, not null.
				advInfo = new AdvInfoBean();
				advInfo.setId(jsonResult.getLong("id"));
				advInfo.setUserId(jsonResult.getLong("user_id"));

				advInfo.setAdvPosId(jsonResult.getLong("adv_pos_id"));
				advInfo.setAdvPosName(jsonResult.getString("adv_pos_title"));
				advInfo.setAdvPosPriceType(jsonResult.getInt("adv_pos_price_type"));
				// The price arrives as a double and is narrowed to float, so it can lose
				// precision.
				advInfo.setAdvPosBuyPrice((float) jsonResult.getDouble("adv_pos_buy_price"));

				advInfo.setAdvName(jsonResult.getString("adv_name"));
				advInfo.setTitle(jsonResult.getString("title"));
				advInfo.setAdvPrice((float) jsonResult.getDouble("adv_price"));
				advInfo.setViewCount(jsonResult.getInt("view_count"));
				advInfo.setClickCount(jsonResult.getInt("click_count"));

				advInfo.setAdvStartDate(BaseParseAPI.getDateByFormat(jsonResult.getString("adv_start_date"), null));
				advInfo.setAdvEndDate(BaseParseAPI.getDateByFormat(jsonResult.getString("adv_end_date"), null));

				advInfo.setSummary(jsonResult.getString("summary"));
				advInfo.setImageUrl(BaseHttpAPI.getFileUrl(jsonResult.getString("image_url")));
				advInfo.setAdvUrl(BaseHttpAPI.getHttpUrl(jsonResult.getString("adv_url")));

				advInfo.setCreateDate(BaseParseAPI.getDateByFormat(jsonResult.getString("create_date"), null));
				advInfo.setUpdateDate(BaseParseAPI.getDateByFormat(jsonResult.getString("update_date"), null));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return advInfo;
	}
	
	/**
	 * Reads only a subset of getAdvInfo's keys. A missing key likewise leaves a partly filled bean
	 * rather than null.
	 */
	public static AdvCurrentBean getCurrentAdv ( final String source ) {
		AdvCurrentBean	advCurrent = null;
		if ( !TextUtils.isEmpty ( source ) && source.trim ( ).length ( ) > 0 ) {
			try {
				JSONObject	jsonObject = new JSONObject ( source );
				advCurrent = new AdvCurrentBean ( );
				
				advCurrent.setId ( jsonObject.getLong ( "id" ) );
				advCurrent.setUserId ( jsonObject.getLong ( "user_id" ) );
				advCurrent.setAdvName ( jsonObject.getString ( "adv_name" ) );
				advCurrent.setTitle ( jsonObject.getString ( "title" ) );
				advCurrent.setSummary ( jsonObject.getString ( "summary" ) );
				advCurrent.setImageUrl ( BaseHttpAPI.getFileUrl ( jsonObject.getString ( "image_url" ) ) );
				// Here adv_url is resolved with getHttpUrl, while image_url goes through
				// getFileUrl.
				advCurrent.setAdvUrl ( BaseHttpAPI.getHttpUrl ( jsonObject.getString ( "adv_url" ) ) );
			} catch ( JSONException e ) {
				e.printStackTrace();
			} catch ( NullPointerException e ) {
				e.printStackTrace();
			}
		}
		
		return advCurrent;
	}
}
