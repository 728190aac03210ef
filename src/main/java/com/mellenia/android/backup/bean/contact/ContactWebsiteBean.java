/*
 * Holds one website entry of a contact and converts it to and from a JSON object with the keys id,
 * url, type and label, so the output of toJsonObject can be read back by toBean.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A Website data row (data1 url, data2 type, data3 label). */
public class ContactWebsiteBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String url;
    private int type;
    private String label;

    public ContactWebsiteBean() {}

    public ContactWebsiteBean(int type) { this.type = type; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    /**
     * The url doubles as the display title.
     */
    public String getBTitle() { return url; }

    public void toBean(JSONObject json) throws JSONException {
        // A missing id or type key reads as 0 through optLong and optInt rather than throwing.
        id = json.optLong("id");
        url = str(json, "url");
        type = json.optInt("type");
        label = str(json, "label");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null url or label is left out
            // of the output.
            json.put("id", id).put("url", url).put("type", type).put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
