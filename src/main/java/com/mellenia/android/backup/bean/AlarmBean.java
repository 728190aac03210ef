/*
 * Backup form of one alarm. The fields map one-to-one to JSON keys of the same name: toBean fills
 * the bean from an object, toJsonObject writes it back, and BaseBackupBean compares beans over
 * that JSON.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private int hour;
    private int minutes;
    private int daysofweek;
    private long alarmtime;
    private int enabled;
    private int vibrate;
    private String message;
    private String alert;

    public AlarmBean() {}

    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public int getDaysofweek() { return daysofweek; }
    public void setDaysofweek(int daysofweek) { this.daysofweek = daysofweek; }
    public long getAlarmtime() { return alarmtime; }
    public void setAlarmtime(long alarmtime) { this.alarmtime = alarmtime; }
    public int getEnabled() { return enabled; }
    public void setEnabled(int enabled) { this.enabled = enabled; }
    public int getVibrate() { return vibrate; }
    public void setVibrate(int vibrate) { this.vibrate = vibrate; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getAlert() { return alert; }
    public void setAlert(String alert) { this.alert = alert; }

    /**
     * Pads both parts to two digits, so hour 7 and minutes 5 give "07:05". The values are not
     * range-checked.
     */
    public String getBTitle() {
        return String.format("%02d", hour) + ":" + String.format("%02d", minutes);
    }

    public void toBean(JSONObject json) throws JSONException {
        // The opt readers default missing numbers to 0, and str gives null for a missing or
        // JSON-null text, so a partial object loads without error.
        id = json.optLong("id");
        hour = json.optInt("hour");
        minutes = json.optInt("minutes");
        daysofweek = json.optInt("daysofweek");
        alarmtime = json.optLong("alarmtime");
        enabled = json.optInt("enabled");
        vibrate = json.optInt("vibrate");
        message = str(json, "message");
        alert = str(json, "alert");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // put with a null message or alert leaves that key out; the comparison in
            // BaseBackupBean drops empty texts, so such a bean still matches one holding "".
            json.put("id", id).put("hour", hour).put("minutes", minutes).put("daysofweek", daysofweek)
                    .put("alarmtime", alarmtime).put("enabled", enabled).put("vibrate", vibrate)
                    .put("message", message).put("alert", alert);
        } catch (JSONException e) {
            // If a put fails, the error is printed and the object built so far is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
