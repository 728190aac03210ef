package com.mellenia.android.backup.db.label;

/**
 * The contact type labels and intents under the name this package's callers import.
 */
public class ContactTypeLabels extends com.mellenia.android.backup.db.contact.ContactTypeLabels {
}
