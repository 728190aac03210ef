/*
 * Holds one calendar's settings and converts them to and from JSON. Several fields are stored
 * under JSON keys that differ from the field names: displayName under "calendar_displayName",
 * syncAccount under "account_name", accountType under "account_type", color under
 * "calendar_color", accessLevel under "calendar_access_level" and timezone under
 * "calendar_timezone". toBean and toJsonObject must keep these pairs identical, or a value written
 * by one is read back by the other as null or 0.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private String syncAccount;
    private String accountType;
    private String ownerAccount;
    private int color;
    private int accessLevel;
    private int visible;
    private int syncEvents;
    private String timezone;

    public CalendarBean() {}

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getSyncAccount() { return syncAccount; }
    public void setSyncAccount(String syncAccount) { this.syncAccount = syncAccount; }
    public String getAccountType() { return accountType; }
    public void setAccountType(String accountType) { this.accountType = accountType; }
    public String getOwnerAccount() { return ownerAccount; }
    public void setOwnerAccount(String ownerAccount) { this.ownerAccount = ownerAccount; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getAccessLevel() { return accessLevel; }
    public void setAccessLevel(int accessLevel) { this.accessLevel = accessLevel; }
    public int getVisible() { return visible; }
    public void setVisible(int visible) { this.visible = visible; }
    public int getSyncEvents() { return syncEvents; }
    public void setSyncEvents(int syncEvents) { this.syncEvents = syncEvents; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }

    /**
     * The title comes from displayName, not name, so a calendar whose "calendar_displayName" is
     * missing shows no title.
     */
    public String getBTitle() { return displayName; }

    /**
     * Missing integer keys become 0 through optInt, so a missing "visible" or "sync_events" reads
     * the same as an explicit 0.
     */
    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        name = str(json, "name");
        displayName = str(json, "calendar_displayName");
        syncAccount = str(json, "account_name");
        accountType = str(json, "account_type");
        ownerAccount = str(json, "ownerAccount");
        color = json.optInt("calendar_color");
        accessLevel = json.optInt("calendar_access_level");
        visible = json.optInt("visible");
        syncEvents = json.optInt("sync_events");
        timezone = str(json, "calendar_timezone");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Keys are written in the same spelling toBean reads; any null string field is
            // omitted, because put with null removes the key.
            json.put("id", id).put("name", name).put("calendar_displayName", displayName).put("account_name", syncAccount)
                    .put("account_type", accountType).put("ownerAccount", ownerAccount).put("calendar_color", color)
                    .put("calendar_access_level", accessLevel).put("visible", visible).put("sync_events", syncEvents)
                    .put("calendar_timezone", timezone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
