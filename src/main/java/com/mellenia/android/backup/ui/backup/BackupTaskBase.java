/*
 * Holds the progress bookkeeping shared by backup and restore tasks that run in stages: contacts,
 * call log, messages, calendar, browser, alarm and apps. setup resets the counters and clears
 * every include flag. totalCount must then hold the number of stages before any stage is reported.
 * Each stage is bracketed by a startX call and a finishX call. The start call advances
 * completedCount and reports where that stage begins on a 0–1000 scale, and the finish call
 * reports where it ends. The restore variants use the same counter and differ only in their
 * subtitle strings; apps has no restore variant.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;

import com.android.common.MRes;
import com.mellenia.android.base.BaseCursorRunnable;
import com.mellenia.android.sync.list.ProgressTracker;

/**
 * 备份任务
 */
public abstract class BackupTaskBase extends BaseCursorRunnable {

	/** 已完成任务数 **/
	protected int completedCount = 0;

	/** 任务总数 **/
	protected int totalCount = 0;

	/** 进度监听器 **/
	protected ProgressTracker.ProgressListener listener = null;

	/** 进度汇报 **/
	protected ProgressTracker progressReporter = null;

	/** 备份联系人 **/
	protected boolean includeContacts = false;

	/** 备份通话记录 **/
	protected boolean includeCallLog = false;

	/** 备份短信/彩信 **/
	protected boolean includeMessages = false;

	/** 备份日历 **/
	protected boolean includeCalendar = false;

	/** 备份浏览器 **/
	protected boolean includeBrowser = false;

	/** 备份闹钟 **/
	protected boolean includeAlarm = false;

	/** 备份应用 **/
	protected boolean includeApps = false;

	public BackupTaskBase(Context context) {
		super(context);
		progressReporter = new ProgressTracker();
	}

	/**
	 * 设置参数
	 */
	public void setup(ProgressTracker.ProgressListener listener) {
		// Marks the task as started before any work is done.
		state = 1;// 已开始

		this.listener = listener;

		// 任务进度初始化
		completedCount = 0;
		totalCount = 0;
		// The reporter is created once in the constructor and only rebound to the new listener
		// here.
		progressReporter.setListener(listener);

		// Clearing every flag means a reused task selects no categories until they are turned on
		// again.
		includeContacts = false;
		includeCallLog = false;
		includeMessages = false;
		includeCalendar = false;
		includeBrowser = false;
		includeAlarm = false;
		includeApps = false;
	}

	/**
	 * 进入下一阶段
	 */
	private void advance(String subtitle, String backupTitle) {
		// Increments before computing, so progress shows the stage's start. For example, with
		// totalCount 3, the first call reports 0 and step 1/3, and the second reports 333 and step
		// 2/3.
		completedCount++;
		int progress = (completedCount - 1) * 1000 / totalCount;
		progressReporter.setStep(completedCount, totalCount);
		// The detail line is the start prefix joined directly to the stage title; the stage title
		// alone is the heading.
		progressReporter.setProgress(backupTitle, subtitle + backupTitle, progress);
	}

	/**
	 * 当前阶段完成
	 */
	private void finish(String subtitle, String backupTitle) {
		// Uses completedCount without incrementing, so this reports the end of the current stage.
		// After the second of 3 stages it reports 666.
		int progress = completedCount * 1000 / totalCount;
		progressReporter.setProgress(backupTitle, subtitle + backupTitle, progress);
	}

	/**
	 * 备份联系人
	 */
	protected void startContacts() {
		// Must be paired with finishContacts; calling a start twice without its finish advances
		// the counter twice.
		advance(MRes.getResString(context, "backup_start"), MRes.getResString(context, "backup_contact"));
	}

	protected void finishContacts() {
		finish(MRes.getResString(context, "backup_finish"), MRes.getResString(context, "backup_contact"));
	}

	/**
	 * 备份通话记录
	 */
	protected void startCallLog() {
		advance(MRes.getResString(context, "backup_start"), MRes.getResString(context, "backup_calllog"));
	}

	protected void finishCallLog() {
		finish(MRes.getResString(context, "backup_finish"), MRes.getResString(context, "backup_calllog"));
	}

	/**
	 * 备份短信/彩信
	 */
	protected void startMessages() {
		advance(MRes.getResString(context, "backup_start"), MRes.getResString(context, "backup_message"));
	}

	protected void finishMessages() {
		finish(MRes.getResString(context, "backup_finish"), MRes.getResString(context, "backup_message"));
	}

	/**
	 * 备份日历
	 */
	protected void startCalendar() {
		advance(MRes.getResString(context, "backup_start"), MRes.getResString(context, "backup_calendar"));
	}

	protected void finishCalendar() {
		finish(MRes.getResString(context, "backup_finish"), MRes.getResString(context, "backup_calendar"));
	}

	/**
	 * 备份浏览器
	 */
	protected void startBrowser() {
		advance(MRes.getResString(context, "backup_start"), MRes.getResString(context, "backup_browser"));
	}

	protected void finishBrowser() {
		finish(MRes.getResString(context, "backup_finish"), MRes.getResString(context, "backup_browser"));
	}

	/**
	 * 备份闹钟
	 */
	protected void startAlarm() {
		advance(MRes.getResString(context, "backup_start"), MRes.getResString(context, "backup_alarm"));
	}

	protected void finishAlarm() {
		finish(MRes.getResString(context, "backup_finish"), MRes.getResString(context, "backup_alarm"));
	}

	/**
	 * 备份应用
	 */
	protected void startApps() {
		advance(MRes.getResString(context, "backup_start"), MRes.getResString(context, "backup_app"));
	}

	protected void finishApps() {
		finish(MRes.getResString(context, "backup_finish"), MRes.getResString(context, "backup_app"));
	}

	/**
	 * 还原联系人
	 */
	protected void startRestoreContacts() {
		// Restore stages move the same completedCount as backup stages, so totalCount must count
		// both kinds if a task mixes them.
		advance(MRes.getResString(context, "backup_restore_start"), MRes.getResString(context, "backup_contact"));
	}

	protected void finishRestoreContacts() {
		finish(MRes.getResString(context, "backup_restore_finish"), MRes.getResString(context, "backup_contact"));
	}

	/**
	 * 还原通话记录
	 */
	protected void startRestoreCallLog() {
		advance(MRes.getResString(context, "backup_restore_start"), MRes.getResString(context, "backup_calllog"));
	}

	protected void finishRestoreCallLog() {
		finish(MRes.getResString(context, "backup_restore_finish"), MRes.getResString(context, "backup_calllog"));
	}

	/**
	 * 还原短信/彩信
	 */
	protected void startRestoreMessages() {
		advance(MRes.getResString(context, "backup_restore_start"), MRes.getResString(context, "backup_message"));
	}

	protected void finishRestoreMessages() {
		finish(MRes.getResString(context, "backup_restore_finish"), MRes.getResString(context, "backup_message"));
	}

	/**
	 * 还原日历
	 */
	protected void startRestoreCalendar() {
		advance(MRes.getResString(context, "backup_restore_start"), MRes.getResString(context, "backup_calendar"));
	}

	protected void finishRestoreCalendar() {
		finish(MRes.getResString(context, "backup_restore_finish"), MRes.getResString(context, "backup_calendar"));
	}

	/**
	 * 还原浏览器
	 */
	protected void startRestoreBrowser() {
		advance(MRes.getResString(context, "backup_restore_start"), MRes.getResString(context, "backup_browser"));
	}

	protected void finishRestoreBrowser() {
		finish(MRes.getResString(context, "backup_restore_finish"), MRes.getResString(context, "backup_browser"));
	}

	/**
	 * 还原闹钟
	 */
	protected void startRestoreAlarm() {
		advance(MRes.getResString(context, "backup_restore_start"), MRes.getResString(context, "backup_alarm"));
	}

	protected void finishRestoreAlarm() {
		finish(MRes.getResString(context, "backup_restore_finish"), MRes.getResString(context, "backup_alarm"));
	}
}
