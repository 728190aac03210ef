/*
 * Holds one browser bookmark or history row and converts it to and from a flat JSON object. toBean
 * fills every field from a JSON object, and toJsonObject writes the same keys back, so the two
 * must keep matching key names for a round trip to keep its data. The favicon is the only field
 * whose JSON form differs from its in-memory form.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserBookmarkBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private int visits;
    private long date;
    private long created;
    private int bookmark;
    /**
     * Kept as raw bytes here but written under "favicon" as a string made by the inherited encode,
     * and read back through decode, so the two helpers must stay a matching pair.
     */
    private byte[] favicon;
    private String faviconUrl;

    public BrowserBookmarkBean() {}

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getVisits() { return visits; }
    public void setVisits(int visits) { this.visits = visits; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public long getCreated() { return created; }
    public void setCreated(long created) { this.created = created; }
    public int getBookmark() { return bookmark; }
    public void setBookmark(int bookmark) { this.bookmark = bookmark; }
    public byte[] getFavicon() { return favicon; }
    public void setFavicon(byte[] favicon) { this.favicon = favicon; }
    public String getFaviconUrl() { return faviconUrl; }
    public void setFaviconUrl(String faviconUrl) { this.faviconUrl = faviconUrl; }

    public String getBTitle() { return title; }

    /**
     * optInt and optLong turn a missing or non-numeric key into 0 instead of throwing, so a
     * partial object still yields a bean.
     */
    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        title = str(json, "title");
        url = str(json, "url");
        visits = json.optInt("visits");
        date = json.optLong("date");
        created = json.optLong("created");
        bookmark = json.optInt("bookmark");
        favicon = decode(str(json, "favicon"));
        faviconUrl = str(json, "favicon_url");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null title, url, faviconUrl or encoded favicon does not appear in the output,
            // because org.json's put with a null value removes the key instead of storing it.
            json.put("id", id).put("title", title).put("url", url).put("visits", visits).put("date", date)
                    .put("created", created).put("bookmark", bookmark).put("favicon", encode(favicon))
                    .put("favicon_url", faviconUrl);
        } catch (JSONException e) {
            // On failure the object is returned with only the keys put so far, so callers always
            // get a non-null result.
            e.printStackTrace();
        }
        return json;
    }
}
