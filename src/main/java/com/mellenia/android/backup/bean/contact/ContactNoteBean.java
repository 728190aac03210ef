/*
 * Keeps the text of one note row and converts it to and from JSON under id and note.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A Note data row (data1). */
public class ContactNoteBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String note;

    public ContactNoteBean() {}

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    /**
     * The note text is the title, so a long note gives a long title.
     */
    public String getBTitle() { return note; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        note = str(json, "note");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null note leaves only the id in the output, since org.json's put removes a key
            // given null.
            json.put("id", id).put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
