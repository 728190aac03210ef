/*
 * Uploads local contact groups that the cloud lacks or holds differently, by walking the local
 * rows and the cloud group list side by side in title order. syncNext compares the local row with
 * the first cloud group and then uploads, updates, skips both or drops the cloud group. Progress
 * is measured against groups plus contacts.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.db.contact.ContactGroupDao;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.parse.backup.BackupQueryHelper;

/**
 * The group sync class
 */
public class GroupSyncList extends PagedListLoader {

	/**
	 * The local contact count
	 */
	private int localCount = 0;

	/**
	 * Constructor
	 *
	 * @param context  The context
	 * @param config   The config
	 * @param finder   The finder string
	 */
	public GroupSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new ContactGroupDao(), finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		ContactBackup contact = new ContactBackup();
		localCount = contact.getCount(context, null);
		totalCount = dao.getCount(context, null);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "title";
	}

	public void loadPage(int page) {
		// The page argument is unused, because the whole group list comes back from one call.
		CloudContactApi.getGroupList(pageCallback());
	}

	public void saveGroup(IBackupBean bean) {
		CloudContactApi.addGroup(addCallback(bean), (ContactGroupsBean) bean);
	}

	public void updateGroup(IBackupBean bean) {
		CloudContactApi.updateGroup(updateCallback(bean), (ContactGroupsBean) bean);
	}

	@Override
	public void onPageResult(String content) {
		items = BackupQueryHelper.parseGroupList(content, pageInfo);
		String prevTitle = lastTitle;
		// The last cloud title on this page is the upper bound, and an empty page passes null.
		String nextTitle = items != null && items.size() > 0 ? ((ContactGroupsBean) items.get(items.size() - 1)).getTitle() : null;
		setSortRange(getSortField(), prevTitle, nextTitle);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		ContactGroupsBean cloud = (ContactGroupsBean) itemAt(items, 0);
		ContactGroupsBean local = (ContactGroupsBean) readCurrent();
		if (local != null || cloud != null) {
			if (cloud == null) {
				saveGroup(local);
				syncedCount++;
			}
			else {
				if (local == null) {
					items.remove(0);
					next = true;
				}
				else {
					// String.compareTo orders by character code, so "Work" sorts before "family",
					// and the local order must agree for matching titles to meet.
					if (local.getTitle().compareTo(cloud.getTitle()) < 0) {
						saveGroup(local);
						syncedCount++;
					}
					else if (local.getTitle().compareTo(cloud.getTitle()) > 0) {
						items.remove(0);
						next = true;
					}
					else if (local.getTitle().equals(cloud.getTitle())) {
						syncedCount++;
						// The titles match but the content differs, so the local group takes the
						// cloud id and is sent as an update.
						if (!cloud.equals(false, local)) {
							local.setId(cloud.getId());
							updateGroup(local);
						}
						else {
							items.remove(0);
							skipCurrent();
							next = true;
						}
					}
				}
			}
		}
		else if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
	        loadPage(pageInfo.getCurrentPage() + 1);
		}
		else {
			closeCursor();
			// After the last page, the range restarts at the last title with a null upper bound,
			// so any local groups left over can reach the upload branch.
			if (lastTitle != null)
				setSortRange(getSortField(), lastTitle, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			syncNext();
	        }
    		else {
    			showEmpty(true);
    		}
		}
		// Progress is groups synced out of groups plus contacts, and ContactSyncList starts from
		// the group count on the same total.
		if (local != null)
        	reporter.onProgress(tag, local.getBTitle(), syncedCount, totalCount + localCount);
		if (next)
			syncNext();
	}
}
