/*
 * Holds the fields a message summary carries: address, body, type and date, with their JSON
 * mapping and a summary comparison. MessageBean extends it and calls its toBean and toJsonObject
 * before adding the rest. The body is used as the title.
 */
package com.mellenia.android.backup.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IBMessageBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    protected String address;
    protected String body;
    protected int type;
    protected long date;

    public IBMessageBean() {}

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }

    public String getBTitle() { return body; }

    /** Compares the summary fields, which a cloud page item and a full message both carry. */
    public boolean equals(boolean withId, IBackupBean other) {
        // Returns false for null and for any bean outside this family.
        if (!(other instanceof IBMessageBean)) return false;
        IBMessageBean o = (IBMessageBean) other;
        // Ids are checked only when withId is true; addresses and bodies are compared with
        // TextUtils.equals, so null equals null.
        return (!withId || id == o.id) && TextUtils.equals(address, o.address) && TextUtils.equals(body, o.body)
                && type == o.type && date == o.date;
    }

    /**
     * Missing numeric keys become 0 through optInt and optLong.
     */
    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        address = str(json, "address");
        body = str(json, "body");
        type = json.optInt("type");
        date = json.optLong("date");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("address", address).put("body", body).put("type", type).put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
