/*
 * Holds one call-log row: number, name, date, duration and type, read from and written to JSON
 * under keys that match the field names. totalCount lives only in memory and is kept out of both
 * toBean and toJsonObject. The name is shown as the title, with the number as fallback.
 */
package com.mellenia.android.backup.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one call-log entry read from and written to JSON.
 */
public class CalllogBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String number;
    private long date;
    private long duration;
    private int type;
    private String name;
    /** Rows grouped under this one in the UI; not stored. */
    private int totalCount;

    public CalllogBean() {}

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }

    /** Never fails: the bean is Cloneable, so the list code may call it without a try. */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Falls back to the number when name is null or "", so a row with name "" and number "555"
     * shows "555".
     */
    public String getBTitle() { return TextUtils.isEmpty(name) ? number : name; }

    /**
     * totalCount is neither read here nor written by toJsonObject, so a round trip through JSON
     * resets it to 0.
     */
    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        number = str(json, "number");
        date = json.optLong("date");
        duration = json.optLong("duration");
        type = json.optInt("type");
        name = str(json, "name");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null number or name leaves its key out of the object.
            json.put("id", id).put("number", number).put("date", date).put("duration", duration)
                    .put("type", type).put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
