/*
 * Forms the abstract base for DAOs that read contact rows from ContactsContract.Data. The
 * constructor fixes which id column filters rows and which owner they belong to. queryData
 * combines a mime type, that owner filter and an optional extra clause into one query. Two static
 * lookups find contact ids by phone number or email and load each full contact through
 * ContactDetailBackup.
 */
package com.mellenia.android.backup.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.contact.ContactDetailBackup;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactBackup extends ProviderDao {
    /**
     * A value of 0 filters by CONTACT_ID; any other value filters by RAW_CONTACT_ID.
     */
    private int dataType = 0;
    /**
     * The default -1, or any value not above 0, turns off the owner filter, so the query returns
     * every owner's rows of the mime type.
     */
    protected long ownerId = -1;

    public ContactBackup(int type, long id) {
        dataType = type;
        ownerId= id;
    }

    @Override
    public Uri getUri(Context context) {
        return ContactsContract.Data.CONTENT_URI;
    }

    protected Cursor queryData(Context context, String mimeType, String extraSelection, String order) {
        // Without a mime type the selection would match every kind of data row, so the method
        // returns null instead.
        if (context == null || mimeType == null || mimeType.length() <= 0) return null;

        String param[] = null;
        StringBuffer sb = new StringBuffer();
        sb.append(ContactsContract.Data.MIMETYPE);
        // For example, with ownerId 5 and dataType 0 the selection becomes mimetype == "<type>"
        // AND contact_id=? with args ["5"]. extraSelection is appended after it with AND.
        sb.append(" == \"").append(mimeType).append("\"");
        if (ownerId > 0) {
            sb.append(" AND ");
            if (dataType == 0) sb.append(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            else sb.append(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
            sb.append("=?");
            param = new String[]{String.valueOf(ownerId)};
        }
        // extraSelection is appended as raw SQL with no arguments, so the caller must supply a
        // complete condition.
        if (!TextUtils.isEmpty(extraSelection)) {
            sb.append(" AND ");
            sb.append(extraSelection);
        }
        // The caller owns the returned cursor and must close it.
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, sb.toString(), param, order);
    }

    public static List<ContactBean> getContactsByPhone(Context context, String phone) {
        if (context == null || phone == null || phone.length() <= 0) return null;
        StringBuffer selection = new StringBuffer();
        appendSelection(selection, ContactsContract.CommonDataKinds.Phone.NUMBER, phone, true);

        // Only the contact id is projected; the full contact is loaded separately for each row.
        String strCol[] = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, strCol
                , selection.toString(), null, null);
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and an empty list is returned. Null comes back only for bad input or a null cursor.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long contactId = cursor.getLong(0);
                ProviderDao b = new ContactDetailBackup();
                // Rows are not de-duplicated, so a contact with two matching numbers is loaded and
                // added twice.
                ContactBean bean = (ContactBean)b.getBean(context, b.getUriWithId(context, contactId), null);
                if (bean != null) contacts.add(bean);
                cursor.moveToNext();
            }
            cursor.close();
            return contacts;
        }
        return null;
    }

    public static List<ContactBean> getContactsByEmail(Context context, String email) {
        if (context == null || email == null || email.length() <= 0) return null;
        StringBuffer selection = new StringBuffer();
        // Data holds every kind of row, so the email lookup must restrict the mime type. The phone
        // lookup gets the same effect by querying Phone.CONTENT_URI.
        appendSelectionAnd(selection, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, true, true);
        appendSelection(selection, ContactsContract.CommonDataKinds.Email.DATA, email, true);

        String strCol[] = { ContactsContract.CommonDataKinds.Email.CONTACT_ID };
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, strCol
                , selection.toString(), null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long contactId = cursor.getLong(0);
                ProviderDao b = new ContactDetailBackup();
                ContactBean bean = (ContactBean)b.getBean(context, b.getUriWithId(context, contactId), null);
                if (bean != null) contacts.add(bean);
                cursor.moveToNext();
            }
            cursor.close();
            return contacts;
        }
        return null;
    }

    protected String emptyIfNull(String s) {
        // Both null and "" come back as "".
        return TextUtils.isEmpty(s)? "" : s;
    }
}
