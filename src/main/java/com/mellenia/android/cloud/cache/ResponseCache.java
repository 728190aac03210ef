/*
 * A static store over one SharedPreferences file named response_cache. init must run first. Keys
 * are built by appending the user id, so user 42 reads count_42 and sync_date_42.
 */
package com.mellenia.android.cloud.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user values kept between runs in the application's preferences: the last cloud count body
 * (count_<userId>) and the date of the last message the message sync handled (sync_date_<userId>).
 * Before init, reads give null / -1 and writes do nothing.
 */
public class ResponseCache {

	private static SharedPreferences prefs = null;

	public static void init(Context context) {
		// A null context leaves prefs as it was; taking the application context keeps no
		// shorter-lived context alive.
		if (context != null)
			prefs = context.getApplicationContext().getSharedPreferences("response_cache", Context.MODE_PRIVATE);
	}

	public static String load(long userId) {
		return prefs != null ? prefs.getString("count_" + userId, null) : null;
	}

	public static void save(long userId, String body) {
		// apply writes in the background, so load sees the value at once even though it may not
		// yet be on disk.
		if (prefs != null)
			prefs.edit().putString("count_" + userId, body).apply();
	}

	public static long getLastSyncDate(long userId) {
		return prefs != null ? prefs.getLong("sync_date_" + userId, -1) : -1;
	}

	public static void setLastSyncDate(long userId, long date) {
		if (prefs != null)
			prefs.edit().putLong("sync_date_" + userId, date).apply();
	}
}
