/*
 * Represents a message recipient by phone number and fills in the display name and contact id from
 * the phone's contacts on demand. load runs a PhoneLookup query at most once per instance.
 * getAvatar reuses the photo already decoded on the MessageManager cache entry for the same
 * number, or falls back to readAvatar, which calls load first to get the contact id. Only id,
 * number and name go into JSON, and the lookup flag and photo are transient.
 */
package com.mellenia.android.backup.bean.message;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/** One conversation recipient: the number, with the name and photo of the phone contact that has it. */
public class Contact extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String number;
    private String name;
    private long personId;
    /**
     * Set before the lookup runs, so a number with no matching contact or a failed query is not
     * looked up again on this instance.
     */
    private transient boolean loaded;
    private transient Drawable avatar;

    public Contact() {}

    public Contact(String number) { this.number = number; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getPersonId() { return personId; }

    /**
     * Falls back to the raw number while no name has been found.
     */
    public String getBTitle() { return TextUtils.isEmpty(name) ? number : name; }

    /** Looks up the name and contact id by number (once). */
    public synchronized void load(Context context) {
        // A null context returns without setting loaded, so a later call that has a context still
        // performs the lookup.
        if (loaded || context == null || TextUtils.isEmpty(number)) return;
        loaded = true;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            // Only the first matching row is used, and columns 0 and 1 follow the projection
            // order.
            if (cursor != null && cursor.moveToFirst()) {
                personId = cursor.getLong(0);
                name = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** The photo of the contact with this number, or defaultValue when there is none. */
    public Drawable getAvatar(Context context, Drawable defaultValue) {
        if (avatar != null) return avatar;
        // The cache entry for the number may be another instance, and its photo is decoded once
        // and shared, so both instances show the same drawable.
        Contact cached = MessageManager.getContact(number);
        if (cached != null && cached != this) {
            if (cached.avatar == null) cached.avatar = cached.readAvatar(context);
            avatar = cached.avatar;
        } else {
            avatar = readAvatar(context);
        }
        // A null photo is not remembered, so the next call tries reading again, though load is not
        // repeated.
        return avatar != null ? avatar : defaultValue;
    }

    private Drawable readAvatar(Context context) {
        if (context == null) return null;
        load(context);
        // Zero means no contact matched the number.
        if (personId <= 0) return null;
        InputStream in = null;
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
            in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            // A contact without a photo yields a null stream and so a null drawable.
            return in == null ? null : Drawable.createFromStream(in, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void toBean(JSONObject json) throws JSONException {
        // personId is not part of the JSON, so a restored Contact must be loaded again to get it.
        id = json.optLong("id");
        number = str(json, "number");
        name = str(json, "name");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("number", number).put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
