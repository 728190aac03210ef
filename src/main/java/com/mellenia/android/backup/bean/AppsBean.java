/*
 * Backup form of one app entry with its file data and icon. toBean and toJsonObject convert it to
 * and from JSON, and BaseBackupBean compares beans over that JSON.
 */
package com.mellenia.android.backup.bean;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    /**
     * The packages field is read and written under the key "package".
     */
    private String packages;
    private String version;
    private String name;
    private String filePath;
    private long fileSize;
    /**
     * icon holds raw bytes and travels in JSON as Base64 text through encode and decode.
     */
    private byte[] icon;
    private String iconPath;
    private int count;
    /**
     * draw is transient and absent from the JSON. It survives neither serialization nor a JSON
     * round trip and plays no part in equals.
     */
    private transient Drawable draw;

    public AppsBean() {}

    public String getPackages() { return packages; }
    public void setPackages(String packages) { this.packages = packages; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public byte[] getIcon() { return icon; }
    public void setIcon(byte[] icon) { this.icon = icon; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public Drawable getDraw() { return draw; }
    public void setDraw(Drawable draw) { this.draw = draw; }

    public String getBTitle() { return name; }

    public void toBean(JSONObject json) throws JSONException {
        id = json.optLong("id");
        packages = str(json, "package");
        version = str(json, "version");
        name = str(json, "name");
        filePath = str(json, "file_path");
        fileSize = json.optLong("file_size");
        // An empty or missing icon text gives null bytes, and text that is not Base64 makes
        // Base64.decode throw IllegalArgumentException.
        icon = decode(str(json, "icon"));
        iconPath = str(json, "icon_path");
        count = json.optInt("count");
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // A null icon encodes to null, so, like other null texts, its key is left out of the
            // object.
            json.put("id", id).put("package", packages).put("version", version).put("name", name)
                    .put("file_path", filePath).put("file_size", fileSize).put("icon", encode(icon))
                    .put("icon_path", iconPath).put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
