/*
 * Uploads local conversations that the cloud backup lacks or holds differently, by merging two
 * date-ordered streams: local rows read by date ascending and cloud items fetched one page at a
 * time. Each page result bounds the local range and starts syncNext, which compares the local row
 * with the first cloud item and then uploads, updates, skips both or drops the cloud item. After
 * the last page, the cursor is reopened past lastId so that later local rows can still be reached.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBConvBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.ConversationBackup;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.parse.backup.BackupJsonParser2;

/**
 * The conversation sync class
 */
public class ConversationSyncList extends PagedListLoader {

	/**
	 * Constructor
	 *
	 * @param context  The context
	 * @param config   The config
	 * @param finder   The finder string
	 */
	public ConversationSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new ConversationBackup("date ASC"), finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		// The progress total is the count of every local conversation, with no selection, and the
		// first page is requested at once.
		totalCount = dao.getCount(context, null);
	    loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "date";
	}
	
	public void loadPage(int page) {
		CloudMessageApi.getConversationBackupList(pageCallback(), -1L, page);
	}

	public void saveConversation(IBackupBean bean) {
		CloudMessageApi.addConversation(addCallback(bean), (ConversationBean) bean);
	}

	public void updateConversation(IBackupBean bean) {
		CloudMessageApi.updateConversation(updateCallback(bean), (ConversationBean) bean);
	}

	@Override
	public void onPageResult(String content) {
        items = BackupJsonParser2.parseIBConversationList(content, pageInfo);
        long prevDate = lastId;
        // The date of the last cloud item on this page is the upper bound, and an empty page
        // passes -1.
        long nextDate = (items != null && items.size() > 0) ? ((IBConvBean)items.get(items.size() - 1)).getDate() : -1;
        setSortRange(getSortField(), prevDate, nextDate);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		IBConvBean cloud = (IBConvBean) itemAt(items, 0);
		ConversationBean local = (ConversationBean) readCurrent();
		// Example with local dates 5, 8 and cloud dates 8, 9: local 5 is uploaded as new, then
		// local 8 meets cloud 8 and goes to the two-argument equals check.
		if (local != null || cloud != null) {
			if (cloud == null) {
				// An upload does not recurse, so the next step waits until syncNext is called
				// again.
				saveConversation(local);
				syncedCount++;
			}
			else {
				if (local == null) {
					items.remove(0);
					next = true;
				}
				else {
					if (local.getDate() < cloud.getDate()) {
						saveConversation(local);
						syncedCount++;
					}
					else if (local.getDate() > cloud.getDate()) {
						items.remove(0);
						next = true;
					}
					else if (local.getDate() == cloud.getDate()) {
						syncedCount++;
						// The dates match but the content differs, so the cloud id is copied and
						// the update targets the existing cloud record.
						if (!cloud.equals(false, local)) {
							local.setId(cloud.getId());
							updateConversation(local);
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
			// After the last page, the range restarts at lastId with -1 as the upper bound, so
			// local rows later than every cloud date can still reach the upload branch.
			if (lastId != -1)
				setSortRange(getSortField(), lastId, -1);
    		if (cursor != null && cursor.getCount() > 0) {
    			syncNext();
	        }
    		else {
    			showEmpty(true);
    		}
		}
		if (local != null)
        	reporter.onBatchProgress(tag, local.getBTitle(), syncedCount, totalCount, batchStart, batchEnd);
		if (next)
			syncNext();
	}
}
