/*
 * Extends the conversation summary of IBConvBean with the error and attachment flags, the snippet
 * charset code and the recipient list. toBean and toJsonObject call the parent first for the
 * summary keys and then add these, so the parent's keys and these must not overlap. equals also
 * starts from the parent's comparison and adds the extra fields only when the other bean is a
 * ConversationBean.
 */
package com.mellenia.android.backup.bean;

import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationBean extends IBConvBean {
    private static final long serialVersionUID = 1L;

    private int snippetCs;
    private int hasAttach;
    private int hasError;
    private ContactList recipients;

    public ConversationBean() {}

    public int getSnippet_cs() { return snippetCs; }
    public void setSnippet_cs(int snippetCs) { this.snippetCs = snippetCs; }
    public int isHasAttach() { return hasAttach; }
    public void setHasAttach(int hasAttach) { this.hasAttach = hasAttach; }
    public int isHasError() { return hasError; }
    public void setHasError(int hasError) { this.hasError = hasError; }
    public ContactList getRecipients() { return recipients; }
    public void setRecipients(ContactList recipients) { this.recipients = recipients; }

    public String getBTitle() {
        // Shows the recipients' numbers when there is at least one recipient, and otherwise the
        // snippet, so a thread with no parsed recipients is titled by its last text.
        return recipients != null && recipients.size() > 0 ? recipients.getNumberToString() : snippet;
    }

    public boolean equals(boolean withId, IBackupBean other) {
        if (!super.equals(withId, other)) return false;
        // A plain IBConvBean has no recipients or flags, so once the summary fields match it
        // counts as equal to this full conversation.
        if (!(other instanceof ConversationBean)) return true;
        ConversationBean o = (ConversationBean) other;
        // A null recipient list compares as "", so null on one side and an empty list on the other
        // count as equal when getNumberToString gives "" for an empty list.
        String numbers = recipients == null ? "" : recipients.getNumberToString();
        return snippetCs == o.snippetCs && hasAttach == o.hasAttach && hasError == o.hasError
                && numbers.equals(o.recipients == null ? "" : o.recipients.getNumberToString());
    }

    public void toBean(JSONObject json) throws JSONException {
        super.toBean(json);
        snippetCs = json.optInt("snippet_cs");
        hasAttach = json.optInt("has_attach");
        hasError = json.optInt("error");
        // Cleared first so a reused bean does not keep recipients from an earlier call when the
        // new object has no "recipient_ids".
        recipients = null;
        if (!json.isNull("recipient_ids")) {
            // getString coerces a JSON array value to its JSON text, so this parses both an array
            // and a string holding one; isNull above covers a missing key and JSON null.
            JSONArray array = new JSONArray(json.getString("recipient_ids"));
            recipients = new ContactList();
            for (int i = 0; i < array.length(); i++) {
                Contact contact = new Contact();
                contact.toBean(array.getJSONObject(i));
                recipients.add(contact);
            }
        }
    }

    public JSONObject toJsonObject() {
        JSONObject json = super.toJsonObject();
        try {
            json.put("snippet_cs", snippetCs).put("has_attach", hasAttach).put("error", hasError);
            // The key is written only when recipients exist, which matches the isNull check in
            // toBean and keeps a null list null after a round trip.
            if (recipients != null) json.put("recipient_ids", toArray(recipients));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds a new ContactList and clones each Contact into it, so adding or removing recipients
     * on the copy leaves the original's list unchanged; a null list stays as super.clone left it.
     */
    public Object clone() throws CloneNotSupportedException {
        ConversationBean copy = (ConversationBean) super.clone();
        if (recipients != null) {
            copy.recipients = new ContactList();
            for (Contact contact : recipients) copy.recipients.add((Contact) contact.clone());
        }
        return copy;
    }
}
