/*
 * Keeps two sets of per-category flags, the local backup selections and the cloud backup switches,
 * in memory and mirrored in the "backup" SharedPreferences. init must run first: it prepares the
 * preferences, creates the single instance and loads every flag. After that the getters read only
 * the fields, and each setter changes its field and writes its key.
 */
package com.mellenia.android.backup.config;

import android.content.Context;

import com.android.module.config.DefaultConfig;

/**
 * The categories chosen on the local backup page (sel_*) and the cloud backup switches (cloud_*),
 * kept in the "backup" preferences. All default to true.
 */
public class BackupInitializer extends DefaultConfig {
    private static BackupInitializer instance = null;
    /**
     * This is null until init has run.
     */
    public static BackupInitializer getInstance() { return instance; }
    public static void init(Context context) {
        // Runs before the instance is built, so loadPreferences right after it reads the "backup"
        // preferences.
        initPrefer(context, "backup");
        // Calling init again replaces the instance with a fresh one read from the preferences.
        instance = new BackupInitializer();
        instance.loadPreferences();
    }

    /**
     * Choices on the local backup page, stored under the sel_ keys.
     */
    private boolean contactSelected, callLogSelected, messageSelected, calendarSelected, browserSelected, alarmSelected, appSelected;
    /**
     * Cloud backup switches, stored under the cloud_ keys.
     */
    private boolean backupContact, backupCallLog, backupMessage, backupCalendar, backupBrowser, backupAlarm, backupApp;

    private void loadPreferences() {
        // A key that was never written reads as true, so on first run every category is selected
        // and backed up.
        contactSelected = mPrefs.getBoolean("sel_contact", true);
        callLogSelected = mPrefs.getBoolean("sel_calllog", true);
        messageSelected = mPrefs.getBoolean("sel_message", true);
        calendarSelected = mPrefs.getBoolean("sel_calendar", true);
        browserSelected = mPrefs.getBoolean("sel_browser", true);
        alarmSelected = mPrefs.getBoolean("sel_alarm", true);
        appSelected = mPrefs.getBoolean("sel_app", true);
        backupContact = mPrefs.getBoolean("cloud_contact", true);
        backupCallLog = mPrefs.getBoolean("cloud_calllog", true);
        backupMessage = mPrefs.getBoolean("cloud_message", true);
        backupCalendar = mPrefs.getBoolean("cloud_calendar", true);
        backupBrowser = mPrefs.getBoolean("cloud_browser", true);
        backupAlarm = mPrefs.getBoolean("cloud_alarm", true);
        backupApp = mPrefs.getBoolean("cloud_app", true);
    }

    private void setSharedPref(String key, boolean value) {
        // apply writes in the background, but the field has already been updated, so readers of
        // this instance see the new value at once.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Getters return the in-memory copy, so a change made to the preferences elsewhere is not seen
     * until init runs again.
     */
    public boolean isContactSelected() { return contactSelected; }
    public boolean isCallLogSelected() { return callLogSelected; }
    public boolean isMessageSelected() { return messageSelected; }
    public boolean isCalendarSelected() { return calendarSelected; }
    public boolean isBrowserSelected() { return browserSelected; }
    public boolean isAlarmSelected() { return alarmSelected; }
    public boolean isAppSelected() { return appSelected; }
    public boolean isBackupContact() { return backupContact; }
    public boolean isBackupCallLog() { return backupCallLog; }
    public boolean isBackupMessage() { return backupMessage; }
    public boolean isBackupCalendar() { return backupCalendar; }
    public boolean isBackupBrowser() { return backupBrowser; }
    public boolean isBackupAlarm() { return backupAlarm; }
    public boolean isBackupApp() { return backupApp; }

    /**
     * Each setter updates the field before persisting, keeping memory and storage in step for the
     * matching sel_ or cloud_ key.
     */
    public void setContactSelected(boolean v) { contactSelected = v; setSharedPref("sel_contact", v); }
    public void setCallLogSelected(boolean v) { callLogSelected = v; setSharedPref("sel_calllog", v); }
    public void setMessageSelected(boolean v) { messageSelected = v; setSharedPref("sel_message", v); }
    public void setCalendarSelected(boolean v) { calendarSelected = v; setSharedPref("sel_calendar", v); }
    public void setBrowserSelected(boolean v) { browserSelected = v; setSharedPref("sel_browser", v); }
    public void setAlarmSelected(boolean v) { alarmSelected = v; setSharedPref("sel_alarm", v); }
    public void setAppSelected(boolean v) { appSelected = v; setSharedPref("sel_app", v); }
    public void setBackupContact(boolean v) { backupContact = v; setSharedPref("cloud_contact", v); }
    public void setBackupCallLog(boolean v) { backupCallLog = v; setSharedPref("cloud_calllog", v); }
    public void setBackupMessage(boolean v) { backupMessage = v; setSharedPref("cloud_message", v); }
    public void setBackupCalendar(boolean v) { backupCalendar = v; setSharedPref("cloud_calendar", v); }
    public void setBackupBrowser(boolean v) { backupBrowser = v; setSharedPref("cloud_browser", v); }
    public void setBackupAlarm(boolean v) { backupAlarm = v; setSharedPref("cloud_alarm", v); }
    public void setBackupApp(boolean v) { backupApp = v; setSharedPref("cloud_app", v); }
}
