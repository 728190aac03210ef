/*
 * Contract shared by every backup bean: id access, a display title, a JSON round trip, an id-aware
 * comparison and a public clone.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public interface IBackupBean extends Serializable, Cloneable {
    long getId();
    void setId(long id);
    String getBTitle();
    boolean isAdv();
    void toBean(JSONObject json) throws JSONException;
    JSONObject toJsonObject();
    boolean equals(boolean withId, IBackupBean other);
    Object clone() throws CloneNotSupportedException;
}
