/*
 * Stores one email data row (address, type, label) and moves it into and out of JSON under the
 * keys id, data, type and label, with toBean and toJsonObject using the same keys.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** An Email data row (data1 address, data2 type, data3 label). */
public class ContactEmailBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String data;
    private int type;
    private String label;

    public ContactEmailBean() {}

    /**
     * Lets a caller fix the type up front; the address and label stay null until set.
     */
    public ContactEmailBean(int type) { this.type = type; }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    /**
     * The address serves as the title.
     */
    public String getBTitle() { return data; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        data = str(json, "data");
        type = json.optInt("type");
        label = str(json, "label");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null address or label leaves its key out, since org.json's put removes a key given
            // null; the type is always written, as 0 if never set.
            json.put("id", id).put("data", data).put("type", type).put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
