package com.mellenia.android.backup.provider.contact;

/**
 * The whole-contact DAO under the name ContactBackupFragment2 lists through.
 */
public class ContactBackup extends com.mellenia.android.backup.db.contact.ContactBackup {
}
