// Stand-in for the maker's base library (com.android.common): list time labels.
package com.android.common;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimestampUtils {

	/**
	 * A label relative to now ("5 minutes ago", "Yesterday"); a time older than a week becomes a
	 * date, in the given pattern when one is passed (null means the platform's date format).
	 */
	public static String getTimeState(Context ctx, long millis, String pattern) {
		long now = System.currentTimeMillis();
		if (null != pattern && now - millis >= DateUtils.WEEK_IN_MILLIS) {
			return new SimpleDateFormat(pattern).format(millis);
		}
		return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/** The time when the date is today, the date otherwise; "" for no date (0 or less). */
	public static String getTimeString(Context ctx, long millis, String pattern) {
		if (millis <= 0) {
			return "";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		boolean sameYear = then.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		if (sameYear && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return DateUtils.formatDateTime(ctx, millis, DateUtils.FORMAT_SHOW_TIME);
		}
		if (null != pattern) {
			return new SimpleDateFormat(pattern).format(millis);
		}
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
		if (!sameYear) {
			flags |= DateUtils.FORMAT_SHOW_YEAR;
		}
		return DateUtils.formatDateTime(ctx, millis, flags);
	}
}
