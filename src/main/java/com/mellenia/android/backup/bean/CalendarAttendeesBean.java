/*
 * Holds one attendee of a calendar event: name, email and three integer codes, mapped to JSON keys
 * that have the same names as the fields. CalendarEventBean reads a list of these from its
 * "attendees" array, and a list of them is written back under the same key.
 */
package com.mellenia.android.backup.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAttendeesBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String attendeeName;
    private String attendeeEmail;
    private int attendeeStatus;
    private int attendeeRelationship;
    private int attendeeType;

    public CalendarAttendeesBean() {}

    public String getAttendeeName() { return attendeeName; }
    public void setAttendeeName(String attendeeName) { this.attendeeName = attendeeName; }
    public String getAttendeeEmail() { return attendeeEmail; }
    public void setAttendeeEmail(String attendeeEmail) { this.attendeeEmail = attendeeEmail; }
    public int getAttendeeStatus() { return attendeeStatus; }
    public void setAttendeeStatus(int attendeeStatus) { this.attendeeStatus = attendeeStatus; }
    public int getAttendeeRelationship() { return attendeeRelationship; }
    public void setAttendeeRelationship(int attendeeRelationship) { this.attendeeRelationship = attendeeRelationship; }
    public int getAttendeeType() { return attendeeType; }
    public void setAttendeeType(int attendeeType) { this.attendeeType = attendeeType; }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an attendee with name "" and email "a@b"
     * shows "a@b"; when both are empty, the email value (null or "") is returned.
     */
    public String getBTitle() { return TextUtils.isEmpty(attendeeName) ? attendeeEmail : attendeeName; }

    /**
     * Integer codes fall back to 0 when their key is missing, because optInt does not throw.
     */
    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        attendeeName = str(json, "attendeeName");
        attendeeEmail = str(json, "attendeeEmail");
        attendeeStatus = json.optInt("attendeeStatus");
        attendeeRelationship = json.optInt("attendeeRelationship");
        attendeeType = json.optInt("attendeeType");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Null name or email values are dropped from the object rather than written as JSON
            // null.
            json.put("id", id).put("attendeeName", attendeeName).put("attendeeEmail", attendeeEmail)
                    .put("attendeeStatus", attendeeStatus).put("attendeeRelationship", attendeeRelationship)
                    .put("attendeeType", attendeeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
