/*
 * Holds one group's title, notes and two int flags, and converts them to and from JSON under id,
 * title, notes, visible and favorites; toBean and toJsonObject share these keys.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A Groups row. getBTitle is the title, which restore and sync match groups by. */
public class ContactGroupsBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String title;
    private String notes;
    /**
     * visible and favorites are kept as plain ints, read with optInt, so a missing key gives 0.
     */
    private int visible;
    private int favorites;

    public ContactGroupsBean() {}

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public int getVisible() { return visible; }
    public void setVisible(int visible) { this.visible = visible; }
    public int getFavorites() { return favorites; }
    public void setFavorites(int favorites) { this.favorites = favorites; }

    public String getBTitle() { return title; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        title = str(json, "title");
        notes = str(json, "notes");
        visible = json.optInt("visible");
        favorites = json.optInt("favorites");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null title or notes leaves its key out, because org.json's put removes a key given
            // null; the two flags are always written.
            json.put("id", id).put("title", title).put("notes", notes).put("visible", visible)
                    .put("favorites", favorites);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
