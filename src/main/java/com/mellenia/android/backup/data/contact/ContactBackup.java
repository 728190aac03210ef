package com.mellenia.android.backup.data.contact;

/**
 * The whole-contact DAO under the name BackupCounter counts through.
 */
public class ContactBackup extends com.mellenia.android.backup.db.contact.ContactBackup {
}
