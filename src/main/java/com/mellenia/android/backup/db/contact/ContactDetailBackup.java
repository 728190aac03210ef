/*
 * A subclass of ContactBackup that adds only a no-argument constructor.
 */
package com.mellenia.android.backup.db.contact;

/**
 * The full-contact reader under the name the per-mimetype lookups use.
 */
public class ContactDetailBackup extends ContactBackup {
    public ContactDetailBackup() {
    }
}
