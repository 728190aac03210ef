/*
 * Holds the nine name parts of one structured-name row, from display name to the three phonetic
 * parts, and converts them to and from JSON with toBean and toJsonObject under matching snake_case
 * keys. All fields are strings, so the only number written is the id, and the parts are never
 * joined or checked against each other here.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A StructuredName data row (data1 display, 2 given, 3 family, 4 prefix, 5 middle, 6 suffix, 7-9 phonetic given, middle, family). */
public class ContactStructuredNameBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    /**
     * Its key display_name belongs to this row and is read from inside the struname array,
     * separate from the contact-level display_name that ContactBean reads.
     */
    private String displayName;
    private String givenName;
    private String familyName;
    private String prefix;
    private String middleName;
    private String suffix;
    private String phoneticGivenName;
    private String phoneticMiddleName;
    private String phoneticFamilyName;

    /**
     * Every part starts null; there is no type constructor, unlike the typed rows.
     */
    public ContactStructuredNameBean() {}

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getGivenName() { return givenName; }
    public void setGivenName(String givenName) { this.givenName = givenName; }
    public String getFamilyName() { return familyName; }
    public void setFamilyName(String familyName) { this.familyName = familyName; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getMiddleName() { return middleName; }
    public void setMiddleName(String middleName) { this.middleName = middleName; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public String getPhoneticGivenName() { return phoneticGivenName; }
    public void setPhoneticGivenName(String phoneticGivenName) { this.phoneticGivenName = phoneticGivenName; }
    public String getPhoneticMiddleName() { return phoneticMiddleName; }
    public void setPhoneticMiddleName(String phoneticMiddleName) { this.phoneticMiddleName = phoneticMiddleName; }
    public String getPhoneticFamilyName() { return phoneticFamilyName; }
    public void setPhoneticFamilyName(String phoneticFamilyName) { this.phoneticFamilyName = phoneticFamilyName; }

    /**
     * The display part is the title, so a row with given and family names but no display name has
     * a null title.
     */
    public String getBTitle() { return displayName; }

    public void toBean(JSONObject json) throws JSONException {
        // A missing id reads as 0; each text part goes through str, and all nine are overwritten
        // on every call.
        id = json.optLong("id");
        displayName = str(json, "display_name");
        givenName = str(json, "given_name");
        familyName = str(json, "family_name");
        prefix = str(json, "prefix");
        middleName = str(json, "middle_name");
        suffix = str(json, "suffix");
        phoneticGivenName = str(json, "phonetic_given_name");
        phoneticMiddleName = str(json, "phonetic_middle_name");
        phoneticFamilyName = str(json, "phonetic_family_name");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Any null part leaves its key out, since org.json's put removes a key given null, so
            // a sparse name yields a small object; on a JSONException the trace is printed and the
            // object built so far is returned.
            json.put("id", id).put("display_name", displayName).put("given_name", givenName)
                    .put("family_name", familyName).put("prefix", prefix).put("middle_name", middleName)
                    .put("suffix", suffix).put("phonetic_given_name", phoneticGivenName)
                    .put("phonetic_middle_name", phoneticMiddleName)
                    .put("phonetic_family_name", phoneticFamilyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
