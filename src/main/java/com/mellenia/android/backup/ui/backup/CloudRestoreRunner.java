/*
 * Restores the chosen categories one after another on a single worker thread. start() queues one
 * BaseQueuedTask subclass per category, or two for contacts and browser, each wrapping a loader
 * built with a dedicated listener field. When the executor runs a task, it forwards its loader to
 * the matching runX method, which checks for null, calls the stage's start hook and begins the
 * restore. The listener's onComplete calls the finish hook and then runNext(), so each task starts
 * only after the previous one completes. stop() and runNext() are synchronized and share
 * taskQueue, currentTask and executor.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;

import com.android.common.MRes;
import com.mellenia.android.sync.list.AlarmLoader;
import com.mellenia.android.sync.list.BrowserHistoryLoader;
import com.mellenia.android.sync.list.BrowserLoader;
import com.mellenia.android.sync.list.CalendarLoader;
import com.mellenia.android.sync.list.CallLogLoader;
import com.mellenia.android.sync.list.ContactGroupLoader;
import com.mellenia.android.sync.list.ContactLoader;
import com.mellenia.android.sync.list.MessageLoader;
import com.mellenia.android.sync.list.PagedListLoader;
import com.mellenia.android.sync.list.ProgressTracker;
import com.mellenia.android.sync.list.SyncLoader;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 还原任务
 */
public class CloudRestoreRunner extends BackupTaskBase {

	/** 单线程执行器 **/
	private ExecutorService executor = null;

	/** 任务队列 **/
	private Queue<BaseQueuedTask> taskQueue = null;

	/** 当前任务 **/
	private BaseQueuedTask currentTask = null;

	public CloudRestoreRunner(Context context) {
		super(context);
		// The listener fields are set by field initializers before this body runs, so they are
		// non-null when start() hands them to loaders.
		taskQueue = new LinkedList<BaseQueuedTask>();
	}

	/**
	 * 开始还原
	 * @param listener 监听器
	 * @param includeContacts 还原联系人
	 * @param includeCallLog 还原通话记录
	 * @param includeMessages 还原短信/彩信
	 * @param includeCalendar 还原日历
	 * @param includeBrowser 还原浏览器
	 * @param includeAlarm 还原闹钟
	 * @param includeApps 还原应用
	 */
	public void start(ProgressTracker.ProgressListener listener, boolean includeContacts, boolean includeCallLog, boolean includeMessages,
			boolean includeCalendar, boolean includeBrowser, boolean includeAlarm, boolean includeApps) {
		super.setup(listener);

		// 单任务队列方式
		taskQueue.clear();
		// Tasks run one at a time: each listener calls runNext() only after its loader completes.
		executor = Executors.newSingleThreadExecutor();

		// 初始化任务
		this.includeContacts = includeContacts;
		// With contacts and browser chosen, the queue holds ContactGroupTask, ContactTask,
		// BrowserTask, BrowserHistoryTask, and totalCount is 2.
		if (includeContacts) {// 联系人
			totalCount++;
			// Contacts and browser queue two tasks but add one stage. The first task of each pair
			// starts the stage, and the second one's listener finishes it.
			taskQueue.add(new ContactGroupTask(new ContactGroupLoader(context, contactGroupListener, MRes.getResString(context, "backup_contact_group"))));
			// ContactTask's path has no start hook; the group task begins the contact stage just
			// before it.
			taskQueue.add(new ContactTask(new ContactLoader(context, contactListener, MRes.getResString(context, "backup_contact"))));
		}
		this.includeCallLog = includeCallLog;
		if (includeCallLog) {// 通话记录
			totalCount++;
			taskQueue.add(new CallLogTask(new CallLogLoader(context, callLogListener, MRes.getResString(context, "backup_calllog"))));
		}
		this.includeMessages = includeMessages;
		if (includeMessages) {// 短信/彩信
			totalCount++;
			// Messages queue one task, which both starts the stage and, through messageListener,
			// finishes it.
			taskQueue.add(new MessageTask(new MessageLoader(context, messageListener, MRes.getResString(context, "backup_message"))));
		}
		this.includeCalendar = includeCalendar;
		if (includeCalendar) {// 日历
			totalCount++;
			taskQueue.add(new CalendarTask(new CalendarLoader(context, calendarListener, MRes.getResString(context, "backup_calendar"))));
		}
		this.includeBrowser = includeBrowser;
		if (includeBrowser) {// 浏览器
			totalCount++;
			taskQueue.add(new BrowserTask(new BrowserLoader(context, browserListener, MRes.getResString(context, "backup_browser"))));
			taskQueue.add(new BrowserHistoryTask(new BrowserHistoryLoader(context, browserHistoryListener, MRes.getResString(context, "backup_browser"))));

		}
		this.includeAlarm = includeAlarm;
		if (includeAlarm) {// 闹钟
			totalCount++;
			taskQueue.add(new AlarmTask(new AlarmLoader(context, alarmListener, MRes.getResString(context, "backup_alarm"))));
		}
		this.includeApps = includeApps;
		if (includeApps) {// 应用
			// Apps add a stage but queue no task here, so the other stages' progress is computed
			// against the larger total. With contacts and apps chosen, contacts end at 1 * 1000 /
			// 2 = 500.
			totalCount++;
		}

		// 执行任务
		runNext();
	}

	/**
	 * 停止恢复
	 */
	public synchronized void stop() {
		setStoped(0);
		// Both methods are synchronized, so clearing the queue cannot interleave with a poll in
		// runNext().
		taskQueue.clear();
		// 停止当前工作线程
		if (currentTask != null) {
			// cancel() only sets the loader's canceled flag; the running restore is not
			// interrupted here.
			currentTask.cancel();
		}
		if (executor != null) {
			if (!executor.isShutdown()) {
				// shutdown() lets a task that is already running finish rather than interrupting
				// it.
				executor.shutdown();
			}
			// With executor null, a late onComplete reaching runNext() only reports completion.
			executor = null;
		}
	}

	/**
	 * 下一个任务
	 */
	private synchronized void runNext() {
		// 参数无效则直接结束
		if (context == null || totalCount == 0 || executor == null || taskQueue == null) {
			// No category chosen means totalCount is 0, so completion is reported at once.
			progressReporter.complete();
			return;
		}

		// One task is submitted per call; the next call comes from that task's listener, after its
		// loader finishes.
		if (!taskQueue.isEmpty()) {
			currentTask = taskQueue.poll();
			if (currentTask == null) {
				progressReporter.complete();
			} else {
				executor.submit(currentTask);
			}
		} else {
			// With the queue empty, completion is reported and the executor is shut down; start()
			// builds a new one next time.
			progressReporter.complete();
			executor.shutdown();
		}
	}

	/**
	 * 错误处理
	 */
	private boolean isNullTask(SyncLoader task) {
		if (task == null) {// 错误
			// A null loader ends the run without calling runNext(), so the remaining queued tasks
			// are dropped.
			progressReporter.complete();
			return true;
		}

		return false;
	}

	/**
	 * 联系人组监听器
	 */
	private PagedListLoader.ListConfig contactGroupListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			// Only moves on; contactListener finishes the contact stage after the second task.
			runNext();
		}
	};

	/**
	 * 联系人组任务
	 */
	private void runContactGroup(SyncLoader task) {
		// A null loader stops here, before startRestoreContacts(), so the contact stage is never
		// begun.
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		startRestoreContacts();
		// The counts are passed as they stand at call time, after startRestoreContacts() has moved
		// completedCount.
		task.restore(listener, completedCount, totalCount);
	}

	/**
	 * 联系人监听器
	 */
	private PagedListLoader.ListConfig contactListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			// The finish hook runs before runNext(), so the stage is closed before the next task
			// is submitted.
			finishRestoreContacts();
			runNext();
		}
	};

	/**
	 * 联系人任务
	 */
	private void runContact(SyncLoader task) {
		// No start hook: runContactGroup already began the contact stage.
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		task.restore(listener, completedCount, totalCount);
	}

	/**
	 * 通话记录监听器
	 */
	private PagedListLoader.ListConfig callLogListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			finishRestoreCallLog();
			runNext();
		}
	};

	/**
	 * 通话记录任务
	 */
	private void runCallLog(SyncLoader task) {
		// Single-task stages all follow one pattern: null check, start hook, restore, and the
		// matching listener calls the finish hook.
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		startRestoreCallLog();
		task.restore(listener, completedCount, totalCount);
	}

	/**
	 * 短信监听器
	 */
	private PagedListLoader.ListConfig messageListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			finishRestoreMessages();
			runNext();
		}
	};

	/**
	 * 短信任务
	 */
	private void runMessages(SyncLoader task) {
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		startRestoreMessages();
		// Messages alone use the paged restore, and the listener is set on the loader again before
		// it starts.
		task.setCompleteListener(messageListener);
		task.restorePaged(listener, completedCount, totalCount, 0, 1);
	}

	/**
	 * 日历监听器
	 */
	private PagedListLoader.ListConfig calendarListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			finishRestoreCalendar();
			runNext();
		}
	};

	/**
	 * 日历任务
	 */
	private void runCalendar(SyncLoader task) {
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		startRestoreCalendar();
		task.restore(listener, completedCount, totalCount);
	}

	/**
	 * 浏览器书签监听器
	 */
	private PagedListLoader.ListConfig browserListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			// Bookmarks finish no stage; browserHistoryListener finishes the browser stage after
			// the history task.
			runNext();
		}
	};

	/**
	 * 浏览器书签任务
	 */
	private void runBrowser(SyncLoader task) {
		// startRestoreBrowser() runs here, but the browser stage is finished only after the
		// history task.
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		startRestoreBrowser();
		task.restore(listener, completedCount, totalCount);
	}

	/**
	 * 浏览器历史监听器
	 */
	private PagedListLoader.ListConfig browserHistoryListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			finishRestoreBrowser();
			runNext();
		}
	};

	/**
	 * 浏览器历史任务
	 */
	private void runBrowserHistory(SyncLoader task) {
		// No start hook, as with runContact: the bookmark task began the browser stage.
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		task.restore(listener, completedCount, totalCount);
	}

	/**
	 * 闹钟监听器
	 */
	private PagedListLoader.ListConfig alarmListener = new PagedListLoader.ListConfig() {

		@Override
		public void onComplete() {
			finishRestoreAlarm();
			runNext();
		}
	};

	/**
	 * 闹钟任务
	 */
	private void runAlarm(SyncLoader task) {
		if (isNullTask(task)) {
			return;
		}

		// 解析备份数据
		startRestoreAlarm();
		task.restore(listener, completedCount, totalCount);
	}

	/**
	 * 工作任务
	 */
	private abstract class BaseQueuedTask implements Runnable {

		/**
		 * Held here so that stop() can flag, through cancel(), the loader that is running.
		 */
		protected SyncLoader loader = null;

		/**
		 * The loader may be null; run() passes it on, and the runX method's null check then ends
		 * the run.
		 */
		public BaseQueuedTask(SyncLoader loader) {
			this.loader = loader;
		}

		/**
		 * 取消
		 */
		public void cancel() {
			// A task holding a null loader has nothing to flag.
			if (loader != null) {
				loader.setCanceled(true);
			}
		}
	}

	/**
	 * 联系人组任务
	 */
	private class ContactGroupTask extends BaseQueuedTask {

		public ContactGroupTask(SyncLoader loader) {
			super(loader);
		}

		/**
		 * run() executes on the executor's single thread; each subclass only forwards its loader
		 * to its category's runX method, so the task's type chooses the start hook and restore
		 * call.
		 */
		@Override
		public void run() {
			runContactGroup(loader);
		}
	}

	/**
	 * 联系人任务
	 */
	private class ContactTask extends BaseQueuedTask {

		public ContactTask(SyncLoader loader) {
			super(loader);
		}

		@Override
		public void run() {
			runContact(loader);
		}
	}

	/**
	 * 通话记录任务
	 */
	private class CallLogTask extends BaseQueuedTask {

		public CallLogTask(SyncLoader loader) {
			super(loader);
		}

		@Override
		public void run() {
			runCallLog(loader);
		}
	}

	/**
	 * 短信任务
	 */
	private class MessageTask extends BaseQueuedTask {

		public MessageTask(SyncLoader loader) {
			super(loader);
		}

		@Override
		public void run() {
			runMessages(loader);
		}
	}

	/**
	 * 日历任务
	 */
	private class CalendarTask extends BaseQueuedTask {

		public CalendarTask(SyncLoader loader) {
			super(loader);
		}

		@Override
		public void run() {
			runCalendar(loader);
		}
	}

	/**
	 * 浏览器书签任务
	 */
	private class BrowserTask extends BaseQueuedTask {

		public BrowserTask(SyncLoader loader) {
			super(loader);
		}

		@Override
		public void run() {
			runBrowser(loader);
		}
	}

	/**
	 * 浏览器历史任务
	 */
	private class BrowserHistoryTask extends BaseQueuedTask {

		public BrowserHistoryTask(SyncLoader loader) {
			super(loader);
		}

		@Override
		public void run() {
			runBrowserHistory(loader);
		}
	}

	/**
	 * 闹钟任务
	 */
	private class AlarmTask extends BaseQueuedTask {

		public AlarmTask(SyncLoader loader) {
			super(loader);
		}

		@Override
		public void run() {
			runAlarm(loader);
		}
	}

}
