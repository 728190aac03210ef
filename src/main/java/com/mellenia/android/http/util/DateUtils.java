/*
 * Formats and parses dates with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads. The default locale and time zone apply.
 */
package com.mellenia.android.http.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text in the default time zone.
 */
public class DateUtils {

    public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
    public static final String dateFormatYMD = "yyyy-MM-dd";
    public static final String dateFormatHMS = "HH:mm:ss";

    public static String getCurrentDate(final String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * "" for a negative time, which callers use for "no date".
     */
    public static String getStringByFormat(final long milliseconds, final String format) {
        if (milliseconds < 0) {
            // Only negative times give ""; 0 is formatted as the epoch in the local zone.
            return "";
        }
        return new SimpleDateFormat(format).format(new Date(milliseconds));
    }

    /**
     * null for empty or unparsable text.
     */
    public static Date getDateByFormat(final String strDate, final String format) {
        if (TextUtils.isEmpty(strDate)) {
            return null;
        }
        try {
            // parse reads from the start of the text and ignores what follows, so text with extra
            // characters after a full date still parses.
            return new SimpleDateFormat(format).parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

}
