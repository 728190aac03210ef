/*
 * Holds one full text message, adding thread, status and flag fields to the address, body, type
 * and date of IBMessageBean. toBean and toJsonObject call the parent first and then add their own
 * keys, so both keep one flat JSON object. equals compares two full messages by serialising each
 * one through compareJson, which drops the id and thread keys, and comparing the text. Any other
 * bean falls back to the summary comparison of IBMessageBean.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean extends IBMessageBean {
    private static final long serialVersionUID = 1L;

    private long threadId;
    private String subject;
    private int read;
    private int status;
    private int protocol;
    private int replyPathPresent;
    private int serviceCenter;
    private int locked;
    private int person;
    private int seen;
    private int advancedSeen;
    private int marker;
    private int source;
    private long timed;
    private long dateSent;
    private long outTime;
    private int deleted;

    public MessageBean() {}

    public long getThreadId() { return threadId; }
    public void setThreadId(int threadId) { this.threadId = threadId; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public int getRead() { return read; }
    public void setRead(int read) { this.read = read; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getProtocol() { return protocol; }
    public void setProtocol(int protocol) { this.protocol = protocol; }
    public int getReplyPathPresent() { return replyPathPresent; }
    public void setReplyPathPresent(int replyPathPresent) { this.replyPathPresent = replyPathPresent; }
    public int getServiceCenter() { return serviceCenter; }
    public void setServiceCenter(int serviceCenter) { this.serviceCenter = serviceCenter; }
    public int getLocked() { return locked; }
    public void setLocked(int locked) { this.locked = locked; }
    public int getPerson() { return person; }
    public void setPerson(int person) { this.person = person; }
    public int getSeen() { return seen; }
    public void setSeen(int seen) { this.seen = seen; }
    public int getAdvancedSeen() { return advancedSeen; }
    public void setAdvancedSeen(int advancedSeen) { this.advancedSeen = advancedSeen; }
    public int getMarker() { return marker; }
    public void setMarker(int marker) { this.marker = marker; }
    public int getSource() { return source; }
    public void setSource(int source) { this.source = source; }
    public long getTimed() { return timed; }
    public void setTimed(long timed) { this.timed = timed; }
    public long getDateSent() { return dateSent; }
    public void setDateSent(long dateSent) { this.dateSent = dateSent; }
    public long getOutTime() { return outTime; }
    public void setOutTime(long outTime) { this.outTime = outTime; }
    public int getDeleted() { return deleted; }
    public void setDeleted(int deleted) { this.deleted = deleted; }

    public boolean equals(boolean withId, IBackupBean other) {
        // Only an exact MessageBean takes the JSON path; null, a subclass or a summary bean goes
        // to the parent's field comparison, which returns false for null.
        if (other == null || other.getClass() != MessageBean.class) return super.equals(withId, other);
        // Comparing JSON text relies on both objects being built by the same sequence of puts, so
        // their keys come out in the same order; two messages differing only in id and thread_id
        // compare equal when withId is false.
        return (!withId || id == other.getId()) && compareJson().toString().equals(((MessageBean) other).compareJson().toString());
    }

    /**
     * Builds a fresh object on each call, so removing keys here never changes the bean itself.
     */
    protected JSONObject compareJson() {
        JSONObject json = toJsonObject();
        // "thread_id" is removed as well as "id", so the same message filed under another thread
        // still compares equal.
        json.remove("id");
        json.remove("thread_id");
        return json;
    }

    public void toBean(JSONObject json) throws JSONException {
        super.toBean(json);
        threadId = json.optLong("thread_id");
        subject = str(json, "subject");
        // This bean's read flag uses the key "is_read", and toJsonObject writes the same key.
        read = json.optInt("is_read");
        status = json.optInt("status");
        protocol = json.optInt("protocol");
        replyPathPresent = json.optInt("reply_path_present");
        serviceCenter = json.optInt("service_center");
        locked = json.optInt("locked");
        person = json.optInt("person");
        seen = json.optInt("seen");
        advancedSeen = json.optInt("advanced_seen");
        marker = json.optInt("marker");
        source = json.optInt("source");
        timed = json.optLong("timed");
        dateSent = json.optLong("date_sent");
        outTime = json.optLong("out_time");
        deleted = json.optInt("deleted");
    }

    public JSONObject toJsonObject() {
        // Starts from the parent's object, which already holds id, address, body, type and date,
        // and adds the remaining keys to it.
        JSONObject json = super.toJsonObject();
        try {
            json.put("thread_id", threadId).put("subject", subject).put("is_read", read).put("status", status)
                    .put("protocol", protocol).put("reply_path_present", replyPathPresent)
                    .put("service_center", serviceCenter).put("locked", locked).put("person", person)
                    .put("seen", seen).put("advanced_seen", advancedSeen).put("marker", marker)
                    .put("source", source).put("timed", timed).put("date_sent", dateSent)
                    .put("out_time", outTime).put("deleted", deleted);
        } catch (JSONException e) {
            // On failure the object still holds the parent's keys and any added before the error,
            // so compareJson can compare incomplete data.
            e.printStackTrace();
        }
        return json;
    }
}
