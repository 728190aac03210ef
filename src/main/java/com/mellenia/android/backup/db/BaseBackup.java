/*
 * A narrow contract for inserting one bean, with success reported as a boolean.
 */
package com.mellenia.android.backup.db;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;

/**
 * The insert-only view of a DAO that RestoreTask uses.
 */
public interface BaseBackup {
    boolean insert(Context context, IBackupBean b);
}
