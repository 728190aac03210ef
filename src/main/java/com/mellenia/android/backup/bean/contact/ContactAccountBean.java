/*
 * Carries the account name and type of one raw contact and turns them into and out of a JSON
 * object; toBean and toJsonObject use the same three keys (id, account_name, account_type), so an
 * object written by one is read back whole by the other.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** account_name and account_type of one raw contact. */
public class ContactAccountBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;

    public ContactAccountBean() {}

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    /**
     * The title is the account name, so it is null until a name is set or read.
     */
    public String getBTitle() { return name; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        name = str(json, "account_name");
        type = str(json, "account_type");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null name or type leaves its key out, because org.json's put removes a key whose
            // value is null.
            json.put("id", id).put("account_name", name).put("account_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
