/*
 * Reads the password-recovery responses. It answers whether any security question exists, returns
 * a recovered password string, and returns the three question ids or the three question and answer
 * pairs. The class does not extend BaseParseAPI and calls its static helpers by class name. The
 * two object parsers return null for empty input or unparsable JSON. A missing key after parsing
 * leaves a partly filled result.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.UserPwdQuestionResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordParseAPI {
	
	/*****************************************************************************************************************
	 * function:用户查找密码
	 ****************************************************************************************************************/
	public static boolean userPwdFindQuesionExist(String result) {		
		// A count of 1 or more means the user has a question; for example, count 0 gives false.
		return BaseParseAPI.getInteger("count",result) >= 1;
	}
	
	/*****************************************************************************************************************
	 * function:验证问题结果 
	 ****************************************************************************************************************/
	public static String validatePwdQuesionResultAll(String result) {
		return BaseParseAPI.getString("password",result);
	}
	
	/*****************************************************************************************************************
	 * function:获取密码设置问题Id列表 
	 ****************************************************************************************************************/
	public static List<Long> getPasswordQuestionIdAll(String result) {
		List<Long> list = null;
		
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				
				// The list is created only after the JSON parses. Malformed JSON therefore returns
				// null, while a missing "question_id2" returns a list holding just the first id.
				list = new ArrayList<Long>();
				list.add(object.getLong("question_id1"));
				list.add(object.getLong("question_id2"));
				list.add(object.getLong("question_id3"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/*****************************************************************************************************************
	 * function:获取密码设置问题结果列表 
	 ****************************************************************************************************************/
	public static UserPwdQuestionResult getPwdQuesionResultAll(String result) {
		UserPwdQuestionResult obj = null;
		
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jo = new JSONObject(result);
				
				// The bean exists before its setters run. A missing "answer2", for example,
				// returns a bean with only question 1 filled.
				obj = new UserPwdQuestionResult();
				obj.setQuestionId1(jo.getLong("question_id1"));
				obj.setAnswer1(jo.getString("answer1"));
				obj.setQuestionId2(jo.getLong("question_id2"));
				obj.setAnswer2(jo.getString("answer2"));
				obj.setQuestionId3(jo.getLong("question_id3"));
				obj.setAnswer3(jo.getString("answer3"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
}
