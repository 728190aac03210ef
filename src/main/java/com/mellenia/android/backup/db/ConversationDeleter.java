/*
 * Adds thread deletion to the conversation DAO: a null id gives false; otherwise the thread's row
 * uri is deleted, and true means the provider reported at least one deleted row.
 */
package com.mellenia.android.backup.db;

import android.content.ContentUris;
import android.content.Context;
import android.provider.Telephony;

/**
 * Deletes a whole thread, which also removes any MMS left in it.
 */
public class ConversationDeleter extends ConversationBackup {
    public ConversationDeleter() {
    }

    public boolean deleteConversation(Context context, Long threadId) {
        if (threadId == null) return false;
        return delete(context, ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId));
    }
}
