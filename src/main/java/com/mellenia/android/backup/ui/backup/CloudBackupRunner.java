/*
 * Runs the chosen backup categories one after another on a single worker thread. start() fills a
 * queue of QueuedBackupTask entries, each pairing a numeric code with a loader whose
 * TaskCompleteListener carries the same code, and then calls runNext() to submit the first one. A
 * task's run() calls the start hook for its code and then loads. When the loader completes, the
 * listener calls the finish hook for its code and then runNext() again, so the chain advances only
 * through completions. stop() clears the queue, flags the running loader as canceled and drops the
 * executor; it and runNext() are synchronized on the runner, which guards taskQueue, currentTask
 * and executor.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;

import com.android.common.MRes;
import com.mellenia.android.sync.list.AlarmSyncList;
import com.mellenia.android.sync.list.AppSyncList;
import com.mellenia.android.sync.list.BrowserHistorySyncList;
import com.mellenia.android.sync.list.BrowserSyncList;
import com.mellenia.android.sync.list.CalendarSyncList;
import com.mellenia.android.sync.list.CallLogSyncList;
import com.mellenia.android.sync.list.ContactSyncList;
import com.mellenia.android.sync.list.ConversationSyncList;
import com.mellenia.android.sync.list.GroupSyncList;
import com.mellenia.android.sync.list.MessageSyncList;
import com.mellenia.android.sync.list.PagedListLoader;
import com.mellenia.android.sync.list.ProgressTracker;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 备份任务
 */
public class CloudBackupRunner extends BackupTaskBase {

	/**
	 * 单线程执行器
	 **/
	private ExecutorService executor = null;

	/**
	 * 任务队列
	 **/
	private Queue<QueuedBackupTask> taskQueue = null;

	/**
	 * 当前任务
	 **/
	private QueuedBackupTask currentTask = null;

	/**
	 * The queue is created once and reused by every start(); the executor stays null until
	 * start(), so runNext() without one only reports completion.
	 */
	public CloudBackupRunner(Context context) {
		super(context);
		taskQueue = new LinkedList<QueuedBackupTask>();
	}

	/**
	 * 开始备份
	 * @param listener 监听器
	 * @param includeContacts 备份联系人
	 * @param includeCallLog 备份通话记录
	 * @param includeMessages 备份短信/彩信
	 * @param includeCalendar 备份日历
	 * @param includeBrowser 备份浏览器
	 * @param includeAlarm 备份闹钟
	 * @param includeApps 备份应用
	 */
	public void start(ProgressTracker.ProgressListener listener, boolean includeContacts, boolean includeCallLog, boolean includeMessages,
			boolean includeCalendar, boolean includeBrowser, boolean includeAlarm, boolean includeApps) {
		super.setup(listener);

		// 单任务队列方式
		taskQueue.clear();
		// Tasks still run one at a time, because runNext() submits the next task only from
		// onComplete.
		executor = Executors.newSingleThreadExecutor();

		// 初始化任务
		this.includeContacts = includeContacts;
		if (includeContacts) {// 联系人
			// totalCount counts categories, not queued tasks: contacts queue two tasks but add one
			// stage.
			totalCount++;
			// The group task must come first because it calls startContacts(). Code 1 has no start
			// case, and its completion calls finishContacts().
			taskQueue.add(new QueuedBackupTask(101, new GroupSyncList(null, new TaskCompleteListener(
					101), MRes.getResString(context, "backup_contact_group"))));
			taskQueue.add(new QueuedBackupTask(1, new ContactSyncList(null, new TaskCompleteListener(
					1), MRes.getResString(context, "backup_contact"))));
		}
		this.includeCallLog = includeCallLog;
		// Worked order: with contacts and call log chosen, the queue holds codes 101, 1, 2 and
		// totalCount is 2.
		if (includeCallLog) {// 通话记录
			totalCount++;
			taskQueue.add(new QueuedBackupTask(2, new CallLogSyncList(null, new TaskCompleteListener(
					2), MRes.getResString(context, "backup_calllog"))));
		}
		this.includeMessages = includeMessages;
		if (includeMessages) {// 短信/彩信
			totalCount++;
			// 301 starts the message stage and 302 finishes it, so the two must stay adjacent and
			// in this order.
			taskQueue.add(new QueuedBackupTask(301, new MessageSyncList(null, new TaskCompleteListener(
					301), MRes.getResString(context, "backup_message"))));
			taskQueue.add(new QueuedBackupTask(302, new ConversationSyncList(null, new TaskCompleteListener(
					302), MRes.getResString(context, "backup_message"))));
		}
		this.includeCalendar = includeCalendar;
		if (includeCalendar) {// 日历
			totalCount++;
			taskQueue.add(new QueuedBackupTask(4, new CalendarSyncList(null, new TaskCompleteListener(
					4), MRes.getResString(context, "backup_calendar"))));
		}
		this.includeBrowser = includeBrowser;
		if (includeBrowser) {// 浏览器
			totalCount++;
			// As with messages, 501 starts the browser stage and 502 ends it.
			taskQueue.add(new QueuedBackupTask(501, new BrowserSyncList(null, new TaskCompleteListener(
					501), MRes.getResString(context, "backup_browser"))));
			taskQueue.add(new QueuedBackupTask(502, new BrowserHistorySyncList(null, new TaskCompleteListener(
					502), MRes.getResString(context, "backup_browser"))));

		}
		this.includeAlarm = includeAlarm;
		if (includeAlarm) {// 闹钟
			totalCount++;
			// Codes 2, 4, 6 and 7 each have a start case in QueuedBackupTask.run and a finish case
			// in TaskCompleteListener, so a single task covers the whole stage.
			taskQueue.add(new QueuedBackupTask(6, new AlarmSyncList(null, new TaskCompleteListener(
					6), MRes.getResString(context, "backup_alarm"))));
		}
		this.includeApps = includeApps;
		if (includeApps) {// 应用
			totalCount++;
			taskQueue.add(new QueuedBackupTask(7,
					new AppSyncList(null, new TaskCompleteListener(7), MRes.getResString(context, "backup_app"))));
		}

		// 执行任务
		runNext();
	}

	/**
	 * 停止备份
	 */
	public synchronized void stop() {
		setStoped(0);
		// Both stop() and runNext() are synchronized, so no poll can slip in between clearing the
		// queue and dropping the executor.
		taskQueue.clear();
		// 停止当前工作线程
		if (currentTask != null) {
			// cancel() only sets the loader's canceled flag; how soon the running load stops is up
			// to the loader.
			currentTask.cancel();
		}
		if (executor != null) {
			if (!executor.isShutdown()) {
				// shutdown() lets a task that is already running finish; it does not interrupt it.
				executor.shutdown();
			}
			// With executor null, a late onComplete reaching runNext() only reports completion and
			// submits nothing.
			executor = null;
		}
	}

	/**
	 * 下一个任务
	 */
	private synchronized void runNext() {
		// 参数无效则直接结束
		if (context == null || totalCount == 0 || executor == null || taskQueue == null) {
			// This is also the path when no category was chosen: totalCount 0 completes at once
			// without running anything.
			progressReporter.complete();
			return;
		}

		// Each call submits at most one task, and the next call comes from that task's listener,
		// so the queue drains one task per completion.
		if (!taskQueue.isEmpty()) {
			currentTask = taskQueue.poll();
			if (currentTask == null) {
				progressReporter.complete();
			} else {
				executor.submit(currentTask);
			}
		} else {
			// After the last task, completion is reported once and the executor is shut down; the
			// next start() creates a fresh one.
			progressReporter.complete();
			executor.shutdown();
		}
	}

	/**
	 * 错误处理
	 */
	private boolean isNullTask(PagedListLoader task) {
		if (task == null) {// 错误
			// A null loader ends the whole run: completion is reported and runNext() is not
			// called, so the queued tasks never start.
			progressReporter.complete();
			return true;
		}

		return false;
	}

	/**
	 * 执行任务
	 */
	private void runTask(PagedListLoader task, int mode) {
		// mode is 0 for the message task and 1 for the conversation task; the counts are passed as
		// they stand when the task runs.
		task.loadPaged(context, listener, completedCount, totalCount, mode, 2);
	}

	/**
	 * 任务完成监听
	 */
	private class TaskCompleteListener implements PagedListLoader.ListConfig {

		/**
		 * Holds the same code as the QueuedBackupTask built beside it in start(), which ties each
		 * stage's finish hook to its start hook.
		 */
		private int taskCode = -1;

		public TaskCompleteListener(int taskCode) {
			this.taskCode = taskCode;
		}

		@Override
		public void onComplete() {
			// Codes 101, 301 and 501 have no case here. The first task of a pair finishes no
			// stage; only the second does.
			switch (taskCode) {
				case 7:// 应用
					finishApps();
					break;
				case 6:// 闹钟
					finishAlarm();
					break;
				case 502:// 浏览器历史
					finishBrowser();
					break;
				case 4:// 日历
					finishCalendar();
					break;
				case 302:// 会话
					finishMessages();
					break;
				case 2:// 通话记录
					finishCallLog();
					break;
				case 1:// 联系人
					finishContacts();
					break;
			}
			// runNext() runs for every code, including the first of each pair, and that is what
			// moves the chain on.
			runNext();
		}
	}

	/**
	 * 工作任务
	 */
	private class QueuedBackupTask implements Runnable {

		/**
		 * Chooses which start hook run() calls and whether the plain or the paged load is used.
		 */
		private int taskCode = -1;

		private PagedListLoader loader = null;

		public QueuedBackupTask(int taskCode, PagedListLoader loader) {
			this.taskCode = taskCode;
			this.loader = loader;
		}

		@Override
		public void run() {
			// A null loader ends the run before any start hook is called.
			if (isNullTask(loader)) {
				return;
			}

			switch (taskCode) {
				case 101:// 联系人组
					startContacts();
					break;
				case 2:// 通话记录
					startCallLog();
					break;
				case 301:// 短信
					startMessages();
					// Paged tasks return here so that load() below is not called as well.
					runTask(loader, 0);
					return;
				// No start hook here: the message stage was begun by task 301 just before.
				case 302:// 会话
					runTask(loader, 1);
					return;
				case 4:// 日历
					startCalendar();
					break;
				case 501:// 浏览器书签
					startBrowser();
					break;
				case 6:// 闹钟
					startAlarm();
					break;
				case 7:// 应用
					startApps();
					break;
			}

			// 执行任务
			loader.load(context, listener, completedCount, totalCount);
		}

		/**
		 * 取消
		 */
		public void cancel() {
			// A task built with a null loader has nothing to flag.
			if (loader != null) {
				loader.setCanceled(true);
			}
		}
	}
}
