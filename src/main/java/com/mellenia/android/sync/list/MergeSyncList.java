/*
 * init counts the local rows and calls loadFirst, and each page reply limits the local range to
 * the page's last key and starts syncNext. syncNext takes one step per call: a send waits for
 * addCallback's reply, while passing over or matching a cloud item recurses at once.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BackupDao;

import java.util.List;

/**
 * Base of the sync lists that match a local row to a cloud item by the sort key alone: each cloud
 * page and the local rows of its key range are walked side by side in ascending order. A local row
 * before the cloud item is sent, a cloud item before the local row is passed over, and an equal key
 * is the same row and needs no update. After the last cloud page the local rows after the last one
 * read are sent.
 */
public abstract class MergeSyncList extends PagedListLoader {

	public MergeSyncList(Context context, ListConfig config, BackupDao dao, String finder) {
		super(context, config, dao, finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		totalCount = dao.getCount(context, null);
		loadFirst();
	}

	/** Sends the first request: the first cloud page. */
	protected void loadFirst() {
		loadPage(pageInfo.getCurrentPage());
	}

	protected abstract List<IBackupBean> parsePage(String content);

	/** Sends a local row the cloud lacks, through addCallback. */
	protected abstract void save(IBackupBean bean);

	@Override
	public void onPageResult(String content) {
		items = parsePage(content);
		// An empty page gives an open upper bound, so the range takes every local row after the
		// last one read.
		setSortRangeTo(items != null && items.size() > 0 ? sortKey(items.get(items.size() - 1)) : null);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		IBackupBean cloud = itemAt(items, 0);
		IBackupBean local = readCurrent();
		if (local != null || cloud != null) {
			// Example: cloud dates 10, 20, 30 and local 5, 20, 25: 5 is sent, 10 passed, 20
			// matched, 25 sent and 30 passed, then the next page is requested.
			int order = local == null ? 1 : (cloud == null ? -1 : compareKeys(local, cloud));
			if (order < 0) {
				save(local);
				syncedCount++;
			}
			else if (order > 0) {
				items.remove(0);
				next = true;
			}
			else {
				syncedCount++;
				items.remove(0);
				skipCurrent();
				next = true;
			}
		}
		else if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
			loadPage(pageInfo.getCurrentPage() + 1);
		}
		else {
			// After the last cloud page, the local rows after every cloud item are sent.
			closeCursor();
			// With no local row ever read and no bound kept, the cursor stays closed and the walk
			// ends.
			if (textSort() ? lastTitle != null : lastId != -1)
				setSortRangeTo(null);
			if (cursor != null && cursor.getCount() > 0)
				syncNext();
			else
				showEmpty(true);
		}
		if (local != null)
			report(progressTitle(local), syncedCount, totalCount);
		if (next)
			syncNext();
	}
}
