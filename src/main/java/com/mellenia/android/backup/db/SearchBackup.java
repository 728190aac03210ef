/*
 * Copies browser search history rows, the search text and its date, to search beans and back
 * through the shared provider DAO.
 */
package com.mellenia.android.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBackupBean;

/**
 * content://browser/searches (search text and date).
 */
public class SearchBackup extends ProviderDao {
    public SearchBackup() {
    }

    public SearchBackup(String sortOrder) {
        super(sortOrder);
    }

    @Override
    public Uri getUri(Context context) {
        // The platform browser's searches uri; it is fixed and not taken from the context.
        return Browser.SEARCHES_URI;
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        BrowserSearchBean bean = new BrowserSearchBean();
        bean.setId(getLong(cursor, "_id"));
        bean.setSearch(getString(cursor, "search"));
        bean.setDate(getLong(cursor, "date"));
        return bean;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        if (b == null) return null;
        BrowserSearchBean bean = (BrowserSearchBean) b;
        // Only the search text and date are written. The id is left to the provider, so a restored
        // row gets a new id.
        ContentValues cv = new ContentValues();
        cv.put("search", bean.getSearch());
        cv.put("date", bean.getDate());
        return cv;
    }
}
