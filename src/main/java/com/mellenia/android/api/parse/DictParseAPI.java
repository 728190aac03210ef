package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.DictDataListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictParseAPI {
	private static final String RESULT_LIST = "result_list";
	
	/**
	 * Returns null for empty input, for malformed JSON, or when result_list is absent.
	 */
	public static ArrayList<DictBean> getSexList(final String source){
		if ( TextUtils.isEmpty( source ) ){
			return null;
		}
		
        ArrayList<DictBean> sexList = null;
		try {
			JSONObject		jsonResult = new JSONObject ( source );
			sexList = list(jsonResult.getJSONArray(RESULT_LIST), "id", "name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 	sexList;
	}
	
	/**
	 * Same shape and null cases as getSexList, reading id and name from result_list.
	 */
	public static ArrayList<DictBean> getPasswordProtectedQuestionListAll(final String source){
		if ( TextUtils.isEmpty( source ) ){
			return null;
		}
		
		ArrayList<DictBean> questionList = null;
		try {
			JSONObject		jsonResult = new JSONObject ( source );
			questionList = list(jsonResult.getJSONArray(RESULT_LIST), "id", "name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 	questionList;
	}
	
	/**
	 * Returns null for empty input or text that is not a JSON array. Otherwise it delegates to the
	 * JSONArray overload.
	 */
	public static List<DictBean> list(String json, String keyId, String keyName){
		if( TextUtils.isEmpty(json) ) {
			return null;
		}
		
		List<DictBean>		dictList = null;
		try {
			JSONArray jsonArray = new JSONArray(json);
			dictList = list(jsonArray, keyId, keyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 	dictList;
	}
	
	/**
	 * Never returns null for a non-null array. A bad element stops the loop and keeps the items
	 * already added, so the list can be partial.
	 */
	public static ArrayList<DictBean> list(JSONArray	jsonArray, String keyId, String keyName){
		if( jsonArray == null ) {
			return null;
		}
		
		ArrayList<DictBean> dictList = new ArrayList<DictBean>();
		try {
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				long id = jsonObject.getLong(keyId);
				String name = jsonObject.getString(keyName);
				DictBean	dictBean = new DictBean(id, name);
				dictList.add(dictBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dictList;
	}
	
	/**
	 * Each keyId value must be a numeric String. An Integer value fails the cast, and null or
	 * non-digit text fails Long.valueOf. Neither exception is caught.
	 */
	public static List<DictBean> list(List<Map<String, Object>> mapList, String keyId, String keyName){
		if ( mapList == null ) {
			return null;
		}
		
		List<DictBean> dictList = new ArrayList<DictBean>();
		for(Map<String, Object> map : mapList){
			long id = Long.valueOf((String) map.get(keyId)) ;
			String name = (String) map.get(keyName);
			DictBean dict = new DictBean(id, name);
			dictList.add(dict);
		}
		
		return dictList;
	}
	
	public static DictDataListBean parse(String json, String keyId, String keyName, long idSelected) {
		DictDataListBean data = new DictDataListBean();
		
        if( !TextUtils.isEmpty(json) ) {
        	try {
				JSONArray jsonArray = new JSONArray(json);
				
				// With no match the index stays 0, so the first item is selected. With duplicate
				// ids the last match wins.
				int idx = 0;
				for (int i = 0, count = jsonArray.length(); i < count; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					long id = jsonObject.getLong(keyId);
					String name = jsonObject.getString(keyName);
					data.addItem(id, name);
					if (id == idSelected) {
						idx = i;
					}
				}
				// Runs only if every element parses. After an error, data keeps the items read so
				// far and a position of 0.
				data.setPosIdx(idx);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		return data;
	}
}
