/*
 * Holds the summary of one message thread: thread id, snippet, read flag, type, message count and
 * date, with its JSON mapping and a summary comparison. ConversationBean builds on it by calling
 * toBean, toJsonObject and equals first and then adding its own fields. The snippet doubles as the
 * title.
 */
package com.mellenia.android.backup.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IBConvBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    protected long threadId;
    protected String snippet;
    protected int read;
    protected int type;
    protected int msgCount;
    protected long date;

    public IBConvBean() {}

    public long getThreadId() { return threadId; }
    public void setThreadId(int threadId) { this.threadId = threadId; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public int isRead() { return read; }
    public void setRead(int read) { this.read = read; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getMsgCount() { return msgCount; }
    public void setMsgCount(int msgCount) { this.msgCount = msgCount; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }

    public String getBTitle() { return snippet; }

    /** Compares the summary fields, which a cloud page item and a full conversation both carry. */
    public boolean equals(boolean withId, IBackupBean other) {
        // Also returns false for null, since instanceof is false for null.
        if (!(other instanceof IBConvBean)) return false;
        IBConvBean o = (IBConvBean) other;
        // With withId false, two beans with different ids but the same summary fields count as
        // equal; TextUtils.equals treats two null snippets as equal.
        return (!withId || id == o.id) && threadId == o.threadId && TextUtils.equals(snippet, o.snippet)
                && read == o.read && type == o.type && msgCount == o.msgCount && date == o.date;
    }

    /**
     * The read flag is read from "has_read", not "read", and toJsonObject writes the same key.
     */
    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        threadId = json.optLong("thread_id");
        snippet = str(json, "snippet");
        read = json.optInt("has_read");
        type = json.optInt("type");
        msgCount = json.optInt("msg_count");
        date = json.optLong("date");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null snippet leaves the "snippet" key out of the object.
            json.put("id", id).put("thread_id", threadId).put("snippet", snippet).put("has_read", read)
                    .put("type", type).put("msg_count", msgCount).put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
