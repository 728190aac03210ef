package com.mellenia.android.backup.data;

import com.mellenia.android.backup.db.MessageBackup;

/**
 * The SMS DAO under the name BackupCounter counts through.
 */
public class SmsBackup extends MessageBackup {
}
