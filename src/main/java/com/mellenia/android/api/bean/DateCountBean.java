/*
 * Pairs a count with a day in public fields, with no accessors.
 */
package com.mellenia.android.api.bean;

/**
 * One row of a per-day count list; date is the millis of the day.
 */
public class DateCountBean extends BaseBean {
	private static final long serialVersionUID = -6839014250977153021L;

	public int count;
	public long date;
}
