/*
 * Stores one instant-messaging data row, a handle plus a protocol number and a custom protocol
 * name, and converts it to and from JSON under id, data, protocol and custom_protocol.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** An Im data row (data1 handle, data5 protocol, -1 = custom, data6 custom protocol). */
public class ContactImBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String data;
    /**
     * Read with optInt, so a missing protocol key gives 0, not the custom value -1.
     */
    private int protocol;
    /**
     * The field is cprotocol but its JSON key is custom_protocol; renaming one side alone breaks
     * the round trip between toBean and toJsonObject.
     */
    private String cprotocol;

    public ContactImBean() {}

    /**
     * Fixes only the protocol; handle and custom name start null.
     */
    public ContactImBean(int protocol) { this.protocol = protocol; }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public int getProtocol() { return protocol; }
    public void setProtocol(int protocol) { this.protocol = protocol; }
    public String getCprotocol() { return cprotocol; }
    public void setCprotocol(String cprotocol) { this.cprotocol = cprotocol; }

    public String getBTitle() { return data; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        data = str(json, "data");
        protocol = json.optInt("protocol");
        cprotocol = str(json, "custom_protocol");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("data", data).put("protocol", protocol).put("custom_protocol", cprotocol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
