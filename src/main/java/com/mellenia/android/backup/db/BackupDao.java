/*
 * Defines what a data source offers to backup and restore: querying rows with an optional
 * selection, turning a cursor row into a bean, counting rows, inserting a bean, and restoring one
 * bean over an existing one.
 */
package com.mellenia.android.backup.db;

import android.content.Context;
import android.database.Cursor;

import com.mellenia.android.backup.bean.IBackupBean;

/**
 * The read and restore view of a DAO, as the backup task and the cloud loaders see it.
 */
public interface BackupDao {
    Cursor query(Context context);

    Cursor query(Context context, String selection);

    IBackupBean readBean(Context context, Cursor cursor);

    int getCount(Context context, String selection);

    boolean insert(Context context, IBackupBean b);

    boolean restore(Context context, IBackupBean dbBean, IBackupBean newBean);
}
