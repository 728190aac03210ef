/*
 * Reads and writes the device's contact groups through the Groups content URI, with rows sorted by
 * title. toBean copies id, title, notes, visibility and favorites from a cursor row into a
 * ContactGroupsBean, and toValues copies the same fields back except the id. insert first looks
 * for a group with the same title and reuses it rather than creating a duplicate.
 */
package com.mellenia.android.backup.db.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.db.ProviderDao;

/**
 * The contact groups, by title.
 */
public class ContactGroupDao extends ProviderDao {
    public ContactGroupDao() {
        // The sort clause goes to ProviderDao, so group rows come back ordered by title A to Z.
        super(Groups.TITLE + " ASC");
    }

    @Override
    public Uri getUri(Context context) {
        return Groups.CONTENT_URI;
    }

    // A title the device already has is not added again (a restore over the same groups); the bean takes that group's id.
    @Override
    public boolean insert(Context context, IBackupBean b) {
        String title = b != null ? ((ContactGroupsBean) b).getTitle() : null;
        // A null bean or a null title skips the lookup and goes straight to the normal insert.
        IBackupBean same = title != null ? getBean(context, getUri(context), Groups.TITLE + " = ?", new String[]{title}) : null;
        if (same == null) return super.insert(context, b);
        b.setId(same.getId());
        // Reports success without writing anything, so the existing group keeps its own notes,
        // visibility and favorites flags.
        return true;
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        ContactGroupsBean bean = new ContactGroupsBean();
        bean.setId(getLong(cursor, Groups._ID));
        bean.setTitle(getString(cursor, Groups.TITLE));
        bean.setNotes(getString(cursor, Groups.NOTES));
        bean.setVisible(getInt(cursor, Groups.GROUP_VISIBLE));
        bean.setFavorites(getInt(cursor, Groups.FAVORITES));
        return bean;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        if (b == null) return null;
        ContactGroupsBean bean = (ContactGroupsBean) b;
        ContentValues cv = new ContentValues();
        // No _ID is put, so on insert the provider assigns a fresh row id.
        cv.put(Groups.TITLE, bean.getTitle());
        cv.put(Groups.NOTES, bean.getNotes());
        cv.put(Groups.GROUP_VISIBLE, bean.getVisible());
        cv.put(Groups.FAVORITES, bean.getFavorites());
        return cv;
    }
}
