/*
 * Reads values out of the text of a JSON answer. Each public helper first runs the private parse,
 * which turns empty or malformed text into null, and then falls back to null, 0 or false, so
 * callers must treat those results as missing. The text-based overloads parse the text again on
 * every call.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.IResultBean;
import com.mellenia.android.http.util.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that never throw: a missing key, empty or bad text gives null, 0 or false.
 */
public class BaseParseAPI {
	public static final String YMD = "yyyy-MM-dd";
	public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

	private static JSONObject parse(final String source) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}
		try {
			return new JSONObject(source);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * True when the answer is a JSON object whose "result" is 0.
	 */
	public static boolean isSuccResult(final String result) {
		JSONObject json = parse(result);
		// optInt with the default -1 makes a missing "result" fail, while a numeric string such as
		// "0" is coerced and passes.
		return json != null && json.optInt("result", -1) == 0;
	}

	public static String getString(final String key, final String source) {
		JSONObject json = parse(source);
		return json == null ? null : getString(key, json);
	}

	/**
	 * A nested object or array comes back as its JSON text.
	 */
	public static String getString(final String key, final JSONObject json) {
		// isNull is true for both a missing key and JSON null, so either gives null. A number 12
		// comes back as "12".
		if (json == null || json.isNull(key)) {
			return null;
		}
		return String.valueOf(json.opt(key));
	}

	public static int getInt(final String key, final JSONObject json) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static int getInteger(final String key, final String source) {
		return getInt(key, parse(source));
	}

	public static long getLong(final String key, final String source) {
		JSONObject json = parse(source);
		return json == null ? 0 : json.optLong(key, 0);
	}

	/**
	 * A null pattern means YMDHMS; empty or unparsable text gives 0.
	 */
	public static long getDateByFormat(final String date, final String pattern) {
		Date d = DateUtils.getDateByFormat(date, pattern == null ? YMDHMS : pattern);
		// A failed parse gives 0, which cannot be told apart from the epoch itself.
		return d == null ? 0 : d.getTime();
	}

	/**
	 * The avatar object {"id":..,"url":".."} as a FileAvatarBean with the full file URL.
	 */
	public static IResultBean getAvatar(final String source) {
		JSONObject json = parse(source);
		if (json == null) {
			return null;
		}
		FileAvatarBean avatar = new FileAvatarBean();
		// A missing id gives 0, and a missing url gives an empty text that is still passed to
		// BaseHttpAPI.getFileUrl.
		avatar.setId(json.optLong("id"));
		avatar.setUrl(BaseHttpAPI.getFileUrl(json.optString("url")));
		return avatar;
	}
}
