/*
 * Builds the local backup screen, where the user ticks seven data categories (contacts, call log,
 * messages, calendar, browser, alarms, apps) and backs them up to, or restores them from, one
 * local file. setupData creates the backup, restore and count tasks and a shared progress dialog.
 * setupView binds the rows and buttons and starts the count task, whose listener fills each row's
 * summary text. Backup asks for confirmation before running, while restore may first have to make
 * this app the default SMS app and then finish through onActivityResult. ProgressCallback drives
 * the dialog, recounts when a task ends and, after a restore with messages ticked, asks to hand
 * the SMS role back.
 */
package com.mellenia.android.backup.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.config.BackupInitializer;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.backup.BackupCounter;
import com.mellenia.android.backup.ui.backup.LocalBackupTask;
import com.mellenia.android.backup.ui.backup.RestoreTask;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.sync.task.listener.ProgressListener;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.CheckedChangeListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextRightOnOffView;

/**
 * The listeners below use backupTask, restoreTask, countTask, progressDialog and the row views
 * without null checks, so they rely on setupData and setupView having run before any click or
 * callback arrives.
 */
public class LocalBackupFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
    
    private HeadTitleView                           titleView       = null;
    
    /**
     * Each row plays three parts: a switch read with isChecked when a task starts, a summary line
     * set by updateCounts, and a click target that opens the list screen for its category.
     */
    private ItemLeftTextRightOnOffView              contactItem     = null;
    private ItemLeftTextRightOnOffView              callLogItem     = null;
    private ItemLeftTextRightOnOffView              messageItem     = null;
    private ItemLeftTextRightOnOffView              calendarItem    = null;
    private ItemLeftTextRightOnOffView              browserItem     = null;
    private ItemLeftTextRightOnOffView              alarmItem       = null;
    private ItemLeftTextRightOnOffView              appItem         = null;
    
    private View                                    backupButton    = null;
    private View                                    restoreButton   = null;
    
    /**
     * A single counter instance is run again and again: once when the view is built, when the
     * progress dialog's back action fires, and after every finished backup or restore.
     */
    private BackupCounter                           countTask       = null;
    private LocalBackupTask                         backupTask      = null;
    private RestoreTask                             restoreTask     = null;
    private ProgressDialog                          progressDialog  = null;
    
    /**
     * Passes the current, local and cloud count sets straight to updateCounts, which turns them
     * into the row summaries.
     */
    private BackupCounter.CountListener             countListener   = new BackupCounter.CountListener() {
                                                                        @Override
                                                                        public void onCountsReady(CloudCountBean currentCounts,
                                                                                                        CloudCountBean localCounts,
                                                                                                        CloudCountBean cloudCounts) {
                                                                            updateCounts(currentCounts, localCounts, cloudCounts);
                                                                        }
                                                                    };
    
    /**
     * The backup button only opens a confirm dialog, and the backup runs solely from onConfirm. If
     * the user does not confirm, no task is configured and no progress dialog is shown.
     */
    private View.OnClickListener                    backupWarningClickListener = new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            String message = getRString("backup_marning_local");
                                                                            
                                                                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {
                                                                                @Override
                                                                                public void onConfirm() {
                                                                                    startBackup();
                                                                                }
                                                                            });
                                                                            confirmDialog.setDialogStyle(5, 1);
                                                                            confirmDialog.show();
                                                                            confirmDialog.setMessage(message);
                                                                        }
                                                                    };
    
    /**
     * Back action of the shared progress dialog. The dialog does not know which task is running,
     * so it calls setStoped(0) on both tasks and then starts a fresh count so the row summaries
     * match whatever was done before the stop.
     */
    private BackListener                            progressListener = new BackListener() {
                                                                        @Override
                                                                        public void onClick() {
                                                                            backupTask.setStoped(0);
                                                                            restoreTask.setStoped(0);
                                                                            
                                                                            MelleniaAPI.runTask(countTask);
                                                                        }
                                                                    };
    
    /**
     * Restore handler. It is also called directly from onActivityResult, so it reads the rows'
     * checked state at the moment it runs rather than at the first tap.
     */
    private View.OnClickListener                    restoreClickListener = new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            boolean contactSelected = contactItem.isChecked();
                                                                            boolean callLogSelected = callLogItem.isChecked();
                                                                            boolean messageSelected = messageItem.isChecked();
                                                                            boolean calendarSelected = calendarItem.isChecked();
                                                                            boolean browserSelected = browserItem.isChecked();
                                                                            boolean alarmSelected = alarmItem.isChecked();
                                                                            boolean appSelected = appItem.isChecked();
                                                                            
                                                                            // With no row ticked, the handler returns without a
                                                                            // task, dialog or change to sBackupType beyond the
                                                                            // reset below.
                                                                            if(!contactSelected && !callLogSelected && !messageSelected
                                                                                && !calendarSelected && !browserSelected && !alarmSelected && !appSelected) {
                                                                                return;
                                                                            }
                                                                            
                                                                            // Reset on every click, so TYPE_RESTORE can only
                                                                            // come from this click. onActivityResult uses it to
                                                                            // tell whether the pending restore is its own.
                                                                            TelephonyMessage.sBackupType = TelephonyMessage.TYPE_UNKNOWN;
                                                                            // Restoring messages on KitKat or later needs this
                                                                            // app to be the default SMS package. If it is not,
                                                                            // the restore is postponed rather than started.
                                                                            if(messageSelected && TelephonyMessage.isKitKat()
                                                                                && !TelephonyMessage.isDefaultSmsPackage(getActivity())) {
                                                                                // The current default package is saved so that
                                                                                // requestDefaultSmsApp can give the role back to it
                                                                                // once the restore finishes.
                                                                                BackupConfig.getInstance().setDefaultSmsPackage(TelephonyMessage.getDefaultSmsPackage(getActivity()));
                                                                                String message  = String.format(getString(getResString("backup_marning_restore_sms")), Build.VERSION.RELEASE,
                                                                                                                                            getString(getResString("app_name")));
                                                                                // Marks the pending restore. onActivityResult reruns
                                                                                // this handler only when it sees TYPE_RESTORE
                                                                                // together with RESULT_OK.
                                                                                TelephonyMessage.sBackupType = TelephonyMessage.TYPE_RESTORE;
                                                                                TelephonyMessage.onShowDialog(getActivity(), message);
                                                                            }else {
                                                                                // The file name is the configured path, then the
                                                                                // prefix, then the extension from
                                                                                // getFileExtension(0), joined with no separator.
                                                                                // startBackup builds the same string, so a restore
                                                                                // reads the file that a backup wrote.
                                                                                String path         = BackupConfig.getInstance().getPath();
                                                                                String filePath     = path + BackupConfig.getInstance().getPrefix() + FormatUtils.getFileExtension(0);
                                                                                
                                                                                // false marks this as a restore, which is what lets
                                                                                // onFinish request the SMS role back. The checked
                                                                                // flags follow the row order, contacts through apps.
                                                                                restoreTask.configure(new ProgressCallback(false), filePath,
                                                                                                      0,
                                                                                                      contactSelected,
                                                                                                      callLogSelected,
                                                                                                      messageSelected,
                                                                                                      calendarSelected,
                                                                                                      browserSelected,
                                                                                                      alarmSelected,
                                                                                                      appSelected);
                                                                                MelleniaAPI.runTask(restoreTask);
                                                                                
                                                                                // Same show, reset and startUpdate sequence as in
                                                                                // startBackup, so both tasks begin with a fresh
                                                                                // dialog.
                                                                                progressDialog.show();
                                                                                progressDialog.reset();
                                                                                progressDialog.startUpdate();
                                                                            }
                                                                            
                                                                        }
                                                                    };
    
    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("fragment_backup_local"), container, false);
    }
    
    @Override
    protected void setupData(Bundle savedInstanceState) {
        // The tasks and dialog are created once here and reused for every run. The counter
        // receives countListener, so finished counts always reach updateCounts.
        backupTask      = new LocalBackupTask(mContext);
        restoreTask     = new RestoreTask(mContext);
        countTask       = new BackupCounter(mContext, true, countListener);
        progressDialog  = new ProgressDialog(mContext, progressListener);
    }

    /**
     * Looks up a row by resource name and casts it, so every name passed in must belong to an
     * ItemLeftTextRightOnOffView in fragment_backup_local.
     */
    private ItemLeftTextRightOnOffView findItemView(String resName) {
        return (ItemLeftTextRightOnOffView) getRView(mView, resName);
    }

    @Override
    protected void setupView() {
        titleView           = (HeadTitleView) mView.findViewById(getResId("head_title_view"));
        
        contactItem         = findItemView("sl_contact");
        callLogItem         = findItemView("sl_calllog");
        messageItem         = findItemView("sl_message");
        calendarItem        = findItemView("sl_calendar");
        browserItem         = findItemView("sl_browser");
        alarmItem           = findItemView("sl_alarm");
        appItem             = findItemView("sl_app");
        
        backupButton        = getRView(mView, "btn_backup");
        restoreButton       = getRView(mView, "btn_restore");
        
        // The header is given titles and styling but then hidden with GONE, so this screen shows
        // no title bar of its own.
        titleView.setTitle(getRString("main_local_title"));
        titleView.setTitle(getRString("app_name"));
        
        titleView.setButtonLeft(null, View.INVISIBLE);
        titleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
        titleView.setVisibility(View.GONE);
        
        // Rows start with an empty but visible summary line, which updateCounts fills once the
        // first count completes.
        contactItem.setMessage("", View.VISIBLE);
        callLogItem.setMessage("", View.VISIBLE);
        messageItem.setMessage("", View.VISIBLE);
        calendarItem.setMessage("", View.VISIBLE);
        browserItem.setMessage("", View.VISIBLE);
        alarmItem.setMessage("", View.VISIBLE);
        appItem.setMessage("", View.VISIBLE);
        
        contactItem.setItemPadding(0, 0);
        callLogItem.setItemPadding(0, 0);
        messageItem.setItemPadding(0, 0);
        calendarItem.setItemPadding(0, 0);
        browserItem.setItemPadding(0, 0);
        alarmItem.setItemPadding(0, 0);
        appItem.setItemPadding(0, 0);
        
        // Categories 1 to 7 follow the row order from contacts to apps. They are passed as-is to
        // the list screen.
        contactItem.setOnClickListener(new CategoryClickListener(1));
        callLogItem.setOnClickListener(new CategoryClickListener(2));
        messageItem.setOnClickListener(new CategoryClickListener(3));
        calendarItem.setOnClickListener(new CategoryClickListener(4));
        browserItem.setOnClickListener(new CategoryClickListener(5));
        alarmItem.setOnClickListener(new CategoryClickListener(6));
        appItem.setOnClickListener(new CategoryClickListener(7));
        
        // Backup goes through the confirm dialog, while restore starts directly with no
        // confirmation.
        backupButton.setOnClickListener(backupWarningClickListener);
        restoreButton.setOnClickListener(restoreClickListener);
        
        // Starts the first count as soon as the views exist, so the summaries fill in without any
        // user action.
        MelleniaAPI.runTask(countTask);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        BackupInitializer initializer = BackupInitializer.getInstance();
        
        contactItem.onCreate(getRString("backup_contact"), initializer.isContactSelected(),
                             new CheckChangeListener(getResId("sl_contact")));
        callLogItem.onCreate(getRString("backup_calllog"), initializer.isCallLogSelected(),
                             new CheckChangeListener(getResId("sl_calllog")));
        messageItem.onCreate(getRString("backup_message"), initializer.isMessageSelected(),
                             new CheckChangeListener(getResId("sl_message")));
        calendarItem.onCreate(getRString("backup_calendar"), initializer.isCalendarSelected(),
                              new CheckChangeListener(getResId("sl_calendar")));
        browserItem.onCreate(getRString("backup_browser"), initializer.isBrowserSelected(),
                             new CheckChangeListener(getResId("sl_browser")));
        alarmItem.onCreate(getRString("backup_alarm"), initializer.isAlarmSelected(),
                           new CheckChangeListener(getResId("sl_alarm")));
        appItem.onCreate(getRString("backup_app"), initializer.isAppSelected(),
                         new CheckChangeListener(getResId("sl_app")));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {
            case TelephonyMessage.REQ_CODE_MESSAGE:
                // The user accepted this app as default SMS app: run the pending restore again
                if(resultCode == Activity.RESULT_OK && TelephonyMessage.sBackupType == TelephonyMessage.TYPE_RESTORE) {
                    // The flag is cleared before the rerun. If the app is now the default SMS
                    // package, the rerun takes the else branch and starts the restore. Otherwise
                    // it saves the package, sets the flag and shows the dialog again.
                    TelephonyMessage.sBackupType = TelephonyMessage.TYPE_UNKNOWN;
                    restoreClickListener.onClick(restoreButton);
                }
                break;
        }
        
    }
    
    /**
     * Writes a row's new checked state to the matching BackupInitializer setter, which is the
     * store onResume reads back from.
     */
    private class CheckChangeListener implements CheckedChangeListener {
        
        private int     itemId  = -1;

        public CheckChangeListener(int id) {
            itemId  = id;
        }
        
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if(itemId == getResId("sl_contact")) {
                BackupInitializer.getInstance().setContactSelected(isChecked);
            }else if(itemId == getResId("sl_calllog")) {
                BackupInitializer.getInstance().setCallLogSelected(isChecked);
            }else if(itemId == getResId("sl_message")) {
                BackupInitializer.getInstance().setMessageSelected(isChecked);
            }else if(itemId == getResId("sl_calendar")) {
                BackupInitializer.getInstance().setCalendarSelected(isChecked);
            }else if(itemId == getResId("sl_browser")) {
                BackupInitializer.getInstance().setBrowserSelected(isChecked);
            }else if(itemId == getResId("sl_alarm")) {
                BackupInitializer.getInstance().setAlarmSelected(isChecked);
            }else if(itemId == getResId("sl_app")) {
                BackupInitializer.getInstance().setAppSelected(isChecked);
            }
        }
    }
    
    /**
     * All formatting happens in BackupCounter. Each row's summary is built from the three sets
     * together, so each category's current, local and cloud numbers appear side by side.
     */
    private void updateCounts(CloudCountBean currentCounts, CloudCountBean localCounts, CloudCountBean cloudCounts) {
        contactItem.setMessage(BackupCounter.contactSummary(mContext, currentCounts, localCounts, cloudCounts), View.VISIBLE);
        callLogItem.setMessage(BackupCounter.callLogSummary(mContext, currentCounts, localCounts, cloudCounts), View.VISIBLE);
        messageItem.setMessage(BackupCounter.messageSummary(mContext, currentCounts, localCounts, cloudCounts), View.VISIBLE);
        calendarItem.setMessage(BackupCounter.eventSummary(mContext, currentCounts, localCounts, cloudCounts), View.VISIBLE);
        browserItem.setMessage(BackupCounter.bookmarkSummary(mContext, currentCounts, localCounts, cloudCounts), View.VISIBLE);
        alarmItem.setMessage(BackupCounter.alarmSummary(mContext, currentCounts, localCounts, cloudCounts), View.VISIBLE);
        appItem.setMessage(BackupCounter.appsSummary(mContext, currentCounts, localCounts, cloudCounts), View.VISIBLE);
    }
    
    /**
     * Runs only after the confirm dialog. It uses the same selection rule as restore, but it has
     * no SMS step because a backup only reads messages.
     */
    private void startBackup() {
        boolean contactSelected = contactItem.isChecked();
        boolean callLogSelected = callLogItem.isChecked();
        boolean messageSelected = messageItem.isChecked();
        boolean calendarSelected = calendarItem.isChecked();
        boolean browserSelected = browserItem.isChecked();
        boolean alarmSelected = alarmItem.isChecked();
        boolean appSelected = appItem.isChecked();
        
        if(!contactSelected && !callLogSelected && !messageSelected
            && !calendarSelected && !browserSelected && !alarmSelected && !appSelected) {
            return;
        }
        
        String path         = BackupConfig.getInstance().getPath();
        // Same path rule as the restore handler, so the file written here is the one a later
        // restore reads.
        String filePath     = path + BackupConfig.getInstance().getPrefix() + FormatUtils.getFileExtension(0);
        // true marks this as a backup, so onFinish will not try to hand back the SMS role.
        backupTask.configure(new ProgressCallback(true), filePath,
                             0,
                             contactSelected,
                             callLogSelected,
                             messageSelected,
                             calendarSelected,
                             browserSelected,
                             alarmSelected,
                             appSelected);
        MelleniaAPI.runTask(backupTask);
        
        progressDialog.show();
        progressDialog.reset();
        progressDialog.startUpdate();
    }
    
    /**
     * Bridges task progress to the shared dialog. One instance is created per run, carrying
     * whether that run is a backup or a restore.
     */
    private class ProgressCallback implements ProgressListener {
        
        private boolean isBackup    = true;
        
        public ProgressCallback(boolean isBackup) {
            this.isBackup   = isBackup;
        }
        
        @Override
        public void onProgress(String category, String description, int percentage, int completed, int total) {
            progressDialog.setTitleText(View.GONE, category);
            progressDialog.setDetailText(description);
            progressDialog.clearDetail();
            progressDialog.setSubTitle(String.format("%s(%d/%d)", category, completed, total));
            progressDialog.setProgress(percentage);
        }

        @Override
        public void onFinish() {
            progressDialog.dismiss();
            
            if(countTask != null) {
                MelleniaAPI.runTask(countTask);
            }
            
            // The messages row is read when the task finishes, not when it started, so toggling it
            // during a restore changes whether the SMS role is handed back.
            if(!isBackup && messageItem.isChecked()) {
                requestDefaultSmsApp();
            }
        }
        
    }
    
    // After a restore, hand the default SMS role back to the previously saved package
    private void requestDefaultSmsApp() {
        // Only applies on KitKat or later. It also returns when the fragment is detached, and
        // skips the request when the saved package is this app itself.
        if(TelephonyMessage.isKitKat()) {
            if(getActivity() == null) return;
            
            String backPkName = BackupConfig.getInstance().getDefaultSmsPackage();
            if(!getActivity().getPackageName().equals(backPkName)) {
                TelephonyMessage.onStartDefaultSmsPackageActivity(getActivity(), backPkName);
            }
        }
    }
    
    /**
     * Opens the list screen for one category.
     */
    private class CategoryClickListener implements View.OnClickListener {
        
        /**
         * Replaced in the constructor by the row's category, 1 through 7.
         */
        private int category = 1;

        public CategoryClickListener(int category) {
            this.category   = category;
        }
        
        @Override
        public void onClick(View v) {
            // The clicked view is not used: each row's listener carries its own category, and the
            // other two arguments are the same for every row.
            BackupListFragActivity.startForResult(getActivity(), 2, category, 0);
        }
        
    }

}
