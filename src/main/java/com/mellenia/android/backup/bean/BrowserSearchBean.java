/*
 * Holds one browser search term with its date, read from and written to JSON under "id", "search"
 * and "date". The search text also serves as the display title.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserSearchBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String search;
    private long date;

    public BrowserSearchBean() {}

    public String getSearch() { return search; }
    public void setSearch(String search) { this.search = search; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }

    public String getBTitle() { return search; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        search = str(json, "search");
        date = json.optLong("date");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null search leaves the "search" key out, since put with null removes the key.
            json.put("id", id).put("search", search).put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
