/*
 * Turns a seven-bit day mask into a comma-separated list of the locale's short weekday names, or
 * into one label when no day or every day is set.
 */
package com.mellenia.android.backup.ui.utils;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import android.content.Context;

import com.android.common.MRes;

/**
 * Formats the alarm clock provider's daysofweek bitmask: bit 0 is Monday ... bit 6 is Sunday.
 */
public class DaysOfWeekFormatter {
	/**
	 * Maps each bit index to a Calendar constant, which in turn indexes the array from
	 * getShortWeekdays.
	 */
	private static final int[] DAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	private int days = 0;

	public void setDaysOfWeek(int days) {
		this.days = days;
	}

	public String format(Context context, boolean showNever) {
		if (days == 0) {
			return showNever ? MRes.getResString(context, "never") : "";
		}
		// Only the low seven bits are tested, so 0x7f and 0xff both give every_day. For example,
		// 0x05 sets bits 0 and 2 and gives the names for Monday and Wednesday.
		if ((days & 0x7f) == 0x7f) {
			return MRes.getResString(context, "every_day");
		}
		String[] names = new DateFormatSymbols().getShortWeekdays();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < DAYS.length; i++) {
			if ((days & (1 << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(names[DAYS[i]]);
			}
		}
		return sb.toString();
	}
}
