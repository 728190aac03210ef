/*
 * Holds one postal address row, the formatted address, type and label plus seven separate parts
 * from street to country, and converts it to and from JSON under matching keys. The formatted
 * address and the parts are stored side by side and never derived from one another here, so
 * setting street or city leaves address as it was.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.BaseBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/** A StructuredPostal data row (data1 formatted address, 2 type, 3 label, 4 street, 5 pobox, 6 neighborhood, 7 city, 8 region, 9 postcode, 10 country). */
public class ContactStructuredPostalBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    /**
     * The formatted address, written under the key address; it is also the title.
     */
    private String address;
    /**
     * Read with optInt, so a missing type key gives 0.
     */
    private int type;
    private String label;
    private String street;
    private String pobox;
    private String neighborhood;
    private String city;
    private String region;
    private String postcode;
    private String country;

    public ContactStructuredPostalBean() {}

    /**
     * Fixes only the type; all nine text fields start null.
     */
    public ContactStructuredPostalBean(int type) { this.type = type; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getPobox() { return pobox; }
    public void setPobox(String pobox) { this.pobox = pobox; }
    public String getNeighborhood() { return neighborhood; }
    public void setNeighborhood(String neighborhood) { this.neighborhood = neighborhood; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    /**
     * Only the formatted address is the title, so a row filled only through its parts has a null
     * title.
     */
    public String getBTitle() { return address; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        address = str(json, "address");
        type = json.optInt("type");
        label = str(json, "label");
        street = str(json, "street");
        pobox = str(json, "pobox");
        neighborhood = str(json, "neighborhood");
        city = str(json, "city");
        region = str(json, "region");
        postcode = str(json, "postcode");
        country = str(json, "country");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Keys match toBean's one for one; any null text field is omitted, since org.json's
            // put removes a key given null, and a JSONException leaves the object built so far.
            json.put("id", id).put("address", address).put("type", type).put("label", label)
                    .put("street", street).put("pobox", pobox).put("neighborhood", neighborhood)
                    .put("city", city).put("region", region).put("postcode", postcode).put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
