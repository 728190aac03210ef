/*
 * Runs cloud backup and restore for seven categories: contacts, call log, messages, calendar,
 * browser, alarms and apps. Each category row is a switch loaded from BackupInitializer in
 * onResume and written back by SwitchListener. Upload and download read the switches to start
 * CloudBackupRunner or CloudRestoreRunner under one shared progress dialog. BackupCounter fills
 * the row summaries and is rerun after login, after a task finishes and after a cancel. setupView
 * uses the objects made in setupData, so setupData must run first.
 */
package com.mellenia.android.backup.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.config.BackupInitializer;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.backup.BackupCounter;
import com.mellenia.android.backup.ui.backup.CloudRestoreRunner;
import com.mellenia.android.backup.ui.backup.ContactBackupData;
import com.mellenia.android.backup.ui.backup.CloudBackupRunner;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.sync.list.ProgressTracker.ProgressListener;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.CheckedChangeListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextRightOnOffView;
import com.mellenia.android.ui.view.adv.AdvNoticeView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

public class CloudBackupFragment extends BaseV4Fragment {

	private HeadTitleView headTitleView = null;
	private ItemLeftTextRightOnOffView contactItem = null;
	private ItemLeftTextRightOnOffView callLogItem = null;
	private ItemLeftTextRightOnOffView messageItem = null;
	private ItemLeftTextRightOnOffView calendarItem = null;
	private ItemLeftTextRightOnOffView browserItem = null;
	private ItemLeftTextRightOnOffView alarmItem = null;
	private ItemLeftTextRightOnOffView appItem = null;
	private View cloudUploadView = null;
	private View cloudDownloadView = null;
	private View shareView = null;
	private AdvNoticeView noticeView = null;
	private View invalideContactView = null;
	private CloudBackupRunner backupTask = null;
	private CloudRestoreRunner restoreTask = null;
	private ContactBackupData invalideContactCounter = null;
	private BackupCounter cloudCountLoader = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Latest summaries from BackupCounter; cloudSummary is what the share button sends, and it
	 * stays null until the first count result arrives.
	 */
	private CloudCountBean cloudSummary = null;
	private CloudCountBean localSummary = null;

	/**
	 * Registered in setupView and unregistered in onDestroyView. A login-success action reloads
	 * the counts, and the invalid-contact action refreshes the invalid-contact row.
	 */
	private BroadcastReceiver userLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.mellenia.android.core.userlogin.succ.action".equals(action)) {
				MelleniaAPI.runTask(CloudBackupFragment.this.cloudCountLoader);
			} else if("com.mellenia.android.core.invalide.contact.action".equals(action)) {
				CloudBackupFragment.this.refreshInvalideContact();
			}
		}
	};
	
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("com.mellenia.android.app.backup.share.action");
			intent.putExtra("object", CloudBackupFragment.this.cloudSummary);
			// setPackage restricts delivery of the broadcast to receivers in this app's own
			// package.
			intent.setPackage(CloudBackupFragment.this.mContext.getPackageName());
			CloudBackupFragment.this.mContext.sendBroadcast(intent);
		}
	};
	
	private View.OnClickListener invalideContactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the list activity straight from the context, not for a result, unlike the
			// category rows.
			BackupListFragActivity.startFromContext(CloudBackupFragment.this.mContext, -1, 9);
		}
	};
	
	/**
	 * One instance per category row; setupView assigns 1 for contacts through 7 for apps.
	 */
	private class CategoryClickListener implements View.OnClickListener {
		private int category = 1;
		public CategoryClickListener(int category) {
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			// Started for a result through the hosting activity with fixed first and last
			// arguments 1 and 0; only the category differs between rows.
			BackupListFragActivity.startForResult(CloudBackupFragment.this.getActivity(), 1, this.category, 0);
		}
	}
	/**
	 * Framework
	 */
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(this.getResLayout("fragment_backup_cloud"), container, false);
	}

	/**
	 * Framework
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Created once and reused: the buttons start these same runner objects, and clearCallback
		// stops them.
		this.backupTask = new CloudBackupRunner(mContext);
		this.restoreTask = new CloudRestoreRunner(mContext);
		// Results come back through cloudCountCallback, which fills the row messages.
		this.cloudCountLoader = new BackupCounter(mContext, false, cloudCountCallback);
		// clearCallback is passed to the progress dialog and runs when the user cancels it.
		this.progressDialog = new ProgressDialog(mContext, clearCallback);
		this.invalideContactCounter = ContactBackupData.getInstance(mContext);
	}

	private ItemLeftTextRightOnOffView findItemView(String name) {
		return (ItemLeftTextRightOnOffView) this.getRView(mView, name);
	}

	@Override
	protected void setupView() {
		this.headTitleView = (HeadTitleView) this.getRView(mView, "head_title_view");
		this.contactItem = this.findItemView("sl_contact");
		this.callLogItem = this.findItemView("sl_calllog");
		this.messageItem = this.findItemView("sl_message");
		this.calendarItem = this.findItemView("sl_calendar");
		this.browserItem = this.findItemView("sl_browser");
		this.alarmItem = this.findItemView("sl_alarm");
		this.appItem = this.findItemView("sl_app");
		this.cloudUploadView = this.getRView(mView, "iv_cloud_up");
		this.cloudDownloadView = this.getRView(mView, "iv_cloud_down");
		this.shareView = this.getRView(mView, "iv_share");
		this.noticeView = (AdvNoticeView) this.getRView(mView, "notice_view");
		this.invalideContactView = this.getRView(mView, "ll_invalide_contact");

		this.headTitleView.setTitle(this.getResString("main_cloud_title"));
		// This second setTitle replaces the first, and the header is then hidden altogether.
		this.headTitleView.setTitle(this.getResString("app_name"));
		this.headTitleView.setButtonLeft(null, View.INVISIBLE);
		this.headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		this.headTitleView.setVisibility(View.GONE);

		// Row summaries start empty and are replaced when showCloudCounts runs.
		this.contactItem.setMessage("", View.VISIBLE);
		this.callLogItem.setMessage("", View.VISIBLE);
		this.messageItem.setMessage("", View.VISIBLE);
		this.calendarItem.setMessage("", View.VISIBLE);
		this.browserItem.setMessage("", View.VISIBLE);
		this.alarmItem.setMessage("", View.VISIBLE);
		this.appItem.setMessage("", View.VISIBLE);
		this.contactItem.setItemPadding(0, 0);
		this.callLogItem.setItemPadding(0, 0);
		this.messageItem.setItemPadding(0, 0);
		this.calendarItem.setItemPadding(0, 0);
		this.browserItem.setItemPadding(0, 0);
		this.alarmItem.setItemPadding(0, 0);
		this.appItem.setItemPadding(0, 0);

		this.noticeView.onShowView();

		this.contactItem.setOnClickListener(new CategoryClickListener(1));
		this.callLogItem.setOnClickListener(new CategoryClickListener(2));
		this.messageItem.setOnClickListener(new CategoryClickListener(3));
		this.calendarItem.setOnClickListener(new CategoryClickListener(4));
		this.browserItem.setOnClickListener(new CategoryClickListener(5));
		this.alarmItem.setOnClickListener(new CategoryClickListener(6));
		this.appItem.setOnClickListener(new CategoryClickListener(7));
		this.shareView.setOnClickListener(this.shareClickListener);
		this.cloudUploadView.setOnClickListener(this.uploadClickListener);
		this.cloudDownloadView.setOnClickListener(this.downloadClickListener);
		this.invalideContactView.setOnClickListener(this.invalideContactClickListener);
		
		// Counts load through MelleniaAPI.runTask. The share button stays invisible until
		// showCloudCounts receives a non-null cloud summary.
		MelleniaAPI.runTask(this.cloudCountLoader);
		this.shareView.setVisibility(View.INVISIBLE);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mellenia.android.core.userlogin.succ.action");
		filter.addAction("com.mellenia.android.core.invalide.contact.action");
		// Registered here and released in onDestroyView, so each creation of the view registers
		// exactly once.
		mContext.registerReceiver(this.userLoginReceiver, filter);
		
		// Reads the invalid-contact count at once instead of waiting for the broadcast.
		this.refreshInvalideContact();
	}

	/**
	 * Framework
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Rebinds every row on each resume so the switches show the saved settings. Each
		// SwitchListener carries its row's resource id, which selects the setting it writes.
		BackupInitializer initializer = BackupInitializer.getInstance();
		this.contactItem.onCreate(this.getRString("backup_contact"), initializer.isBackupContact(), new SwitchListener(this.getResId("sl_contact")));
		this.callLogItem.onCreate(this.getRString("backup_calllog"), initializer.isBackupCallLog(), new SwitchListener(this.getResId("sl_calllog")));
		this.messageItem.onCreate(this.getRString("backup_message"), initializer.isBackupMessage(), new SwitchListener(this.getResId("sl_message")));
		this.calendarItem.onCreate(this.getRString("backup_calendar"), initializer.isBackupCalendar(), new SwitchListener(this.getResId("sl_calendar")));
		this.browserItem.onCreate(this.getRString("backup_browser"), initializer.isBackupBrowser(), new SwitchListener(this.getResId("sl_browser")));
		this.alarmItem.onCreate(this.getRString("backup_alarm"), initializer.isBackupAlarm(), new SwitchListener(this.getResId("sl_alarm")));
		this.appItem.onCreate(this.getRString("backup_app"), initializer.isBackupApp(), new SwitchListener(this.getResId("sl_app")));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The receiver field is assigned when the fragment is constructed, so this branch always
		// runs; it pairs with the registration in setupView.
		if(this.userLoginReceiver != null) {
			mContext.unregisterReceiver(this.userLoginReceiver);
		}
	}
	
	/**
	 * 云端数量回调
	 */
	private BackupCounter.CountListener cloudCountCallback = new BackupCounter.CountListener() {
		@Override
		public void onCountsReady(CloudCountBean currentSummary, CloudCountBean localSummary, CloudCountBean cloudSummary) {
			CloudBackupFragment.this.showCloudCounts(currentSummary, localSummary, cloudSummary);
		}
	};

	/**
	 * Each row message is composed by BackupCounter from the current, local and cloud summaries.
	 * Once shown, the share button is not hidden again by later results.
	 */
	private void showCloudCounts(CloudCountBean currentSummary, CloudCountBean localSummary, CloudCountBean cloudSummary) {
		this.cloudSummary = cloudSummary;
		this.localSummary = localSummary;
		if(this.cloudSummary != null) {
			this.shareView.setVisibility(View.VISIBLE);
		}
		
		this.contactItem.setMessage(BackupCounter.contactSummary(mContext, currentSummary, localSummary, cloudSummary), View.VISIBLE);
		this.callLogItem.setMessage(BackupCounter.callLogSummary(mContext, currentSummary, localSummary, cloudSummary), View.VISIBLE);
		this.messageItem.setMessage(BackupCounter.messageSummary(mContext, currentSummary, localSummary, cloudSummary), View.VISIBLE);
		this.calendarItem.setMessage(BackupCounter.eventSummary(mContext, currentSummary, localSummary, cloudSummary), View.VISIBLE);
		this.browserItem.setMessage(BackupCounter.bookmarkSummary(mContext, currentSummary, localSummary, cloudSummary), View.VISIBLE);
		this.alarmItem.setMessage(BackupCounter.alarmSummary(mContext, currentSummary, localSummary, cloudSummary), View.VISIBLE);
		this.appItem.setMessage(BackupCounter.appsSummary(mContext, currentSummary, localSummary, cloudSummary), View.VISIBLE);
	}

	private class SwitchListener implements CheckedChangeListener {
		private int itemId = -1;

		public SwitchListener(int id) {
			this.itemId = id;
		}

		@Override
		public void onCheckedChanged(boolean isChecked) {
			// The stored id is compared with freshly resolved resource ids; an id that matches
			// none of the seven rows changes nothing.
			if(this.itemId == CloudBackupFragment.this.getResId("sl_contact")) {
				BackupInitializer.getInstance().setBackupContact(isChecked);
			} else if(this.itemId == CloudBackupFragment.this.getResId("sl_calllog")) {
				BackupInitializer.getInstance().setBackupCallLog(isChecked);
			} else if(this.itemId == CloudBackupFragment.this.getResId("sl_message")) {
				BackupInitializer.getInstance().setBackupMessage(isChecked);
			} else if(this.itemId == CloudBackupFragment.this.getResId("sl_calendar")) {
				BackupInitializer.getInstance().setBackupCalendar(isChecked);
			} else if(this.itemId == CloudBackupFragment.this.getResId("sl_browser")) {
				BackupInitializer.getInstance().setBackupBrowser(isChecked);
			} else if(this.itemId == CloudBackupFragment.this.getResId("sl_alarm")) {
				BackupInitializer.getInstance().setBackupAlarm(isChecked);
			} else if(this.itemId == CloudBackupFragment.this.getResId("sl_app")) {
				BackupInitializer.getInstance().setBackupApp(isChecked);
			}
		}
	}


	private void refreshInvalideContact() {
		// When no counter is available, the row keeps the visibility its layout gives it;
		// otherwise it is shown with the current count.
		if(this.invalideContactCounter != null) {
			this.invalideContactView.setVisibility(View.VISIBLE);
			((TextView) this.getRView(mView, "tv_invalide_contact")).setText(String.valueOf(this.invalideContactCounter.getCount()));
		}
	}
	
	/**
	 * 上传
	 */
	private View.OnClickListener uploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 检测用户登录
			if(BaseApplication.getApplication().getUserInfo() == null) {
				// Without a logged-in user, the login screen opens and no confirm dialog appears;
				// a later login-success broadcast reloads the counts.
				Intent intent = new Intent(mContext, UserLoginActivity.class);
				startActivity(intent);
				return;
			}

			ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
				@Override
				public void onConfirm() {
					// Backup starts only after the user confirms the cloud warning.
					CloudBackupFragment.this.startBackup();
				}
			});
			
			dialog.setDialogStyle(5, 0);
			dialog.show();
			dialog.setMessage(CloudBackupFragment.this.getRString("backup_marning_cloud"));
		}
	};

	/**
	 * 开始备份
	 */
	private void startBackup() {
		// The selection is read from the switches at confirm time, not from the saved settings.
		boolean contactItemChecked = this.contactItem.isChecked();
		boolean callLogItemChecked = this.callLogItem.isChecked();
		boolean messageItemChecked = this.messageItem.isChecked();
		boolean calendarItemChecked = this.calendarItem.isChecked();
		boolean browserItemChecked = this.browserItem.isChecked();
		boolean alarmItemChecked = this.alarmItem.isChecked();
		boolean appItemChecked = this.appItem.isChecked();
		
		// 所有都没有选中
		if(!contactItemChecked && !callLogItemChecked && !messageItemChecked
				&& !calendarItemChecked && !browserItemChecked && !alarmItemChecked
				&& !appItemChecked) {
			// With nothing selected, returns before starting a task or showing the progress
			// dialog.
			return ;
		}

		// true marks the listener as a backup, so onFinish skips the default-SMS step.
		this.backupTask.start(new TaskProgressListener(true)
				, contactItemChecked
				, callLogItemChecked
				, messageItemChecked
				, calendarItemChecked
				, browserItemChecked
				, alarmItemChecked
				, appItemChecked);

		// Shown after start returns; reset and then start begin a fresh progress display.
		this.progressDialog.show();
		this.progressDialog.resetProgress();
		this.progressDialog.startProgress();
	}

	/**
	 * 下载
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 检测用户登录
			if(BaseApplication.getApplication().getUserInfo() == null) {
				Intent intent = new Intent(mContext, UserLoginActivity.class);
				startActivity(intent);
			} else {
				// The SMS checks and the prompt below need an attached activity; while detached,
				// the click does nothing.
				if(CloudBackupFragment.this.getActivity() == null) {
					return ;
				}
				
				boolean contactItemChecked = CloudBackupFragment.this.contactItem.isChecked();
				boolean callLogItemChecked = CloudBackupFragment.this.callLogItem.isChecked();
				boolean messageItemChecked = CloudBackupFragment.this.messageItem.isChecked();
				boolean calendarItemChecked = CloudBackupFragment.this.calendarItem.isChecked();
				boolean browserItemChecked = CloudBackupFragment.this.browserItem.isChecked();
				boolean alarmItemChecked = CloudBackupFragment.this.alarmItem.isChecked();
				boolean appItemChecked = CloudBackupFragment.this.appItem.isChecked();
				
				// 所有都没有选中
				if(!contactItemChecked && !callLogItemChecked && !messageItemChecked
						&& !calendarItemChecked && !browserItemChecked && !alarmItemChecked
						&& !appItemChecked) {
					// With nothing selected, no prompt is shown and no restore starts.
					return ;
				}

				// Cleared on every attempt. It is set to TYPE_RESTORE below only while waiting on the
				// default SMS prompt.
				TelephonyMessage.sBackupType = TelephonyMessage.TYPE_UNKNOWN;
				
				// On KitKat or later, only the default SMS app can write messages. The current
				// default is saved first so ensureDefaultSmsPackage can hand the role back after
				// the restore. The prompt is then shown instead of starting the restore.
				if(messageItemChecked && TelephonyMessage.isKitKat() && !TelephonyMessage.isDefaultSmsPackage(CloudBackupFragment.this.getActivity())) {
					BackupConfig.getInstance().setDefaultSmsPackage(TelephonyMessage.getDefaultSmsPackage(CloudBackupFragment.this.getActivity()));
					// The message template receives the Android release string and the app name as
					// its two format arguments.
					String msg = String.format(CloudBackupFragment.this.getString(CloudBackupFragment.this.getResString("backup_marning_restore_sms")), Build.VERSION.RELEASE, CloudBackupFragment.this.getString(CloudBackupFragment.this.getResString("app_name")));
					TelephonyMessage.sBackupType = TelephonyMessage.TYPE_RESTORE;
					TelephonyMessage.onShowDialog(CloudBackupFragment.this.getActivity(), msg);
				} else {
					// false marks this listener as a restore, which lets onFinish give the default
					// SMS role back.
					CloudBackupFragment.this.restoreTask.start(new TaskProgressListener(false)
					, contactItemChecked
					, callLogItemChecked
					, messageItemChecked
					, calendarItemChecked
					, browserItemChecked
					, alarmItemChecked
					, appItemChecked);
	
					CloudBackupFragment.this.progressDialog.show();
					CloudBackupFragment.this.progressDialog.resetProgress();
					CloudBackupFragment.this.progressDialog.startProgress();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case TelephonyMessage.REQ_CODE_MESSAGE:
			// While sBackupType is still TYPE_RESTORE, this result re-runs the download click.
			// The re-run repeats every check, including whether this app is now the default SMS
			// app. The flag is cleared first so only one re-run happens.
			if(resultCode == Activity.RESULT_OK && TelephonyMessage.sBackupType == TelephonyMessage.TYPE_RESTORE) {
				TelephonyMessage.sBackupType = TelephonyMessage.TYPE_UNKNOWN;
				this.downloadClickListener.onClick(this.cloudDownloadView);
			}
			break;
		}
	}
	
	/**
	 * 进度条取消
	 */
	private BackListener clearCallback = new BackListener() {
		@Override
		public void onClick() {
			// Both runners are stopped because the callback does not know which one is running;
			// the counts are then reloaded to show whatever completed.
			CloudBackupFragment.this.backupTask.stop();
			CloudBackupFragment.this.restoreTask.stop();
			MelleniaAPI.runTask(CloudBackupFragment.this.cloudCountLoader);
		}
	};

	/**
	 * 备份/恢复 监听
	 */
	private class TaskProgressListener implements ProgressListener {
		private boolean isBackup = true; // true:备份,false:恢复
		public TaskProgressListener(boolean backup) {
			this.isBackup = backup;
		}

		@Override
		public void onProgress(String topTitle, String centerTitle, int percent, int current, int total) {
			// The top title line is hidden; topTitle appears only inside the progress text below.
			CloudBackupFragment.this.progressDialog.setTopTitle(View.GONE, topTitle);
			CloudBackupFragment.this.progressDialog.setCenterTitle(centerTitle);
			CloudBackupFragment.this.progressDialog.showProgressBar();
			// For example, topTitle "SMS", current 3 and total 7 give "SMS(3/7)".
			CloudBackupFragment.this.progressDialog.setProgressText(String.format("%s(%d/%d)", topTitle, current, total));
			CloudBackupFragment.this.progressDialog.setProgress(percent);
		}

		@Override
		public void onFinish() {
			CloudBackupFragment.this.progressDialog.dismiss();
			
			// Counts are reloaded after every finish, whether backup or restore.
			if (CloudBackupFragment.this.cloudCountLoader != null) {
				MelleniaAPI.runTask(CloudBackupFragment.this.cloudCountLoader);
			}
			
			// Only a restore that included messages may have changed the default SMS app, so only
			// that case tries to switch it back.
			if(!this.isBackup) {
				if(CloudBackupFragment.this.messageItem.isChecked()) {
					ensureDefaultSmsPackage();
				}
			}
		}
	}
	
	private void ensureDefaultSmsPackage() {
		// Needs KitKat or later and an attached activity; otherwise nothing happens.
		if(TelephonyMessage.isKitKat() && this.getActivity() != null) {
			String backupPackageName = BackupConfig.getInstance().getDefaultSmsPackage();
			// If the saved package is this app itself, no prompt is needed. Otherwise the saved
			// package name is handed to TelephonyMessage.onStartDefaultSmsPackageActivity.
			if(!this.getActivity().getPackageName().equals(backupPackageName)) {
				TelephonyMessage.onStartDefaultSmsPackageActivity(this.getActivity(), backupPackageName);
			}
		}
	}
}
