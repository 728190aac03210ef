/*
 * Holds one event reminder as two integers, minutes and method, read from and written to JSON
 * under keys with the same names. CalendarEventBean keeps a list of these.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarRemindersBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private int minutes;
    private int method;

    public CalendarRemindersBean() {}

    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public int getMethod() { return method; }
    public void setMethod(int method) { this.method = method; }

    /**
     * The title is just the minutes as text, so a reminder with minutes 15 shows "15", whatever
     * its method.
     */
    public String getBTitle() { return String.valueOf(minutes); }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        minutes = json.optInt("minutes");
        method = json.optInt("method");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("minutes", minutes).put("method", method);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
