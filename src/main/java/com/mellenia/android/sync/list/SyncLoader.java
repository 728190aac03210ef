package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BackupDao;

/**
 * Base of the cloud-to-device loaders that BackupRunner queues. Each subclass pages the cloud
 * list, and syncNext writes the page into the device as RestoreTask does for a file: a merge walk
 * against the local rows of the page's range when a subclass opened one, otherwise a plain insert
 * of every item. After the last page the loader ends with showEmpty(true).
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

	/**
	 * Order of a cloud item against a local row: below 0 the cloud item comes first (it is new),
	 * above 0 the local row comes first (it is passed over), 0 the same row.
	 */
	protected int compareRows(IBackupBean cloud, IBackupBean local) {
		return -1;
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
			int order = local == null ? -1 : compareRows(cloud, local);
			if (order > 0) {
				skipCurrent();
				continue;
			}
			reportItem(cloud, index);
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
		if (cancelled || pageInfo.getCurrentPage() >= pageInfo.getTotalPage())
			showEmpty(true);
		else
			loadPage(pageInfo.getCurrentPage() + 1);
	}

	/**
	 * Progress of item index of the current page, counted as 20 rows a page.
	 */
	protected void reportItem(IBackupBean bean, int index) {
		reporter.onProgress(tag, bean.getBTitle(), (pageInfo.getCurrentPage() - 1) * 20 + index, pageInfo.getTotalPage() * 20);
	}
}
