/*
 * Links a contact to one group through the group's row id and converts that link to and from JSON
 * under id and group_row_id.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A GroupMembership data row of a contact (data1 = group_row_id). */
public class ContactGroupBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private long rowId;

    public ContactGroupBean() {}

    public long getRowId() { return rowId; }
    public void setRowId(long rowId) { this.rowId = rowId; }

    /**
     * The title is the row id as decimal text, e.g. 7 becomes "7", and "0" when nothing was set or
     * read.
     */
    public String getBTitle() { return String.valueOf(rowId); }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        // A missing group_row_id reads as 0.
        rowId = json.optLong("group_row_id");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("group_row_id", rowId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
