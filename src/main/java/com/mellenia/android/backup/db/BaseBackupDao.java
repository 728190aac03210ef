/*
 * Maps a row id to its content URI and deletes the row behind that URI.
 */
package com.mellenia.android.backup.db;

import android.content.Context;
import android.net.Uri;

/**
 * The delete-one-row view of a DAO.
 */
public interface BaseBackupDao {
    Uri getUri(Context context, long id);

    boolean delete(Context context, Uri uri);
}
