/*
 * Holds one calendar event together with its reminders and attendees and converts the whole tree
 * to and from one JSON object. Scalar fields map to flat keys, while the two child lists are read
 * through the inherited toList as CalendarRemindersBean and CalendarAttendeesBean items and
 * written back through toArray under "reminders" and "attendees". clone re-creates both lists, so
 * a copied event does not hold the original's list objects.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private long calendarId;
    private String title;
    private String description;
    private String eventLocation;
    private long dtstart;
    private long dtend;
    private String duration;
    private int allDay;
    private String eventTimezone;
    private String rrule;
    private int hasAlarm;
    private String organizer;
    private int color;
    private int deleted;
    /**
     * Both lists start empty, so a bean made with the default constructor returns non-null lists
     * before toBean runs; toBean then replaces them with whatever toList returns.
     */
    private List<IBackupBean> remindersList = new ArrayList<IBackupBean>();
    private List<IBackupBean> attendeesList = new ArrayList<IBackupBean>();

    public CalendarEventBean() {}

    public long getCalendarId() { return calendarId; }
    public void setCalendarId(long calendarId) { this.calendarId = calendarId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getEventLocation() { return eventLocation; }
    public void setEventLocation(String eventLocation) { this.eventLocation = eventLocation; }
    public long getDtstart() { return dtstart; }
    public void setDtstart(long dtstart) { this.dtstart = dtstart; }
    public long getDtend() { return dtend; }
    public void setDtend(long dtend) { this.dtend = dtend; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public int getAllDay() { return allDay; }
    public void setAllDay(int allDay) { this.allDay = allDay; }
    public String getEventTimezone() { return eventTimezone; }
    public void setEventTimezone(String eventTimezone) { this.eventTimezone = eventTimezone; }
    public String getRrule() { return rrule; }
    public void setRrule(String rrule) { this.rrule = rrule; }
    public int getHasAlarm() { return hasAlarm; }
    public void setHasAlarm(int hasAlarm) { this.hasAlarm = hasAlarm; }
    public String getOrganizer() { return organizer; }
    public void setOrganizer(String organizer) { this.organizer = organizer; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getDeleted() { return deleted; }
    public void setDeleted(int deleted) { this.deleted = deleted; }
    public List<IBackupBean> getRemindersList() { return remindersList; }
    public void setRemindersList(List<IBackupBean> remindersList) { this.remindersList = remindersList; }
    public List<IBackupBean> getAttendeesList() { return attendeesList; }
    public void setAttendeesList(List<IBackupBean> attendeesList) { this.attendeesList = attendeesList; }

    public String getBTitle() { return title; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        calendarId = json.optLong("calendar_id");
        title = str(json, "title");
        description = str(json, "description");
        eventLocation = str(json, "eventLocation");
        dtstart = json.optLong("dtstart");
        dtend = json.optLong("dtend");
        duration = str(json, "duration");
        allDay = json.optInt("allDay");
        eventTimezone = str(json, "eventTimezone");
        rrule = str(json, "rrule");
        hasAlarm = json.optInt("hasAlarm");
        organizer = str(json, "organizer");
        // The field is named color but its JSON key is "displayColor"; toJsonObject writes the
        // same key, so both sides must change together.
        color = json.optInt("displayColor");
        deleted = json.optInt("deleted");
        // The child bean class passed here decides which type each array element becomes, so
        // reminders and attendees must not be swapped between these two calls.
        remindersList = toList(json, "reminders", CalendarRemindersBean.class);
        attendeesList = toList(json, "attendees", CalendarAttendeesBean.class);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // The child lists are written last, through toArray, under the same keys toBean reads
            // with toList.
            json.put("id", id).put("calendar_id", calendarId).put("title", title).put("description", description)
                    .put("eventLocation", eventLocation).put("dtstart", dtstart).put("dtend", dtend)
                    .put("duration", duration).put("allDay", allDay).put("eventTimezone", eventTimezone)
                    .put("rrule", rrule).put("hasAlarm", hasAlarm).put("organizer", organizer)
                    .put("displayColor", color).put("deleted", deleted)
                    .put("reminders", toArray(remindersList)).put("attendees", toArray(attendeesList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The child lists are reassigned after super.clone, so the copy's lists come from cloneList
     * and are not the field references the copy would otherwise hold.
     */
    public Object clone() throws CloneNotSupportedException {
        CalendarEventBean copy = (CalendarEventBean) super.clone();
        copy.remindersList = cloneList(remindersList);
        copy.attendeesList = cloneList(attendeesList);
        return copy;
    }
}
