/*
 * Reads message threads from the combined messaging provider's simple conversation list and turns
 * each into a conversation bean. For each thread, the space-separated recipient ids are resolved
 * one by one to numbers through the canonical-address uri, and then to contacts. The id-to-number
 * results are cached in this instance for its lifetime, so all threads read by one DAO share the
 * lookups. Writing is disabled, so the base insert and update paths get no values and report
 * false.
 */
package com.mellenia.android.backup.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;
import com.mellenia.android.backup.bean.message.MessageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The message threads. Threads are never written: toValues gives null.
 */
public class ConversationBackup extends ProviderDao {
    public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/conversations?simple=true");
    private static final Uri CANONICAL_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address");

    // canonical address id -> number, filled while reading
    private final Map<Long, String> addresses = new HashMap<Long, String>();

    public ConversationBackup() {
    }

    public ConversationBackup(String sortOrder) {
        super(sortOrder);
    }

    @Override
    public Uri getUri(Context context) {
        return CONTENT_URI;
    }

    // conversations/<id> lists the thread's messages, so one thread is picked from the list by _id.
    @Override
    public IBackupBean getBeanById(Context context, Long id) {
        if (id == null) return null;
        return getBean(context, CONTENT_URI, "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        ConversationBean bean = new ConversationBean();
        long threadId = getLong(cursor, "_id");
        bean.setId(threadId);
        // The thread id is also kept as an int copy of the 64-bit _id.
        bean.setThreadId((int) threadId);
        bean.setDate(getLong(cursor, "date"));
        bean.setMsgCount(getInt(cursor, "message_count"));
        bean.setSnippet(getString(cursor, "snippet"));
        bean.setSnippet_cs(getInt(cursor, "snippet_cs"));
        bean.setRead(getInt(cursor, "read"));
        bean.setType(getInt(cursor, "type"));
        bean.setHasError(getInt(cursor, "error"));
        bean.setHasAttach(getInt(cursor, "has_attachment"));
        bean.setRecipients(readRecipients(context, getString(cursor, "recipient_ids")));
        return bean;
    }

    // recipient_ids holds space-separated canonical address ids.
    private ContactList readRecipients(Context context, String ids) {
        ContactList list = new ContactList();
        if (TextUtils.isEmpty(ids)) return list;
        // Trimming first keeps a leading space from giving an empty first token, so " 12  34"
        // becomes ["12","34"]; the split pattern treats a run of spaces as one gap.
        for (String id : ids.trim().split(" +")) {
            String number = readAddress(context, id);
            Contact contact = MessageManager.getContact(number);
            // A null contact from the manager is skipped, so the list can be shorter than the id
            // list.
            if (contact != null) list.add(contact);
        }
        return list;
    }

    private String readAddress(Context context, String id) {
        long key;
        try {
            key = Long.parseLong(id);
        } catch (NumberFormatException e) {
            // A non-numeric id gives null and is not cached.
            return null;
        }
        // A lookup that found no address is cached as null too. containsKey, not the value,
        // decides a hit, so the same id is never queried twice.
        if (addresses.containsKey(key)) return addresses.get(key);
        String number = null;
        Cursor cursor = queryUri(context, ContentUris.withAppendedId(CANONICAL_ADDRESS_URI, key), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) number = getString(cursor, "address");
            cursor.close();
        }
        addresses.put(key, number);
        return number;
    }

    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        return null;
    }
}
