/*
 * Holds one organization row, company, type and label plus title, department, job, phonetic name
 * and office location, and converts it to and from JSON through toBean and toJsonObject with
 * matching snake_case keys.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** An Organization data row (data1 company, 2 type, 3 label, 4 title, 5 department, 6 job, 8 phonetic name, 9 office location). */
public class ContactOrganizationBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String company;
    /**
     * The only int field; read with optInt, so a missing key gives 0.
     */
    private int type;
    private String label;
    /**
     * This title field is written under the key title and is separate from getBTitle, which
     * returns the company.
     */
    private String title;
    private String department;
    private String job;
    private String phoneticName;
    private String officeLocation;

    public ContactOrganizationBean() {}

    /**
     * Fixes only the type; all seven text fields start null.
     */
    public ContactOrganizationBean(int type) { this.type = type; }

    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }
    public String getJob() { return job; }
    public void setJob(String job) { this.job = job; }
    public String getPhoneticName() { return phoneticName; }
    public void setPhoneticName(String phoneticName) { this.phoneticName = phoneticName; }
    public String getOfficeLocation() { return officeLocation; }
    public void setOfficeLocation(String officeLocation) { this.officeLocation = officeLocation; }

    /**
     * The company is the title, so a row with only a department or job has a null title.
     */
    public String getBTitle() { return company; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        company = str(json, "company");
        type = json.optInt("type");
        label = str(json, "label");
        title = str(json, "title");
        department = str(json, "department");
        job = str(json, "job");
        // phoneticName and officeLocation use the keys phonetic_name and office_location; field
        // and key names differ, so toBean and toJsonObject must change together.
        phoneticName = str(json, "phonetic_name");
        officeLocation = str(json, "office_location");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Any null text field is omitted, since org.json's put removes a key given null; the
            // type is always written, and a JSONException leaves the object built so far.
            json.put("id", id).put("company", company).put("type", type).put("label", label).put("title", title)
                    .put("department", department).put("job", job).put("phonetic_name", phoneticName)
                    .put("office_location", officeLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
