/*
 * Holds the API and file server addresses and a photo setting in one shared instance, starting
 * from built-in defaults and, after initPref, backed by private SharedPreferences. Setters write
 * through with commit and act only once initPref has supplied the preferences; before that a new
 * value is ignored even in memory.
 */
package com.mellenia.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * @ClassName: MelleniaAPIConfig
 * @Description: 配置连接相关信息
 */
public class MelleniaAPIConfig {

	/**
	 * These defaults apply until initPref loads stored values. The server version query always
	 * uses DEF_SVR_URL.
	 */
	public static final String DEF_SVR_URL = System.getProperty("mellenia.server.url", "http://203.0.113.9:8089");
	/**
	 * Both defaults can be overridden through the JVM system properties mellenia.server.url and
	 * mellenia.file.url.
	 */
	public static final String DEF_SVR_FILE = System.getProperty("mellenia.file.url", "http://203.0.113.9:8080");

    /**
    * 调试开关，控制日志输出
    */
    public static Boolean DBG = false;

    // 市场版本标记
    public static Boolean MARKET = false;

    public static final boolean DEF_23G_PHOTO_VALUE = true;

    private static final String PREF_NAME = "MelleniaAPIConfig";

    private static final String KEY_API_URL = "api_url";
    private static final String KEY_FILE_URL = "file_url";
    private static final String KEY_2G3G_PHOTO = "2g_3g_photo";

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static MelleniaAPIConfig mConfig = new MelleniaAPIConfig();

    private Context mContext = null;

    private SharedPreferences mPrefs = null;

    private String mApiUrl = DEF_SVR_URL;
    private String mFileUrl = DEF_SVR_FILE;
    private boolean m2G3GPhoto = DEF_23G_PHOTO_VALUE;

    public static MelleniaAPIConfig getInstance() {
        return mConfig;
    }

    public static void initPref(final Context context) {
        mConfig.mContext = context;
        mConfig.mPrefs = mConfig.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Stored values replace the defaults; a missing key keeps the default.
        mConfig.mApiUrl = mConfig.mPrefs.getString(KEY_API_URL, DEF_SVR_URL);
        mConfig.mFileUrl = mConfig.mPrefs.getString(KEY_FILE_URL, DEF_SVR_FILE);
        mConfig.m2G3GPhoto = mConfig.mPrefs.getBoolean(KEY_2G3G_PHOTO, DEF_23G_PHOTO_VALUE);
    }

    public String getServerIP() {
        return mApiUrl;
    }

    private void setServerIP(final String serverIP) {
        // Without preferences, that is before initPref, the new address is discarded, not just
        // left unsaved.
        if (mPrefs != null) {
            mApiUrl = serverIP;
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putString(KEY_API_URL, mApiUrl);
            // commit writes synchronously on the calling thread.
            edit.commit();
        }
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    private void setFileUrl(final String fileAddr) {
        if (mPrefs != null) {
            mFileUrl = fileAddr;
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putString(KEY_FILE_URL, mFileUrl);
            edit.commit();
        }
    }

    public void initServerAddr(final String serverAddr, final String fileAddr) {
        // Empty or null arguments leave the current address unchanged, so either address can be
        // updated alone.
        if (TextUtils.isEmpty(serverAddr) == false) {
            setServerIP(serverAddr);
        }
        if (TextUtils.isEmpty(fileAddr) == false) {
            setFileUrl(fileAddr);
        }
    }

    public boolean is2G3GPhoto() {
        return m2G3GPhoto;
    }

    public void set2G3GPhoto(final boolean val) {
        if (mPrefs != null) {
            m2G3GPhoto = val;
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putBoolean(KEY_2G3G_PHOTO, val);
            edit.commit();
        }
    }

}
