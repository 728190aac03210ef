/*
 * Drives one cloud list into the device page by page. Each page result is parsed, the local read
 * range is set to end at the page's last sort key, and syncNext walks cloud items against local
 * rows, inserting or overwriting. It then either requests the next page or ends. The walk, the
 * cursor and the page position are state shared across these calls, so a page is fully walked and
 * its cursor closed before the next request goes out.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BackupDao;

import java.util.List;

/**
 * Base of the cloud-to-device loaders that CloudRestoreRunner queues. Each subclass pages the cloud
 * list, and syncNext writes the page into the device as RestoreTask does for a file: a loader with
 * a sort key merges the page against the local rows of the page's key range, one without inserts
 * every item. After the last page the loader ends with showEmpty(true).
 */
public abstract class SyncLoader extends PagedListLoader {

	public SyncLoader(Context context, ListConfig config, BackupDao dao, String tag) {
		super(context, config, dao, tag);
	}

	public void restore(ProgressTracker.ProgressListener listener, int step, int range) {
		load(context, listener, step, range);
	}

	public void restorePaged(ProgressTracker.ProgressListener listener, int step, int range, int mode, int batch) {
		loadPaged(context, listener, step, range, mode, batch);
	}

	public void setCompleteListener(ListConfig config) {
		this.config = config;
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		// Paging starts as soon as the base init has run, from pageInfo's current page.
		loadFirst();
	}

	/** Sends the first request: the first cloud page. */
	protected void loadFirst() {
		loadPage(pageInfo.getCurrentPage());
	}

	/** The page's items, ready to be written into the device. */
	protected abstract List<IBackupBean> parsePage(String content);

	@Override
	public void onPageResult(String content) {
		items = parsePage(content);
		int count = items != null ? items.size() : 0;
		// A null or empty page leaves the range as it was.
		Object last = count > 0 ? sortKey(items.get(count - 1)) : null;
		if (last != null)
			setSortRangeTo(last);
		syncNext();
	}

	/**
	 * Order of a cloud item against a local row: below 0 the cloud item comes first (it is new),
	 * above 0 the local row comes first (it is passed over), 0 the same row. Only called while a
	 * key range is open, so only on loaders with a sort key.
	 */
	protected int compareRows(IBackupBean cloud, IBackupBean local) {
		return compareKeys(cloud, local);
	}

	/**
	 * The page's walk: a new cloud item is inserted, a matched one is written over the local row
	 * only when the two differ. Then the next page is requested.
	 */
	@Override
	public void syncNext() {
		int index = 0;
		IBackupBean cloud;
		while (!cancelled && (cloud = itemAt(items, index)) != null) {
			IBackupBean local = readCurrent();
			// No local row left counts as a new cloud item. Example: cloud keys 3, 5 against local
			// 2, 5 pass over local 2, insert 3, then match 5 and write it only if it differs.
			int order = local == null ? -1 : compareRows(cloud, local);
			if (order > 0) {
				skipCurrent();
				// index is not advanced, so the same cloud item is compared with the next local
				// row.
				continue;
			}
			// Progress of item index of the current page, counted as 20 rows a page.
			report(progressTitle(cloud), (pageInfo.getCurrentPage() - 1) * MelleniaAPI.DEF_PAGE_SIZE + index, pageInfo.getTotalPage() * MelleniaAPI.DEF_PAGE_SIZE);
			if (order < 0) {
				dao.restore(context, null, cloud);
			}
			else {
				skipCurrent();
				if (!cloud.equals(false, local))
					dao.restore(context, local, cloud);
			}
			index++;
		}
		closeCursor();
		// Cancel ends the walk at once and finishes without fetching the remaining pages.
		if (cancelled || pageInfo.getCurrentPage() >= pageInfo.getTotalPage())
			showEmpty(true);
		else
			loadPage(pageInfo.getCurrentPage() + 1);
	}
}
