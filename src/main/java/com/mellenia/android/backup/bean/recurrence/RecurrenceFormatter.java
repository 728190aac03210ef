/*
 * Renders an RRULE as localized text. setRrule, and optionally setStartTime, must be called before
 * getRepeatString. That method splits the rule into key=value parts, picks a phrase by FREQ, and
 * appends either a count or an end date. Weekday names come from the default locale's
 * DateFormatSymbols, and phrases and ordinals come from app resources. The start time supplies the
 * weekday or month day when the rule leaves them out.
 */
package com.mellenia.android.backup.bean.recurrence;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.android.common.MRes;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Turns an event's RRULE (FREQ, INTERVAL, BYDAY, BYMONTHDAY, COUNT, UNTIL) into a short text
 * such as "Daily", "Every 2 weeks on Mon, Wed" or "Monthly on day 5".
 */
public class RecurrenceFormatter {
    /**
     * Indexed like Time.weekDay, with 0 as Sunday, so a BYDAY code maps straight to a weekday
     * index.
     */
    private static final String[] DAY_CODES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    private final Context context;
    private String rrule;
    private Time startTime;

    public RecurrenceFormatter(Context context) {
        this.context = context;
    }

    public void setRrule(String rrule) { this.rrule = rrule; }

    public void setStartTime(Time start) { this.startTime = start; }

    /** Null for an empty or unparsable rule. */
    public String getRepeatString() {
        if (TextUtils.isEmpty(rrule)) return null;
        String freq = null, byDay = null, byMonthDay = null, until = null;
        int interval = 1, count = 0;
        try {
            // A non-numeric INTERVAL or COUNT sends the whole result to null through the catch.
            // INTERVAL is clamped to at least 1, so INTERVAL=0 reads as 1, and unknown keys are
            // ignored.
            for (String part : rrule.split(";")) {
                int eq = part.indexOf('=');
                // Parts without "=" or with an empty key are skipped rather than failing the whole
                // rule.
                if (eq <= 0) continue;
                String key = part.substring(0, eq).trim().toUpperCase();
                String value = part.substring(eq + 1).trim();
                if ("FREQ".equals(key)) freq = value.toUpperCase();
                else if ("INTERVAL".equals(key)) interval = Math.max(1, Integer.parseInt(value));
                else if ("BYDAY".equals(key)) byDay = value.toUpperCase();
                else if ("BYMONTHDAY".equals(key)) byMonthDay = value;
                else if ("COUNT".equals(key)) count = Integer.parseInt(value);
                else if ("UNTIL".equals(key)) until = value;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        String text;
        if ("DAILY".equals(freq)) {
            text = interval == 1 ? str("backup_repeat_daily") : String.format(str("backup_repeat_every_n_days"), interval);
        } else if ("WEEKLY".equals(freq)) {
            // Without BYDAY the start's weekday is used, and without either the days part is
            // empty. Example: "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE" fills the every-n-weeks phrase
            // with 2 and the short names of Monday and Wednesday.
            String days = byDay != null ? weekdays(byDay) : startTime != null ? dayName(startTime.weekDay) : "";
            text = interval == 1 ? String.format(str("backup_repeat_weekly"), days)
                    : String.format(str("backup_repeat_every_n_weeks"), interval, days);
        } else if ("MONTHLY".equals(freq)) {
            // BYDAY alone means a weekday within the month, such as "2MO"; when BYMONTHDAY is
            // present the month-day form is used instead.
            if (byDay != null && byMonthDay == null) {
                text = monthlyByWeekday(byDay);
                if (text == null) return null;
            } else {
                int day = startTime != null ? startTime.monthDay : 1;
                if (byMonthDay != null) {
                    try {
                        // Only the first listed day is shown, so "BYMONTHDAY=5,20" reads as day 5.
                        day = Integer.parseInt(byMonthDay.split(",")[0].trim());
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                text = interval == 1 ? String.format(str("backup_repeat_monthly"), day)
                        : String.format(str("backup_repeat_every_n_months"), interval, day);
            }
        } else if ("YEARLY".equals(freq)) {
            text = interval == 1 ? str("backup_repeat_yearly") : String.format(str("backup_repeat_every_n_years"), interval);
        } else {
            return null;
        }
        // COUNT wins over UNTIL when both are set.
        if (count > 0) {
            text += String.format(str("backup_repeat_count"), count);
        } else if (!TextUtils.isEmpty(until)) {
            // UNTIL is parsed as a UTC time and shown in the context's date format. If parsing
            // throws, the text is returned without an end date.
            Time end = new Time(Time.TIMEZONE_UTC);
            try {
                end.parse(until);
                text += String.format(str("backup_repeat_until"),
                        DateFormat.getDateFormat(context).format(new Date(end.toMillis(false))));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /** "2MO" → "Monthly on the second Monday"; -1 is the last. */
    private String monthlyByWeekday(String byDay) {
        // Only the first code counts: its last two letters name the day and any prefix gives the
        // week number.
        String first = byDay.split(",")[0].trim();
        if (first.length() < 2) return null;
        int day = dayIndex(first.substring(first.length() - 2));
        if (day < 0) return null;
        int nth = 0;
        if (first.length() > 2) {
            try {
                nth = Integer.parseInt(first.substring(0, first.length() - 2).replace("+", ""));
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (startTime != null) {
            // Without a prefix the week comes from the start's month day, for example day 15 gives
            // (15 - 1) / 7 + 1 = 3.
            nth = (startTime.monthDay - 1) / 7 + 1;
        }
        String[] ordinals = context.getResources().getStringArray(MRes.getId(context, "array", "backup_repeat_ordinals"));
        // A negative week picks the last ordinal. Otherwise week n picks entry n - 1, capped at
        // the array end, so 2 gives ordinals[1] and 0 falls back to ordinals[0].
        String ordinal = nth < 0 ? ordinals[ordinals.length - 1] : ordinals[Math.max(0, Math.min(nth, ordinals.length - 1) - 1)];
        return String.format(str("backup_repeat_monthly_weekday"), ordinal, longDayName(day));
    }

    private String weekdays(String byDay) {
        List<String> names = new ArrayList<String>();
        for (String code : byDay.split(",")) {
            code = code.trim();
            // Codes shorter than two letters or with an unknown day are dropped.
            int day = code.length() >= 2 ? dayIndex(code.substring(code.length() - 2)) : -1;
            if (day >= 0) names.add(dayName(day));
        }
        return TextUtils.join(", ", names);
    }

    private static int dayIndex(String code) {
        for (int i = 0; i < DAY_CODES.length; i++) {
            if (DAY_CODES[i].equals(code)) return i;
        }
        return -1;
    }

    /** day: 0 = Sunday, as Time.weekDay. */
    private static String dayName(int day) {
        // DateFormatSymbols arrays are indexed by the Calendar day constants, which start at 1 for
        // Sunday, hence the + 1.
        return DateFormatSymbols.getInstance().getShortWeekdays()[day + 1];
    }

    private static String longDayName(int day) {
        return DateFormatSymbols.getInstance().getWeekdays()[day + 1];
    }

    private String str(String name) {
        return MRes.getResString(context, name);
    }
}
