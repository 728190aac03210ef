/*
 * Finds a single contact for a phone number by taking the first entry of ContactBackup's phone
 * lookup.
 */
package com.mellenia.android.backup.db.contact;

import android.content.Context;

import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.ContactBackup;

import java.util.List;

public class ContactHelper {
    // The first contact that has this number, or null.
    public static ContactBean findContactByNumber(Context context, String number) {
        List<ContactBean> list = ContactBackup.getContactsByPhone(context, number);
        // A null list and an empty list both give null; otherwise the order of the lookup's result
        // decides which contact is returned.
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }
}
