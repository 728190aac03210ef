/*
 * Holds the backup feature's settings in the "backup" preference file as one process-wide
 * instance. initialize must run before getInstance, which returns null until then. It opens the
 * preferences, loads the stored values and creates the backup and data directories. The two
 * setters update both the field and the stored preference.
 */
package com.mellenia.android.backup.config;

import android.content.Context;

import com.android.module.config.DefaultConfig;
import com.mellenia.android.ui.util.ShareHelper;

import java.io.File;

public class BackupConfig extends DefaultConfig {
    private static BackupConfig instance = null;
    public static BackupConfig getInstance() { return instance; }
    public static void initialize(Context context) {
        initPrefer(context, "backup");
        instance = new BackupConfig();
        instance.loadPreferences(context);
    }

    private int marketCount = 0;
    private String path = null;
    private String prefix = null;
    private String dataPath = null;
    private String defaultSmsPackage = null;

    private void loadPreferences(Context context) {
        // This default is used only when no "path" has been stored.
        String defaultPath = ShareHelper.ROOT_PATH + ShareHelper.BACKUP_FOLDER;

        marketCount = mPrefs.getInt("market_cnt", 0);
        path =  mPrefs.getString("path", defaultPath);
        prefix = mPrefs.getString("prefix", "Backup");
        // dataPath is always derived from path and never stored on its own.
        dataPath = path + ShareHelper.DATA_FOLDER;
        defaultSmsPackage = mPrefs.getString("def_sms_package", null);

        // The folders are created at load time so later backup writes have a place to go.
        ensureDataDirs();
    }

    public int getMarketCount() { return marketCount; }
    public String getPath() { return path; }
    public String getPrefix() { return prefix; }
    public String getDataPath() { return dataPath; }
    public String getDefaultSmsPackage() { return defaultSmsPackage; }

    public void setMarketCount(int v) {
        marketCount = v;
        // The preference is written on every call, even when the value is unchanged.
        setSharedPref("market_cnt", marketCount);
    }
    public void setDefaultSmsPackage(String s) {
        // A null or unchanged value is ignored, so this setter cannot clear a stored package back
        // to null.
        if (s != null && !s.equals(defaultSmsPackage)) {
            defaultSmsPackage = s;
            setSharedPref("def_sms_package", s);
        }
    }

    private void ensureDataDirs() {
        File dir = new File(path);
        if (!dir.isDirectory()) dir.mkdirs();

        dir = new File(dataPath);
        if (!dir.isDirectory()) dir.mkdirs();
    }
}
