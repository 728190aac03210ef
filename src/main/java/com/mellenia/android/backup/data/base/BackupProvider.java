package com.mellenia.android.backup.data.base;

/**
 * The clock URIs under the name BackupCounter imports; ClockUris is inherited.
 */
public class BackupProvider extends com.mellenia.android.backup.db.provider.BackupProvider {
}
