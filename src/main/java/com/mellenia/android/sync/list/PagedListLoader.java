/*
 * Holds the state that every sync list and loader shares, and the steps they reuse. init resets
 * the page, counts, sort bounds and progress slice. Replies arrive through pageCallback and
 * stepCallback, which end the run on a cancel and otherwise call onPageResult or step the walk
 * with skipCurrent and syncNext. readCurrent records each local row's sort value so setSortRangeTo
 * can reopen the cursor just after it.
 */
package com.mellenia.android.sync.list;

import android.content.Context;
import android.database.Cursor;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.ProviderDao;
import com.mellenia.android.backup.db.BackupDao;
import com.mellenia.android.base.CommonHttpHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages a cloud list against the local rows ordered by the sort field: loadPage asks for a page,
 * pageCallback hands the reply to onPageResult, and syncNext takes one step of the walk. Uploads
 * go through addCallback / updateCallback, which step the walk on when the server answers. The
 * loader reports its own progress (reporter is the loader itself) and ends with showEmpty(true),
 * which calls config.onComplete() once.
 */
public abstract class PagedListLoader extends ProgressTracker {

	public interface ListConfig {
		void onComplete();
	}

	protected Context context = null;
	protected ListConfig config = null;
	protected BackupDao dao = null;
	protected Cursor cursor = null;
	protected String tag = null;
	protected ProgressTracker reporter = this;

	protected PageNumberBean pageInfo = new PageNumberBean();
	/**
	 * The current cloud page's unconsumed items; the merge walk removes the head as each item is
	 * passed or matched.
	 */
	protected List<IBackupBean> items = null;
	protected Set<Integer> loadedPages = new HashSet<Integer>();
	/**
	 * totalCount is set by the subclass after init; syncedCount counts rows passed or sent and is
	 * reported against it.
	 */
	protected int totalCount = 0;
	protected int syncedCount = 0;
	/**
	 * Checked only when a reply arrives, so a request in flight still finishes before the run
	 * ends.
	 */
	protected boolean cancelled = false;
	/** Sort value of the last local row read: integer fields in lastId, text fields in lastTitle **/
	protected long lastId = -1;
	protected String lastTitle = null;
	/** This loader's slice of the progress bar (per mille) **/
	protected int batchStart = 0;
	protected int batchEnd = 0;

	private boolean completed = false;

	public PagedListLoader(Context context, ListConfig config, BackupDao dao, String tag) {
		this.context = context;
		this.config = config;
		this.dao = dao;
		this.tag = tag;
	}

	public void load(Context context, ProgressTracker.ProgressListener listener, int step, int range) {
		init(context, listener, 0, step, range, 1);
	}

	public void loadPaged(Context context, ProgressTracker.ProgressListener listener, int step, int range, int mode, int batch) {
		init(context, listener, mode, step, range, batch);
	}

	/**
	 * Subclasses call this first, then count their rows and send the first request. type is the
	 * part (0-based) of batch parts this loader fills inside stage step of range.
	 */
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		this.context = context;
		setListener(listener);
		setStep(step, range);
		// Page 1 of 1, so a walk stops after one page unless a reply raises the total.
		pageInfo.setCurrentPage(1);
		pageInfo.setTotalPage(1);
		items = null;
		loadedPages.clear();
		totalCount = 0;
		syncedCount = 0;
		lastId = -1;
		lastTitle = null;
		completed = false;
		// Example: range 4, step 2, type 1, batch 2 gives share 250, batchStart 250 + 125 = 375
		// and batchEnd 500; range 0 gives 0 and 0. Integer division drops remainders, so range 3
		// gives share 333.
		int share = range > 0 ? 1000 / range : 0;
		batchStart = (range > 0 ? (step - 1) * 1000 / range : 0) + share * type / batch;
		batchEnd = batchStart + share / batch;
	}

	public void setCanceled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public abstract String getSortField();

	public abstract void loadPage(int page);

	public abstract void onPageResult(String content);

	public abstract void syncNext();

	protected CommonHttpHandler pageCallback() {
		return new CommonHttpHandler(context, false, Integer.valueOf(256), null, new CommonHttpHandler.HttpResultListener() {
			@Override
			public void onHttpSuccess(Object what, Object arg, String result) {
				// A cancel ends the run instead of parsing; a failed page also ends it, with no
				// retry.
				if (cancelled)
					showEmpty(true);
				else
					onPageResult(result);
			}

			@Override
			public void onHttpFailed(Object what, Object arg, int errCode, String result) {
				showEmpty(true);
			}
		});
	}

	protected CommonHttpHandler addCallback(IBackupBean bean) {
		return stepCallback(bean, false);
	}

	protected CommonHttpHandler updateCallback(IBackupBean bean) {
		return stepCallback(bean, true);
	}

	/**
	 * Success or failure of one upload both move the walk on; a failed item is not retried.
	 */
	private CommonHttpHandler stepCallback(IBackupBean bean, final boolean matched) {
		return new CommonHttpHandler(context, false, Integer.valueOf(matched ? 258 : 257), bean, new CommonHttpHandler.HttpResultListener() {
			@Override
			public void onHttpSuccess(Object what, Object arg, String result) {
				step();
			}

			@Override
			public void onHttpFailed(Object what, Object arg, int errCode, String result) {
				step();
			}

			private void step() {
				if (cancelled) {
					showEmpty(true);
					return;
				}
				// After an update, the cloud item it was matched with is dropped too; an add
				// leaves items alone, since its local row had no cloud item. Either way the local
				// row is passed and the next step starts from this reply.
				if (matched && items != null && items.size() > 0)
					items.remove(0);
				skipCurrent();
				syncNext();
			}
		});
	}

	protected IBackupBean itemAt(List<IBackupBean> list, int index) {
		// Null for a null list or an index out of range, which the walk reads as no cloud item
		// left.
		return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * The local row under the cursor, without moving. Its sort value is kept in lastId or
	 * lastTitle, so the next range starts after it.
	 */
	protected IBackupBean readCurrent() {
		// A null, closed, before-first or after-last cursor counts as no more local rows.
		if (cursor == null || cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst())
			return null;
		IBackupBean bean = dao.readBean(context, cursor);
		int index = cursor.getColumnIndex(getSortField());
		// A missing sort column, or a value that is neither integer nor text such as null, leaves
		// lastId and lastTitle as they were.
		if (index >= 0) {
			int type = cursor.getType(index);
			if (type == Cursor.FIELD_TYPE_INTEGER)
				lastId = cursor.getLong(index);
			else if (type == Cursor.FIELD_TYPE_STRING)
				lastTitle = cursor.getString(index);
		}
		return bean;
	}

	protected void skipCurrent() {
		if (cursor != null && !cursor.isClosed())
			cursor.moveToNext();
	}

	/** True where the sort field is text (values kept in lastTitle), false where it is an integer (lastId). */
	protected boolean textSort() {
		return false;
	}

	/**
	 * The sort value of a row, a String or a Long as textSort says, for the lists and loaders that
	 * merge the cloud and local rows by it; null where they do not.
	 */
	protected Object sortKey(IBackupBean bean) {
		return null;
	}

	/** Orders two rows by sortKey, a null text counting as "". */
	protected int compareKeys(IBackupBean a, IBackupBean b) {
		if (textSort())
			return text(sortKey(a)).compareTo(text(sortKey(b)));
		// Here sortKey must return a non-null Long, since the cast and Long.compare unbox it.
		return Long.compare((Long) sortKey(a), (Long) sortKey(b));
	}

	private static String text(Object value) {
		return value == null ? "" : (String) value;
	}

	/**
	 * Opens the local rows after the last one read up to the sort value to, null leaving the range
	 * open above.
	 */
	protected void setSortRangeTo(Object to) {
		// The lower bound is always the last local value read. A null upper bound becomes -1, the
		// open bound; for example, lastId 20 and to 30 select 20 < field <= 30.
		if (textSort())
			setSortRange(getSortField(), lastTitle, (String) to);
		else
			setSortRange(getSortField(), lastId, to != null ? (Long) to : -1);
	}

	/**
	 * Opens the local rows with from < field <= to, a null bound being open. When an upper bound
	 * matches no row, lastTitle takes it, so a later range starts after this page.
	 */
	protected void setSortRange(String field, String from, String to) {
		if (openRange(field, from, to) && to != null)
			lastTitle = to;
	}

	/** The same on an integer field, -1 being an open bound; lastId takes the empty upper bound. */
	protected void setSortRange(String field, long from, long to) {
		// Example: from -1 and to 30 select field <= 30; if none match, lastId becomes 30 and the
		// next range starts above it.
		if (openRange(field, from != -1 ? String.valueOf(from) : null, to != -1 ? String.valueOf(to) : null) && to != -1)
			lastId = to;
	}

	/**
	 * Queries the dao's provider with the bounds as selection arguments, ascending by field.
	 * Returns true when no row matched.
	 */
	private boolean openRange(String field, String from, String to) {
		closeCursor();
		StringBuilder selection = new StringBuilder();
		String[] args = null;
		// Both bounds give field > ? AND field <= ?, one bound gives one comparison, and no bound
		// gives no selection, so every row.
		if (from != null && to != null) {
			selection.append(field).append(" > ? AND ").append(field).append(" <= ?");
			args = new String[] { from, to };
		}
		else if (from != null || to != null) {
			selection.append(field).append(from != null ? " > ?" : " <= ?");
			args = new String[] { from != null ? from : to };
		}
		if (context != null && dao != null) {
			// The dao must be a ProviderDao: the cast runs inside the try, so another dao, like
			// any query error, leaves cursor null and the range empty.
			try {
				cursor = context.getContentResolver().query(((ProviderDao) dao).getUri(context), null,
						args != null ? selection.toString() : null, args, field + " ASC");
			}
			catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		if (cursor != null)
			cursor.moveToFirst();
		return cursor == null || cursor.getCount() <= 0;
	}

	/** Every row of a table, read as beans. */
	protected List<IBackupBean> readAll(BackupDao table) {
		List<IBackupBean> beans = new ArrayList<IBackupBean>();
		Cursor rows = table.query(context, null);
		if (rows != null) {
			// The table's own cursor is closed here; beans it cannot read are left out, and a null
			// cursor gives an empty list.
			for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
				IBackupBean bean = table.readBean(context, rows);
				if (bean != null)
					beans.add(bean);
			}
			rows.close();
		}
		return beans;
	}

	/** The title a row is reported under. */
	protected String progressTitle(IBackupBean bean) {
		return bean.getBTitle();
	}

	/** Reports done of total rows of this loader. */
	protected void report(String title, int done, int total) {
		reporter.onProgress(tag, title, done, total);
	}

	protected void closeCursor() {
		if (cursor != null) {
			if (!cursor.isClosed())
				cursor.close();
			cursor = null;
		}
	}

	/**
	 * Ends the loader. With notify, config.onComplete() runs once; later calls only close.
	 */
	protected void showEmpty(boolean notify) {
		// The cursor closes on every call, notify or not, so a second call only finds it already
		// closed.
		closeCursor();
		if (notify && !completed) {
			completed = true;
			if (config != null)
				config.onComplete();
		}
	}
}
