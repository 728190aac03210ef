package com.mellenia.android.backup.data;

/**
 * The alarm DAO under the name BackupCounter counts through.
 */
public class AlarmBackup extends com.mellenia.android.backup.db.AlarmBackup {
}
