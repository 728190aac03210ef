// Stand-in for the maker's base library (com.android.module.log): tagged logging.
package com.android.module.log;

import android.util.Log;

public class Logger {

	/** Only while LoggerConfig.DEBUG is true. */
	public static void v(Object tag, String msg) {
		if (LoggerConfig.DEBUG) {
			Log.v(toTag(tag), msg);
		}
	}

	public static void e(Object tag, String msg) {
		Log.e(toTag(tag), msg);
	}

	/** A tag that is not a String becomes its class's simple name. */
	private static String toTag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		return null == tag ? "Logger" : tag.getClass().getSimpleName();
	}
}
