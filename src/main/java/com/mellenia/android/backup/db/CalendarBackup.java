/*
 * Backs up and restores calendars themselves, not their events. Rows are read from Calendars into
 * CalendarBean. Insertion goes through a sync-adapter URI under a local account that uses the
 * backed-up account name, and toValues adds the account columns only when inserting. readCalendar,
 * readCalendarBean and queryCalendars are typed shortcuts over the inherited readBean and query.
 */
package com.mellenia.android.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;

import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.IBackupBean;

public class CalendarBackup extends ProviderDao {
    public CalendarBackup() {
    }

    @Override
    public Uri getUri(Context context) {
        return Calendars.CONTENT_URI;
    }

    public CalendarBean readCalendar(Context context, Cursor cursor) {
        // The cast holds because toBean below always builds a CalendarBean.
        return (CalendarBean) readBean(context, cursor);
    }

    public CalendarBean readCalendarBean(Context context, Cursor cursor) {
        return readCalendar(context, cursor);
    }

    public Cursor queryCalendars(Context context) {
        return query(context);
    }

    // The provider takes a new calendar only from a sync adapter, so it is inserted as a local
    // account's own calendar.
    @Override
    public boolean insert(Context context, IBackupBean b) {
        if (b == null) return false;
        // A sync-adapter call names its account in the URI. The same name and the local type are
        // also put into the values by toValues, so the two agree.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName((CalendarBean) b))
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        return insert(context, uri, b);
    }

    private String accountName(CalendarBean bean) {
        // Prefers the synced account name and falls back to the owner account, so a calendar read
        // without an account name is restored under its owner account.
        return bean.getSyncAccount() != null ? bean.getSyncAccount() : bean.getOwnerAccount();
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        CalendarBean bean = new CalendarBean();
        bean.setId(getLong(cursor, Calendars._ID));
        bean.setName(getString(cursor, Calendars.NAME));
        bean.setDisplayName(getString(cursor, Calendars.CALENDAR_DISPLAY_NAME));
        bean.setSyncAccount(getString(cursor, Calendars.ACCOUNT_NAME));
        bean.setAccountType(getString(cursor, Calendars.ACCOUNT_TYPE));
        bean.setOwnerAccount(getString(cursor, Calendars.OWNER_ACCOUNT));
        bean.setColor(getInt(cursor, Calendars.CALENDAR_COLOR));
        bean.setAccessLevel(getInt(cursor, Calendars.CALENDAR_ACCESS_LEVEL));
        bean.setVisible(getInt(cursor, Calendars.VISIBLE));
        bean.setSyncEvents(getInt(cursor, Calendars.SYNC_EVENTS));
        bean.setTimezone(getString(cursor, Calendars.CALENDAR_TIME_ZONE));
        return bean;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        if (b == null) return null;
        CalendarBean bean = (CalendarBean) b;
        ContentValues cv = new ContentValues();
        // Account columns are set only on insert, so an update keeps the row's existing account.
        if (isInsert) {
            cv.put(Calendars.ACCOUNT_NAME, accountName(bean));
            cv.put(Calendars.ACCOUNT_TYPE, android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL);
        }
        // Neither the row id nor the original account type is written, so a restored calendar
        // becomes a local one with a new id.
        cv.put(Calendars.NAME, bean.getName());
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, bean.getDisplayName());
        cv.put(Calendars.OWNER_ACCOUNT, bean.getOwnerAccount());
        cv.put(Calendars.CALENDAR_COLOR, bean.getColor());
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, bean.getAccessLevel());
        cv.put(Calendars.VISIBLE, bean.getVisible());
        cv.put(Calendars.SYNC_EVENTS, bean.getSyncEvents());
        cv.put(Calendars.CALENDAR_TIME_ZONE, bean.getTimezone());
        return cv;
    }
}
