/*
 * Uploads local messages newer than the last recorded sync date, by merging the local cursor and
 * the paged cloud list by date. Messages are only ever added: a matching date counts as already
 * present. Each call to syncNext first stores the date of the local message handled by the
 * previous call. This moves the saved sync date forward, and later runs count and fetch only after
 * it.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.backup.bean.IBMessageBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.db.MessageBackup;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.sync.cache.ResponseCache;
import com.mellenia.android.parse.backup.BackupJsonParser2;

/**
 * The message sync class
 */
public class MessageSyncList extends PagedListLoader {

	/**
	 * The user info
	 */
	private UserInfoBean userInfo = null;
	/**
	 * The last message
	 */
	private MessageBean lastMessage = null;
	/**
	 * The base date
	 */
	private long baseDate = -1;

	/**
	 * Constructor
	 *
	 * @param context  The context
	 * @param config   The config
	 * @param finder   The finder string
	 */
	public MessageSyncList(Context context, ListConfig config, String finder) {
		// The message store is chosen in init, so the constructor passes no dao, and baseDate
		// stays -1 when there is no user info.
		super(context, config, null, finder);
		userInfo = BaseApplication.getApplication().getUserInfo();
		if (userInfo != null) {
			baseDate = ResponseCache.getLastSyncDate(userInfo.getUserId());
		}
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		switch (range) {
			case 0:
	            dao = new MessageBackup();
				break;
			default:
	            dao = new MessageBackup();
				break;
		}
		// Example: with baseDate 1000 the count uses "date > 1000", so only messages after the
		// last sync count toward progress.
		String selection = getSortField() + " > " + baseDate;
		totalCount = dao.getCount(context, selection);
	    loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		CloudMessageApi.getMessageBackupList(pageCallback(), baseDate, page);
	}

	public void saveMessage(IBackupBean bean) {
		CloudMessageApi.addMessage(addCallback(bean), (MessageBean) bean);
	}

	@Override
	public void onPageResult(String content) {
        items = BackupJsonParser2.parseIBMessageList(content, pageInfo);
        // The range starts from the stored sync date until lastId has moved above zero.
        long prevDate = lastId > 0 ? lastId : baseDate;
        long nextDate = (items != null && items.size() > 0) ? ((IBMessageBean)items.get(items.size() - 1)).getDate() : -1;
        setSortRange(getSortField(), prevDate, nextDate);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		// This records the local message from the previous call, which that call either uploaded
		// or matched.
		if (lastMessage != null && userInfo != null) {
			ResponseCache.setLastSyncDate(userInfo.getUserId(), lastMessage.getDate());
		}
		IBMessageBean cloud = (IBMessageBean) itemAt(items, 0);
		MessageBean local = (MessageBean) readCurrent();
		lastMessage = local;
		if (local != null || cloud != null) {
			if (cloud == null) {
				saveMessage(local);
				syncedCount++;
			}
			else {
				if (local == null) {
					items.remove(0);
					next = true;
				}
				else {
					if (local.getDate() < cloud.getDate()) {
						saveMessage(local);
						syncedCount++;
					}
					else if (local.getDate() > cloud.getDate()) {
						items.remove(0);
						next = true;
						// The local message has not been handled yet, so it must not be recorded
						// as synced on the next call.
						lastMessage = null;
					}
					else if (local.getDate() == cloud.getDate()) {
						// Equal dates are taken as the same message without any content check, so
						// nothing is sent.
						syncedCount++;
						items.remove(0);
						skipCurrent();
						next = true;
					}
				}
			}
		}
		else if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
	        loadPage(pageInfo.getCurrentPage() + 1);
		}
		else {
			closeCursor();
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
