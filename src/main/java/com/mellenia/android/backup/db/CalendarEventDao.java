/*
 * Copies calendar events together with their reminders and attendees. toBean reads an event row,
 * then runs one query each on Reminders and Attendees for that event id and stores the results as
 * lists on the bean. insert writes the event through ProviderDao first, then adds each reminder
 * and attendee under the event's id. toValues chooses between end-time and recurrence fields, and
 * queryEvents lists one calendar's live events in start order.
 */
package com.mellenia.android.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.CalendarAttendeesBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalendarRemindersBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar events with their reminders and attendees.
 */
public class CalendarEventDao extends ProviderDao {
    public CalendarEventDao() {
    }

    public CalendarEventDao(String sortOrder) {
        super(sortOrder);
    }

    @Override
    public Uri getUri(Context context) {
        return Events.CONTENT_URI;
    }

    // The events of one calendar that are not marked deleted, by start time.
    public Cursor queryEvents(Context context, long calendarId) {
        // Rows flagged as deleted are left out, and the calendar id goes in as a bound argument.
        return queryUri(context, Events.CONTENT_URI, Events.CALENDAR_ID + " = ? AND " + Events.DELETED + " == 0",
                new String[]{String.valueOf(calendarId)}, Events.DTSTART + " ASC");
    }

    // The event first, then its reminders and attendees under the new event id.
    @Override
    public boolean insert(Context context, IBackupBean b) {
        // If the event insert fails, nothing else is written and false is returned.
        if (!super.insert(context, b)) return false;
        CalendarEventBean bean = (CalendarEventBean) b;
        // Read after the event insert, so the child rows use the id the bean holds at that point.
        String eventId = String.valueOf(bean.getId());
        if (bean.getRemindersList() != null) {
            for (IBackupBean item : bean.getRemindersList()) {
                CalendarRemindersBean reminder = (CalendarRemindersBean) item;
                ContentValues cv = new ContentValues();
                cv.put(Reminders.EVENT_ID, eventId);
                cv.put(Reminders.MINUTES, reminder.getMinutes());
                cv.put(Reminders.METHOD, reminder.getMethod());
                // The results of the child inserts are not checked, and the method returns true
                // once the event itself is in.
                insertValues(context, Reminders.CONTENT_URI, cv);
            }
        }
        if (bean.getAttendeesList() != null) {
            for (IBackupBean item : bean.getAttendeesList()) {
                CalendarAttendeesBean attendee = (CalendarAttendeesBean) item;
                ContentValues cv = new ContentValues();
                cv.put(Attendees.EVENT_ID, eventId);
                cv.put(Attendees.ATTENDEE_NAME, attendee.getAttendeeName());
                cv.put(Attendees.ATTENDEE_EMAIL, attendee.getAttendeeEmail());
                cv.put(Attendees.ATTENDEE_STATUS, attendee.getAttendeeStatus());
                cv.put(Attendees.ATTENDEE_RELATIONSHIP, attendee.getAttendeeRelationship());
                cv.put(Attendees.ATTENDEE_TYPE, attendee.getAttendeeType());
                insertValues(context, Attendees.CONTENT_URI, cv);
            }
        }
        return true;
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        CalendarEventBean bean = new CalendarEventBean();
        bean.setId(getLong(cursor, Events._ID));
        bean.setCalendarId(getLong(cursor, Events.CALENDAR_ID));
        bean.setTitle(getString(cursor, Events.TITLE));
        bean.setDescription(getString(cursor, Events.DESCRIPTION));
        bean.setEventLocation(getString(cursor, Events.EVENT_LOCATION));
        bean.setDtstart(getLong(cursor, Events.DTSTART));
        bean.setDtend(getLong(cursor, Events.DTEND));
        bean.setDuration(getString(cursor, Events.DURATION));
        bean.setAllDay(getInt(cursor, Events.ALL_DAY));
        bean.setEventTimezone(getString(cursor, Events.EVENT_TIMEZONE));
        bean.setRrule(getString(cursor, Events.RRULE));
        bean.setHasAlarm(getInt(cursor, Events.HAS_ALARM));
        bean.setOrganizer(getString(cursor, Events.ORGANIZER));
        // The display color and the deleted flag are read here, but toValues writes neither back.
        bean.setColor(getInt(cursor, Events.DISPLAY_COLOR));
        bean.setDeleted(getInt(cursor, Events.DELETED));

        // Both child queries reuse the same id argument, so each event costs two more queries.
        String[] args = new String[]{String.valueOf(bean.getId())};
        List<IBackupBean> reminders = new ArrayList<IBackupBean>();
        Cursor c = queryUri(context, Reminders.CONTENT_URI, Reminders.EVENT_ID + " = ?", args, null);
        // A null cursor leaves an empty list, so the bean gets an empty rather than null reminder
        // or attendee list from here.
        if (c != null) {
            while (c.moveToNext()) {
                CalendarRemindersBean reminder = new CalendarRemindersBean();
                reminder.setId(getLong(c, Reminders._ID));
                reminder.setMinutes(getInt(c, Reminders.MINUTES));
                reminder.setMethod(getInt(c, Reminders.METHOD));
                reminders.add(reminder);
            }
            // Each cursor is closed before the variable is reused for the next query.
            c.close();
        }
        bean.setRemindersList(reminders);

        List<IBackupBean> attendees = new ArrayList<IBackupBean>();
        c = queryUri(context, Attendees.CONTENT_URI, Attendees.EVENT_ID + " = ?", args, null);
        if (c != null) {
            while (c.moveToNext()) {
                CalendarAttendeesBean attendee = new CalendarAttendeesBean();
                attendee.setId(getLong(c, Attendees._ID));
                attendee.setAttendeeName(getString(c, Attendees.ATTENDEE_NAME));
                attendee.setAttendeeEmail(getString(c, Attendees.ATTENDEE_EMAIL));
                attendee.setAttendeeStatus(getInt(c, Attendees.ATTENDEE_STATUS));
                attendee.setAttendeeRelationship(getInt(c, Attendees.ATTENDEE_RELATIONSHIP));
                attendee.setAttendeeType(getInt(c, Attendees.ATTENDEE_TYPE));
                attendees.add(attendee);
            }
            c.close();
        }
        bean.setAttendeesList(attendees);
        return bean;
    }

    // A repeating event takes a duration, a single one an end time.
    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        if (b == null) return null;
        CalendarEventBean bean = (CalendarEventBean) b;
        ContentValues cv = new ContentValues();
        // No _ID is written, so the event gets a new id, and insert links the children to it.
        cv.put(Events.CALENDAR_ID, bean.getCalendarId());
        cv.put(Events.TITLE, bean.getTitle());
        cv.put(Events.DESCRIPTION, bean.getDescription());
        cv.put(Events.EVENT_LOCATION, bean.getEventLocation());
        cv.put(Events.DTSTART, bean.getDtstart());
        // Example: a single event from 9:00 to 10:00 stores DTEND, while one with RRULE
        // "FREQ=DAILY" stores RRULE and DURATION and no DTEND.
        if (TextUtils.isEmpty(bean.getRrule())) {
            cv.put(Events.DTEND, bean.getDtend());
        } else {
            cv.put(Events.RRULE, bean.getRrule());
            cv.put(Events.DURATION, bean.getDuration());
        }
        cv.put(Events.ALL_DAY, bean.getAllDay());
        cv.put(Events.EVENT_TIMEZONE, bean.getEventTimezone());
        cv.put(Events.HAS_ALARM, bean.getHasAlarm());
        cv.put(Events.ORGANIZER, bean.getOrganizer());
        return cv;
    }
}
