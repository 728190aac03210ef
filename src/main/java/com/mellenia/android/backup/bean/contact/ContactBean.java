/*
 * Holds one whole contact: scalar fields read from and written to a flat JSON object, plus one
 * list of child beans per data kind, each child converted through its own toBean and toJsonObject
 * under a fixed key such as phone or email. toBean and toJsonObject use matching keys, so a JSON
 * object written by one is read back by the other, except for newUpdateIconPath, which neither
 * touches. sortComparator puts every list into content order in place, and compareJson builds a
 * form without the photo in which the order of rows inside each array no longer matters.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A whole contact with all its data rows. */
public class ContactBean extends IBContactBean {
    private static final long serialVersionUID = 1L;

    /**
     * Each scalar field below has one JSON key in toBean and toJsonObject; the int and long ones
     * read 0 when their key is missing, through optInt and optLong.
     */
    private int hasPhoneNumber;
    private int timesContacted;
    private long lastTimeContacted;
    private int starred;
    private String customRingtone;
    private int sendToVoicemail;
    private long date;
    /**
     * Avatar bytes, carried in JSON as the string that encode makes under the key photo and turned
     * back by decode in toBean; compareJson removes that key.
     */
    private byte[] photo;
    /** A new avatar waiting for upload; not written to the device. */
    private String newUpdateIconPath;
    /**
     * One list per data kind, empty at first; toBean replaces each list object instead of adding
     * to it, and the setters accept null, which sortComparator skips.
     */
    private List<IBackupBean> accountList = new ArrayList<IBackupBean>();
    private List<IBackupBean> phoneList = new ArrayList<IBackupBean>();
    private List<IBackupBean> mailList = new ArrayList<IBackupBean>();
    private List<IBackupBean> imList = new ArrayList<IBackupBean>();
    private List<IBackupBean> nickList = new ArrayList<IBackupBean>();
    private List<IBackupBean> noteList = new ArrayList<IBackupBean>();
    private List<IBackupBean> orgList = new ArrayList<IBackupBean>();
    private List<IBackupBean> eventList = new ArrayList<IBackupBean>();
    private List<IBackupBean> relaList = new ArrayList<IBackupBean>();
    private List<IBackupBean> struNameList = new ArrayList<IBackupBean>();
    private List<IBackupBean> postalList = new ArrayList<IBackupBean>();
    private List<IBackupBean> webList = new ArrayList<IBackupBean>();

    public ContactBean() {}

    public int getHasPhoneNumber() { return hasPhoneNumber; }
    public void setHasPhoneNumber(int hasPhoneNumber) { this.hasPhoneNumber = hasPhoneNumber; }
    public int getTimesContacted() { return timesContacted; }
    public void setTimesContacted(int timesContacted) { this.timesContacted = timesContacted; }
    public long getLastTimeContacted() { return lastTimeContacted; }
    public void setLastTimeContacted(long lastTimeContacted) { this.lastTimeContacted = lastTimeContacted; }
    public int getStarred() { return starred; }
    public void setStarred(int starred) { this.starred = starred; }
    public String getCustomRingtone() { return customRingtone; }
    public void setCustomRingtone(String customRingtone) { this.customRingtone = customRingtone; }
    public int getSendToVoicemail() { return sendToVoicemail; }
    public void setSendToVoicemail(int sendToVoicemail) { this.sendToVoicemail = sendToVoicemail; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public byte[] getPhoto() { return photo; }
    public void setPhoto(byte[] photo) { this.photo = photo; }
    /**
     * The icon path is in neither toJsonObject nor toBean, so it is lost on a JSON round trip and
     * never changes compareJson's result.
     */
    public String getNewUpdateIconPath() { return newUpdateIconPath; }
    public void setNewUpdateIconPath(String newUpdateIconPath) { this.newUpdateIconPath = newUpdateIconPath; }
    /**
     * The list getters return the bean's own list, so a caller that adds or removes rows through
     * them changes this contact directly.
     */
    public List<IBackupBean> getAccountList() { return accountList; }
    public void setAccountList(List<IBackupBean> accountList) { this.accountList = accountList; }
    public List<IBackupBean> getPhoneList() { return phoneList; }
    public void setPhoneList(List<IBackupBean> phoneList) { this.phoneList = phoneList; }
    public List<IBackupBean> getMailList() { return mailList; }
    public void setMailList(List<IBackupBean> mailList) { this.mailList = mailList; }
    public List<IBackupBean> getImList() { return imList; }
    public void setImList(List<IBackupBean> imList) { this.imList = imList; }
    public List<IBackupBean> getNickList() { return nickList; }
    public void setNickList(List<IBackupBean> nickList) { this.nickList = nickList; }
    public List<IBackupBean> getNoteList() { return noteList; }
    public void setNoteList(List<IBackupBean> noteList) { this.noteList = noteList; }
    public List<IBackupBean> getOrgList() { return orgList; }
    public void setOrgList(List<IBackupBean> orgList) { this.orgList = orgList; }
    public List<IBackupBean> getEventList() { return eventList; }
    public void setEventList(List<IBackupBean> eventList) { this.eventList = eventList; }
    public List<IBackupBean> getRelaList() { return relaList; }
    public void setRelaList(List<IBackupBean> relaList) { this.relaList = relaList; }
    public List<IBackupBean> getStruNameList() { return struNameList; }
    public void setStruNameList(List<IBackupBean> struNameList) { this.struNameList = struNameList; }
    public List<IBackupBean> getPostalList() { return postalList; }
    public void setPostalList(List<IBackupBean> postalList) { this.postalList = postalList; }
    public List<IBackupBean> getWebList() { return webList; }
    public void setWebList(List<IBackupBean> webList) { this.webList = webList; }

    /**
     * The string includes the encoded photo, unlike compareJson's form.
     */
    public String toJsonString() { return toJsonObject().toString(); }

    /** Sorts every list by its items' content (ids left out), the groups by rowId. */
    public void sortComparator() {
        // The inherited sorting runs first; groupList is not among lists(), so this method orders
        // only the twelve lists declared in this class.
        super.sortComparator();
        // Orders two rows by the strings contentKey makes: if a's key is "abc" and b's is "abd", a
        // comes first, and a null row, whose key is "", comes ahead of every row with a non-empty
        // key.
        Comparator<IBackupBean> byContent = new Comparator<IBackupBean>() {
            public int compare(IBackupBean a, IBackupBean b) {
                return contentKey(a).compareTo(contentKey(b));
            }
        };
        // Sorting works in place on the bean's own lists, since lists() hands back the live
        // references; a list set to null is passed over.
        for (List<IBackupBean> list : lists()) {
            if (list != null) Collections.sort(list, byContent);
        }
    }

    /**
     * The compared form: scalar fields and every list, without ids, the photo bytes (a cloud page
     * carries only the photo url; the photo is compared apart) and in content order.
     */
    protected JSONObject compareJson() {
        // The form starts from the full toJsonObject output, so any key added there is compared
        // too unless it is removed here.
        JSONObject json = toJsonObject();
        json.remove("photo");
        try {
            JSONArray names = json.names();
            // names() is a snapshot taken before the loop, so replacing a key's value below does
            // not disturb the iteration; it is null for an object with no keys, which the guard
            // covers.
            for (int n = 0; names != null && n < names.length(); n++) {
                String key = names.getString(n);
                Object value = json.get(key);
                // Only array values are rewritten; scalars such as starred or date stay as
                // toJsonObject wrote them.
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    List<String> items = new ArrayList<String>();
                    // Each row becomes the string of its normalized form, so the resulting array
                    // holds strings rather than objects.
                    for (int i = 0; i < array.length(); i++) items.add(String.valueOf(normalize(array.opt(i))));
                    // Sorting the strings drops row order: phone arrays holding rows X, Y and Y, X
                    // end up as the same sorted array, so the two contacts compare alike on that
                    // key.
                    Collections.sort(items);
                    json.put(key, new JSONArray(items));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private List<List<IBackupBean>> lists() {
        // A new outer list on every call, whose elements are the current field references,
        // including any null ones.
        List<List<IBackupBean>> lists = new ArrayList<List<IBackupBean>>();
        Collections.addAll(lists, accountList, phoneList, mailList, imList, nickList, noteList, orgList, eventList,
                relaList, struNameList, postalList, webList);
        return lists;
    }

    private static String contentKey(IBackupBean bean) {
        // Used by the comparator in sortComparator; a null row maps to "".
        return bean == null ? "" : String.valueOf(normalize(bean.toJsonObject()));
    }

    public void toBean(JSONObject json) throws JSONException {
        // Every field is overwritten, including those whose key is absent; a missing id, flag or
        // count becomes 0.
        id = json.optLong("id");
        displayName = str(json, "display_name");
        photoUrl = str(json, "photo_url");
        hasPhoneNumber = json.optInt("has_phone_number");
        timesContacted = json.optInt("times_contacted");
        starred = json.optInt("starred");
        customRingtone = str(json, "custom_ringtone");
        sendToVoicemail = json.optInt("send_to_voicemail");
        lastTimeContacted = json.optLong("last_time_contacted");
        date = json.optLong("date");
        // The photo string passes through decode to become bytes again.
        photo = decode(str(json, "photo"));
        // Each key maps to one child class, whose own toBean reads the array items; the key grp
        // fills the inherited groupList with ContactGroupBean rows.
        accountList = toList(json, "account", ContactAccountBean.class);
        groupList = toList(json, "grp", ContactGroupBean.class);
        phoneList = toList(json, "phone", ContactPhoneBean.class);
        mailList = toList(json, "email", ContactEmailBean.class);
        imList = toList(json, "im", ContactImBean.class);
        nickList = toList(json, "nick", ContactNicknameBean.class);
        noteList = toList(json, "note", ContactNoteBean.class);
        orgList = toList(json, "org", ContactOrganizationBean.class);
        eventList = toList(json, "event", ContactEventBean.class);
        relaList = toList(json, "relation", ContactRelationBean.class);
        struNameList = toList(json, "struname", ContactStructuredNameBean.class);
        postalList = toList(json, "postal", ContactStructuredPostalBean.class);
        webList = toList(json, "web", ContactWebsiteBean.class);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Keys match toBean's one for one; a null displayName, photoUrl or customRingtone
            // leaves its key out, since org.json's put removes a key given null, and on a
            // JSONException the trace is printed and the object built so far is returned.
            json.put("id", id).put("display_name", displayName).put("photo_url", photoUrl)
                    .put("has_phone_number", hasPhoneNumber).put("times_contacted", timesContacted)
                    .put("starred", starred).put("custom_ringtone", customRingtone)
                    .put("send_to_voicemail", sendToVoicemail).put("last_time_contacted", lastTimeContacted)
                    .put("date", date).put("photo", encode(photo))
                    .put("account", toArray(accountList)).put("grp", toArray(groupList))
                    .put("phone", toArray(phoneList)).put("email", toArray(mailList)).put("im", toArray(imList))
                    .put("nick", toArray(nickList)).put("note", toArray(noteList)).put("org", toArray(orgList))
                    .put("event", toArray(eventList)).put("relation", toArray(relaList))
                    .put("struname", toArray(struNameList)).put("postal", toArray(postalList))
                    .put("web", toArray(webList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Object clone() throws CloneNotSupportedException {
        // After super.clone, each list declared here is reassigned from cloneList of the
        // original's list; groupList and photo are not reassigned here, so whatever super.clone
        // leaves in them stays.
        ContactBean copy = (ContactBean) super.clone();
        copy.accountList = cloneList(accountList);
        copy.phoneList = cloneList(phoneList);
        copy.mailList = cloneList(mailList);
        copy.imList = cloneList(imList);
        copy.nickList = cloneList(nickList);
        copy.noteList = cloneList(noteList);
        copy.orgList = cloneList(orgList);
        copy.eventList = cloneList(eventList);
        copy.relaList = cloneList(relaList);
        copy.struNameList = cloneList(struNameList);
        copy.postalList = cloneList(postalList);
        copy.webList = cloneList(webList);
        return copy;
    }
}
