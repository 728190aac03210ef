/*
 * Logs a SQLite failure and, when a context is given, shows a long toast with one of two resource
 * strings.
 */
package com.mellenia.android.backup.bean.message;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import com.android.common.MRes;
import com.android.module.log.Logger;

/** Reports a failed message query instead of letting it crash the list. */
public class DatabaseErrorHandler {
    private static final String TAG = DatabaseErrorHandler.class.getSimpleName();

    public static void handle(Context context, SQLiteException e) {
        Logger.e(TAG, "handle(), " + e);
        if (context == null) return;
        // A full database and a disk I/O error both get the storage-full message, and every other
        // SQLiteException gets the generic one.
        boolean full = e instanceof SQLiteFullException || e instanceof SQLiteDiskIOException;
        Toast.makeText(context, MRes.getResString(context, full ? "backup_db_storage_full" : "backup_db_error"),
                Toast.LENGTH_LONG).show();
    }
}
