/*
 * Turns upload answers into the stored file path. The path is returned raw for the contact icon
 * and made absolute through BaseHttpAPI.getFileUrl for the comment file.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.BaseHttpAPI;

public class FileMgrParseAPI extends BaseParseAPI {

	/**
	 * The stored path as the server gave it (relative); it goes back to the server as photo_url.
	 * Null when missing or empty.
	 */
	public static String uploadContactIcon(final String result) {
		String url = getString("url", result);
		// isEmpty catches both a missing key, where getString gives null, and an empty value.
		return TextUtils.isEmpty(url) ? null : url;
	}

	/**
	 * The full file URL, so its MD5 matches the cache key HttpFileCacheWork uses for that URL.
	 */
	public static String uploadCommentFile(final String result) {
		String url = getString("url", result);
		return TextUtils.isEmpty(url) ? null : BaseHttpAPI.getFileUrl(url);
	}
}
