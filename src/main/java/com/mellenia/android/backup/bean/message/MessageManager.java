/*
 * Keeps a process-wide application context and a map from number to Contact, so each number is
 * looked up once and shared by all callers until release clears both.
 */
package com.mellenia.android.backup.bean.message;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** Holds the application context and the number → Contact cache (name and photo lookups). */
public class MessageManager {
    private static Context context = null;
    private static final Map<String, Contact> contacts = new HashMap<String, Contact>();

    public static void init(Context ctx) {
        // Storing the application context keeps the cache from holding on to an activity.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void release() {
        synchronized (contacts) {
            contacts.clear();
        }
        context = null;
    }

    public static Context getContext() { return context; }

    /**
     * The cached Contact for a number, looked up through PhoneLookup on first use. Before init it
     * gives a Contact with the number only. Null for an empty number.
     */
    public static Contact getContact(String number) {
        if (TextUtils.isEmpty(number)) return null;
        Contact contact;
        synchronized (contacts) {
            contact = contacts.get(number);
            if (contact == null) {
                contact = new Contact(number);
                if (context != null) contacts.put(number, contact);
            }
        }
        // load runs outside the lock, so a slow lookup does not block other numbers, and
        // Contact.load is itself synchronized and skips repeats. Without a context the Contact is
        // neither cached nor loaded.
        contact.load(context);
        return contact;
    }
}
