/*
 * Maps phone-number rows of the contacts Data table to ContactPhoneBean objects and back. query()
 * asks queryData for rows of the phone MIME type only. toBean() copies the id, number, type and
 * label out of each cursor row, and toValues() turns a bean back into the three writable columns.
 */
package com.mellenia.android.backup.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.db.ContactBackup;

/**
 * The phone Data rows (of one owner, or all rows for ownerId -1), rewritten one by one through
 * update (Data/<_id>).
 */
public class ContactPhoneQuery extends ContactBackup {
    public ContactPhoneQuery(int type, long ownerId) {
        super(type, ownerId);
    }

    @Override
    public Cursor query(Context context) {
        return queryData(context, Phone.CONTENT_ITEM_TYPE, null, null);
    }

    @Override
    public ContactPhoneBean readBean(Context context, Cursor cursor) {
        return (ContactPhoneBean) super.readBean(context, cursor);
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        ContactPhoneBean bean = new ContactPhoneBean();
        bean.setId(getLong(cursor, Phone._ID));
        bean.setNumber(getString(cursor, Phone.NUMBER));
        bean.setType(getInt(cursor, Phone.TYPE));
        bean.setLabel(getString(cursor, Phone.LABEL));
        return bean;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        // A null bean yields null values rather than an exception.
        if (b == null) return null;
        ContactPhoneBean bean = (ContactPhoneBean) b;
        ContentValues cv = new ContentValues();
        // The _id is never put and isInsert is not read, so an insert and an update receive the
        // same three columns.
        cv.put(Phone.NUMBER, bean.getNumber());
        cv.put(Phone.TYPE, bean.getType());
        cv.put(Phone.LABEL, bean.getLabel());
        return cv;
    }
}
