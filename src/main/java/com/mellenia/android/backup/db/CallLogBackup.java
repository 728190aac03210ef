/*
 * Maps device call-log rows to call beans and back, and deletes calls by number or by row id.
 * Reads come through the shared provider DAO, which queries the call-log uri and hands each
 * positioned cursor row to toBean. Writes go through toValues, whose values the base insert or
 * update sends to that uri or to a row under it.
 */
package com.mellenia.android.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;

public class CallLogBackup extends ProviderDao {
    public CallLogBackup() {
    }

    public CallLogBackup(String sortOrder) {
        super(sortOrder);
    }

    @Override
    public Uri getUri(Context context) {
        return CallLog.Calls.CONTENT_URI;
    }

    // Removes every call with this number.
    public int deleteByNumber(Context context, String number) {
        // Returns how many rows went. For example "5551234" removes every call whose stored number
        // equals that text, passed as one bound argument.
        return delete(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[]{number});
    }

    // The call log provider deletes by selection only, not by an id uri.
    public boolean deleteCallLog(Context context, Long id) {
        return delete(context, CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        CalllogBean bean = new CalllogBean();
        bean.setId(getLong(cursor, CallLog.Calls._ID));
        bean.setNumber(getString(cursor, CallLog.Calls.NUMBER));
        bean.setDate(getLong(cursor, CallLog.Calls.DATE));
        bean.setDuration(getLong(cursor, CallLog.Calls.DURATION));
        bean.setType(getInt(cursor, CallLog.Calls.TYPE));
        bean.setName(getString(cursor, CallLog.Calls.CACHED_NAME));
        return bean;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        if (b == null) return null;
        CalllogBean bean = (CalllogBean) b;
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, bean.getNumber());
        cv.put(CallLog.Calls.DATE, bean.getDate());
        cv.put(CallLog.Calls.DURATION, bean.getDuration());
        cv.put(CallLog.Calls.TYPE, bean.getType());
        // Every restored call is written as not new. The id and the cached name are not written,
        // so the provider assigns a fresh id.
        cv.put(CallLog.Calls.NEW, 0);
        return cv;
    }
}
