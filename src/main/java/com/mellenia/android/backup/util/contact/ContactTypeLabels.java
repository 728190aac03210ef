package com.mellenia.android.backup.util.contact;

/**
 * The contact type labels and intents under the name this package's callers import.
 */
public class ContactTypeLabels extends com.mellenia.android.backup.db.contact.ContactTypeLabels {
}
