/*
 * Uploads the local rows the cloud lacks in two phases. init counts the local rows and requests
 * page 1, and onPageResult collects each page's keys and asks for the next page until the last
 * one, then opens the local rows and calls syncNext. Each syncNext passes over rows the cloud has
 * and sends the first one it lacks; the add reply moves past that row and calls syncNext again.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BackupDao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the sync lists whose local rows allow no range query: every cloud page is read first
 * into a set of keys, then each local row whose key is not in the set is sent, one at a time.
 */
public abstract class KeySetSyncList extends PagedListLoader {

	private Set<String> cloudKeys = new HashSet<String>();

	public KeySetSyncList(Context context, ListConfig config, BackupDao dao, String finder) {
		super(context, config, dao, finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		cloudKeys.clear();
		totalCount = readLocal();
		loadPage(pageInfo.getCurrentPage());
	}

	/** Returns the local row count: the dao's rows, which openLocal opens after the last cloud page. */
	protected int readLocal() {
		return dao.getCount(context, null);
	}

	/** Puts the walk at the first local row once every cloud page is read. */
	protected void openLocal() {
		closeCursor();
		cursor = dao.query(context, null);
		if (cursor != null)
			cursor.moveToFirst();
	}

	protected abstract List<IBackupBean> parsePage(String content);

	protected abstract String key(IBackupBean bean);

	/** Sends a local row the cloud lacks, through addCallback. */
	protected abstract void save(IBackupBean bean);

	@Override
	public void onPageResult(String content) {
		items = parsePage(content);
		for (int i = 0, count = items != null ? items.size() : 0; i < count; i++)
			cloudKeys.add(key(items.get(i)));
		// Only the keys are kept; items stays null, so the step callback has no cloud item to
		// remove.
		items = null;
		if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
			loadPage(pageInfo.getCurrentPage() + 1);
			return;
		}
		openLocal();
		syncNext();
	}

	@Override
	public void syncNext() {
		IBackupBean local = readCurrent();
		// Example: cloud keys {a, b} and local rows a, c, b report a as 1 of 3, send c as 2 of 3,
		// and after the reply pass b as 3 of 3 and end. Keys of sent rows are not added, so a
		// second local row with key c is sent too.
		while (local != null && cloudKeys.contains(key(local))) {
			syncedCount++;
			report(progressTitle(local), syncedCount, totalCount);
			skipCurrent();
			local = readCurrent();
		}
		if (local == null) {
			showEmpty(true);
			return;
		}
		syncedCount++;
		report(progressTitle(local), syncedCount, totalCount);
		save(local);
	}
}
