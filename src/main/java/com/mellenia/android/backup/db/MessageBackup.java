/*
 * Copies SMS rows to message beans and back for the platform's SMS uri, with lists read oldest
 * first by date. Reading asks for every known column, and absent ones come back as 0 or null
 * through the base cursor helpers. Writing first learns, once per instance, which columns the
 * device's SMS table has, and then puts only those, so a device without some columns still accepts
 * the write. toValues must run before put, since put relies on that column set.
 */
package com.mellenia.android.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * content://sms. The vendor (MIUI) columns advanced_seen, marker, source, timed, out_time and
 * deleted are read and written only where the device's provider has them.
 */
public class MessageBackup extends ProviderDao {
    public static final Uri CONTENT_URI = Telephony.Sms.CONTENT_URI;

    // The columns of this device's sms table, read once for writing.
    private Set<String> columns = null;

    public MessageBackup() {
        // Every query through the base list methods sorts by date ascending.
        super("date ASC");
    }

    @Override
    public Uri getUri(Context context) {
        return CONTENT_URI;
    }

    public int deleteByThreadId(Context context, Long threadId) {
        // Removes all messages of one thread and returns the count; the thread id travels as a
        // bound string argument.
        return delete(context, CONTENT_URI, "thread_id=?", new String[]{String.valueOf(threadId)});
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        MessageBean bean = new MessageBean();
        bean.setId(getLong(cursor, "_id"));
        bean.setThreadId(getInt(cursor, "thread_id"));
        bean.setAddress(getString(cursor, "address"));
        bean.setPerson(getInt(cursor, "person"));
        bean.setDate(getLong(cursor, "date"));
        bean.setDateSent(getLong(cursor, "date_sent"));
        bean.setProtocol(getInt(cursor, "protocol"));
        bean.setRead(getInt(cursor, "read"));
        bean.setStatus(getInt(cursor, "status"));
        bean.setType(getInt(cursor, "type"));
        bean.setReplyPathPresent(getInt(cursor, "reply_path_present"));
        bean.setSubject(getString(cursor, "subject"));
        bean.setBody(getString(cursor, "body"));
        // service_center is text; the bean keeps an int, so only a number that is all digits is kept.
        String center = getString(cursor, "service_center");
        // For example "12345" is stored as 12345, while "+12345" or an empty center leaves the
        // setter uncalled.
        if (!TextUtils.isEmpty(center) && TextUtils.isDigitsOnly(center)) bean.setServiceCenter(getInt(cursor, "service_center"));
        bean.setLocked(getInt(cursor, "locked"));
        bean.setSeen(getInt(cursor, "seen"));
        // Absent vendor columns read as 0.
        bean.setAdvancedSeen(getInt(cursor, "advanced_seen"));
        bean.setMarker(getInt(cursor, "marker"));
        bean.setSource(getInt(cursor, "source"));
        bean.setTimed(getLong(cursor, "timed"));
        bean.setOutTime(getLong(cursor, "out_time"));
        bean.setDeleted(getInt(cursor, "deleted"));
        return bean;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        // A null context or bean gives null, which the base write methods treat as nothing to
        // write.
        if (context == null || b == null) return null;
        MessageBean bean = (MessageBean) b;
        // The column set is fetched on the first write and then reused. If the probe query gives
        // no cursor, this call returns null and the next call tries again.
        if (columns == null) {
            // An empty result still carries the column names.
            Cursor cursor = queryUri(context, CONTENT_URI, "_id < 0", null, null);
            if (cursor == null) return null;
            columns = new HashSet<String>(Arrays.asList(cursor.getColumnNames()));
            cursor.close();
        }
        // _id and thread_id are left out: the provider derives the thread from the address.
        ContentValues cv = new ContentValues();
        put(cv, "address", bean.getAddress());
        // A person of 0 or less is written as null rather than as a zero link.
        put(cv, "person", bean.getPerson() > 0 ? bean.getPerson() : null);
        put(cv, "date", bean.getDate());
        put(cv, "date_sent", bean.getDateSent());
        put(cv, "protocol", bean.getProtocol());
        put(cv, "read", bean.getRead());
        put(cv, "status", bean.getStatus());
        put(cv, "type", bean.getType());
        put(cv, "reply_path_present", bean.getReplyPathPresent());
        put(cv, "subject", bean.getSubject());
        put(cv, "body", bean.getBody());
        // A zero center becomes null; any other value goes back as its decimal text, e.g. 12345 as
        // "12345".
        put(cv, "service_center", bean.getServiceCenter() != 0 ? String.valueOf(bean.getServiceCenter()) : null);
        put(cv, "locked", bean.getLocked());
        put(cv, "seen", bean.getSeen());
        put(cv, "advanced_seen", bean.getAdvancedSeen());
        put(cv, "marker", bean.getMarker());
        put(cv, "source", bean.getSource());
        put(cv, "timed", bean.getTimed());
        put(cv, "out_time", bean.getOutTime());
        put(cv, "deleted", bean.getDeleted());
        return cv;
    }

    private void put(ContentValues cv, String column, Object value) {
        // A column this device lacks is dropped without notice. Integer and Long keep their
        // numeric type, and anything else is stored as its text.
        if (!columns.contains(column)) return;
        if (value == null) cv.putNull(column);
        else if (value instanceof Integer) cv.put(column, (Integer) value);
        else if (value instanceof Long) cv.put(column, (Long) value);
        else cv.put(column, value.toString());
    }
}
