/*
 * Shares the fields and JSON code of name rows that carry a type and label; subclasses add only
 * constructors, so they all read and write the keys id, name, type and label.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A data row of a name with a type and a custom label (data1 name, data2 type, data3 label): nickname, relation. */
public abstract class ContactLabeledNameBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String name;
    private int type;
    private String label;

    /**
     * Protected, so only subclasses build rows.
     */
    protected ContactLabeledNameBean() {}

    protected ContactLabeledNameBean(int type) { this.type = type; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    /**
     * The name is the title for every subclass.
     */
    public String getBTitle() { return name; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        name = str(json, "name");
        type = json.optInt("type");
        label = str(json, "label");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null name or label leaves its key out, since org.json's put removes a key given
            // null.
            json.put("id", id).put("name", name).put("type", type).put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
