/*
 * Collects the content URIs of each clock app's alarm table, one per clock package. Ordered
 * aliases let callers probe the tables one after another.
 */
package com.mellenia.android.backup.db.provider;

import android.net.Uri;

/**
 * Holds the clock-app provider URIs (authority = the clock package, path "alarm").
 */
public class BackupProvider {
    /**
     * Fields of an interface are implicitly public static final, so each Uri is parsed once, when
     * ClockUris is first used, and then shared.
     */
    public interface ClockUris {
        Uri DESKCLOCK_URI = Uri.parse("content://com.android.deskclock/alarm");
        Uri ALARMCLOCK_URI = Uri.parse("content://com.android.alarmclock/alarm");
        Uri GOOGLE_DESKCLOCK_URI = Uri.parse("content://com.google.android.deskclock/alarm");
        Uri HTC_ALARMCLOCK_URI = Uri.parse("content://com.htc.android.alarmclock/alarm");
        Uri MOTOROLA_ALARMCLOCK_URI = Uri.parse("content://com.motorola.blur.alarmclock/alarm");

        // The same five in the order AlarmBackup.getUri probes them.
        Uri ALARM_URI_PRIMARY = DESKCLOCK_URI;
        Uri ALARM_URI_SECONDARY = ALARMCLOCK_URI;
        Uri ALARM_URI_TERTIARY = GOOGLE_DESKCLOCK_URI;
        Uri ALARM_URI_QUATERNARY = HTC_ALARMCLOCK_URI;
        Uri ALARM_URI_QUINARY = MOTOROLA_ALARMCLOCK_URI;
    }
}
