/*
 * Reads, deletes and restores alarms through the content provider of whichever clock app is
 * installed. getUri probes known clock packages in a fixed order, and every query, delete and save
 * resolves its URI through it. When none of the packages is installed, querySelection returns
 * null. toBean maps one cursor row to an AlarmBean. toValues builds ContentValues only for columns
 * the current provider's table exposes, which it finds by querying the table itself.
 */
package com.mellenia.android.backup.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.common.MobileUtils;
import com.mellenia.android.backup.db.provider.BackupProvider;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;

public class AlarmBackup extends ProviderDao implements BackupProvider.ClockUris {
    /************************************************************************************************************************************
     * For APK's UriWithId
     ***********************************************************************************************************************************/
    @Override
    public Uri getUri(Context context) {
        // Candidates are tried in order: deskclock, alarmclock, Google's deskclock, HTC and then
        // Motorola. Each check runs only while every earlier one failed. For example, with only
        // Google's app installed, the first two checks fail and GOOGLE_DESKCLOCK_URI is returned.
        Uri uri = DESKCLOCK_URI;
        boolean result = MobileUtils.checkApkExist(context, "com.android.deskclock");
        if (!result) {
            uri = ALARMCLOCK_URI;
            result = MobileUtils.checkApkExist(context, "com.android.alarmclock");
        }
        if (!result) {
            uri = GOOGLE_DESKCLOCK_URI;
            result = MobileUtils.checkApkExist(context, "com.google.android.deskclock");
        }
        if (!result) {
            uri = HTC_ALARMCLOCK_URI;
            result = MobileUtils.checkApkExist(context, "com.htc.android.alarmclock");
        }
        if (!result) {
            uri = MOTOROLA_ALARMCLOCK_URI;
            result = MobileUtils.checkApkExist(context, "com.motorola.blur.alarmclock");
        }
        // At this point uri holds the last candidate even when nothing matched, so the flag
        // decides the result.
        if (!result) return null;
        return uri;
    }

    @Override
    public Uri getUriWithId(Context context, long id) {
        Uri uri = getUri(context);
        // A null base URI means no clock app, and appending an id to it would fail.
        if (uri == null) return null;
        return ContentUris.withAppendedId(uri, id);
    }
    @Override
    public Cursor queryAll(Context context) {
        return querySelection(context, null);
    }
    @Override
    public Cursor querySelection(Context context, String selection) {
        if (context == null) return null;
        Uri uri = getUri(context);
        if (uri == null) return null;
        try {
            // Rows come back newest id first. All three exceptions lead to a null cursor; only the
            // SQLite and security ones are printed.
            return context.getContentResolver().query(uri, null, selection, null, "_id DESC");
        } catch (IllegalArgumentException e) {
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /************************************************************************************************************************************
     * Operation with APK's
     ***********************************************************************************************************************************/
    @Override
    public int deleteAlarms(Context context, String selection) {
        // The URI is resolved again on each call, so it follows whichever clock app is installed
        // at that moment.
        return delete(context, getUri(context), selection);
    }
    /************************************************************************************************************************************
     * Implements for format conversion
     ***********************************************************************************************************************************/
    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        // This reads the cursor's current row without moving it, so the caller positions and
        // advances the cursor.
        if (context == null || cursor == null || cursor.isAfterLast()) return null;
        AlarmBean bean = new AlarmBean();
        bean.setId(getLong(cursor, "_id"));
        bean.setHour(getInt(cursor, "hour"));
        bean.setMinutes(getInt(cursor, "minutes"));
        bean.setDaysofweek(getInt(cursor, "daysofweek"));
        bean.setAlarmtime(getLong(cursor, "alarmtime"));
        bean.setEnabled(getInt(cursor, "enabled"));
        bean.setVibrate(getInt(cursor, "vibrate"));
        bean.setMessage(getString(cursor, "message"));
        bean.setAlert(getString(cursor, "alert"));
        return bean;
    }

    @Override
    public boolean save(Context context, IBackupBean b) {
        return insertOrUpdate(context, getUri(context), b, null);
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        if (context == null || b == null) return null;
        AlarmBean bean = (AlarmBean)b;
        // The whole table is queried only to learn which columns this clock app's provider has,
        // since the providers differ.
        Cursor cursor = queryAll(context);
        ContentValues cv = new ContentValues();
        if (hasColumn(cursor, "hour")) cv.put("hour", bean.getHour());
        if (hasColumn(cursor, "minutes")) cv.put("minutes", bean.getMinutes());
        if (hasColumn(cursor, "daysofweek")) cv.put("daysofweek", bean.getDaysofweek());
        if (hasColumn(cursor, "alarmtime")) cv.put("alarmtime", bean.getAlarmtime());
        if (hasColumn(cursor, "enabled")) cv.put("enabled", bean.getEnabled());
        if (hasColumn(cursor, "vibrate")) cv.put("vibrate", bean.getVibrate());
        // The two text fields use hasColumnValue, which also receives the bean's value, unlike the
        // numeric fields.
        if (hasColumnValue(cursor, "message", bean.getMessage())) cv.put("message", bean.getMessage());
        if (hasColumnValue(cursor, "alert", bean.getAlert())) cv.put("alert", bean.getAlert());

        // The column probe cursor is closed here, after every check has run.
        if (cursor != null) cursor.close();
        return cv;
    }
}
