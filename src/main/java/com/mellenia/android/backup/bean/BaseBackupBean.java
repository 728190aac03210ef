/*
 * Base of the backup beans. equals compares two beans of exactly the same class by the text of
 * their compareJson after normalize, and can also require equal ids. The static helpers convert
 * bytes, texts and bean lists to and from JSON for the subclasses' toBean and toJsonObject.
 */
package com.mellenia.android.backup.bean;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the backup beans: the id, the copy, the field comparison (over the bean's JSON form
 * without any "id") and the JSON helpers.
 */
public abstract class BaseBackupBean implements IBackupBean {
    private static final long serialVersionUID = 1L;

    protected long id = 0;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public boolean isAdv() { return false; }

    public boolean equals(boolean withId, IBackupBean other) {
        if (other == null || other.getClass() != getClass()) return false;
        if (withId && other.getId() != getId()) return false;
        // The default compareJson builds a fresh object on each call, so normalize can strip it in
        // place without touching the bean. For example, a message left out by put and a "" message
        // both disappear, which leaves equal texts.
        return String.valueOf(normalize(compareJson())).equals(String.valueOf(normalize(((BaseBackupBean) other).compareJson())));
    }

    /** The JSON the field comparison runs over (before normalize). */
    protected JSONObject compareJson() { return toJsonObject(); }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so arrays and lists held in fields are shared with
        // the copy; cloneList clones list elements one by one.
        return super.clone();
    }

    /** Drops every "id" and every empty text (the cloud gives "" where the device has null), in place. */
    protected static Object normalize(Object o) {
        if (o instanceof JSONObject) {
            JSONObject json = (JSONObject) o;
            // id is removed at every depth, so beans nested in arrays are also compared without
            // their ids.
            json.remove("id");
            JSONArray names = json.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.optString(i);
                Object value = json.opt(key);
                if ("".equals(value)) json.remove(key);
                else normalize(value);
            }
        } else if (o instanceof JSONArray) {
            JSONArray array = (JSONArray) o;
            for (int i = 0; i < array.length(); i++) normalize(array.opt(i));
        }
        return o;
    }

    protected static String str(JSONObject json, String key) {
        // isNull catches both a missing key and JSON null, which optString would turn into "" and
        // "null".
        return json.isNull(key) ? null : json.optString(key);
    }

    protected static String encode(byte[] data) {
        // NO_WRAP writes one line with no breaks, and decode uses DEFAULT, which also accepts
        // wrapped text.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    protected static byte[] decode(String text) {
        return text == null || text.length() == 0 ? null : Base64.decode(text, Base64.DEFAULT);
    }

    protected static JSONArray toArray(List<? extends IBackupBean> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (IBackupBean item : list) array.put(item.toJsonObject());
        }
        return array;
    }

    /** Reads the array under key (an array, or a string holding one) into new beans of the given class. */
    protected static List<IBackupBean> toList(JSONObject json, String key, Class<? extends IBackupBean> cls) throws JSONException {
        List<IBackupBean> list = new ArrayList<IBackupBean>();
        Object value = json.isNull(key) ? null : json.opt(key);
        // The value may be a real array or a text holding one. An empty text or null gives no
        // array and so an empty list, while malformed text throws JSONException.
        JSONArray array = value instanceof JSONArray ? (JSONArray) value
                : value != null && value.toString().length() > 0 ? new JSONArray(value.toString()) : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                // Each element class needs a public no-argument constructor. Reflection failures
                // are rethrown unchecked, and an element that is not an object makes getJSONObject
                // throw.
                IBackupBean item = cls.newInstance();
                item.toBean(array.getJSONObject(i));
                list.add(item);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return list;
    }

    protected static List<IBackupBean> cloneList(List<IBackupBean> list) throws CloneNotSupportedException {
        if (list == null) return null;
        List<IBackupBean> copy = new ArrayList<IBackupBean>(list.size());
        // A null list gives null, and null elements stay null; every other element is replaced by
        // its clone.
        for (IBackupBean item : list) copy.add(item == null ? null : (IBackupBean) item.clone());
        return copy;
    }
}
