/*
 * Reads browser bookmark and history rows into BrowserBookmarkBean and turns a bean back into
 * ContentValues for insertion. Querying, cursor reading and inserting come from ProviderDao.
 */
package com.mellenia.android.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;

/**
 * content://browser/bookmarks, all rows (bookmark 1, history 0). Without the stock browser
 * provider the queries give null and the counts 0.
 */
public class BookmarkBackup extends ProviderDao {
    public BookmarkBackup() {
    }

    public BookmarkBackup(String sortOrder) {
        // The sort order is handed to ProviderDao for its queries.
        super(sortOrder);
    }

    @Override
    public Uri getUri(Context context) {
        return Browser.BOOKMARKS_URI;
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        // The favicon is copied as a raw blob along with the text, count and time columns.
        BrowserBookmarkBean bean = new BrowserBookmarkBean();
        bean.setId(getLong(cursor, "_id"));
        bean.setTitle(getString(cursor, "title"));
        bean.setUrl(getString(cursor, "url"));
        bean.setVisits(getInt(cursor, "visits"));
        bean.setDate(getLong(cursor, "date"));
        bean.setCreated(getLong(cursor, "created"));
        bean.setBookmark(getInt(cursor, "bookmark"));
        bean.setFavicon(getBlob(cursor, "favicon"));
        return bean;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        // The row id is not written, so an inserted row gets an id from the provider rather than
        // the backed-up one.
        if (b == null) return null;
        BrowserBookmarkBean bean = (BrowserBookmarkBean) b;
        ContentValues cv = new ContentValues();
        cv.put("title", bean.getTitle());
        cv.put("url", bean.getUrl());
        cv.put("visits", bean.getVisits());
        cv.put("date", bean.getDate());
        cv.put("created", bean.getCreated());
        cv.put("bookmark", bean.getBookmark());
        cv.put("favicon", bean.getFavicon());
        return cv;
    }
}
