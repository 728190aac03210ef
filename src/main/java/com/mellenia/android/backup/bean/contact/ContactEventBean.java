/*
 * Stores one event data row, its date kept as text together with a type and label, and converts it
 * to and from JSON with the keys id, date, type and label.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** An Event data row (data1 date text, data2 type, data3 label). */
public class ContactEventBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String date;
    private int type;
    private String label;

    public ContactEventBean() {}

    /**
     * Sets only the type; date and label start null.
     */
    public ContactEventBean(int type) { this.type = type; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    /**
     * The date text is the title, so the title has whatever format the stored text has.
     */
    public String getBTitle() { return date; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        date = str(json, "date");
        // optInt yields 0 when type is missing, the same as an unset int field.
        type = json.optInt("type");
        label = str(json, "label");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("date", date).put("type", type).put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
