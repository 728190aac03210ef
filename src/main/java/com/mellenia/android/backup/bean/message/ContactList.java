/*
 * A list of recipients that can be written out as one comma-joined number string.
 */
package com.mellenia.android.backup.bean.message;

import java.util.ArrayList;

public class ContactList extends ArrayList<Contact> {
    private static final long serialVersionUID = 1L;

    public ContactList() {}

    /** The numbers in list order, joined with ",". */
    public String getNumberToString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            // The separator is added even for a null contact or number, so [a, null, b] gives
            // "a,,b" and positions are kept.
            if (i > 0) sb.append(',');
            Contact contact = get(i);
            if (contact != null && contact.getNumber() != null) sb.append(contact.getNumber());
        }
        return sb.toString();
    }
}
