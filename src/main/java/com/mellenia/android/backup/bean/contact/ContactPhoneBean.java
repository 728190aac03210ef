/*
 * Stores one phone number row with its type and label and converts it to and from JSON under id,
 * number, type and label; toBean reads the same keys toJsonObject writes.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A Phone data row (data1 number, data2 type, data3 label). */
public class ContactPhoneBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String number;
    private int type;
    private String label;

    public ContactPhoneBean() {}

    /**
     * Fixes only the type; number and label start null.
     */
    public ContactPhoneBean(int type) { this.type = type; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    /**
     * The number is the title as stored, with no formatting applied here.
     */
    public String getBTitle() { return number; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        number = str(json, "number");
        type = json.optInt("type");
        label = str(json, "label");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null number or label leaves its key out, as org.json's put removes a key given
            // null.
            json.put("id", id).put("number", number).put("type", type).put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
