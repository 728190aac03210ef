/*
 * Builds summary cards from the phone's call log, conversations, SMS and bookmarks. Each load
 * method gets its rows through an overridable read method, picks the most frequent or newest items
 * in one pass, and sends each as a numbered item message. An empty source sends message 32 through
 * sendNoData instead. readAll walks a DAO cursor, so the phone and file variants share the same
 * selection code.
 */
package com.mellenia.android.backup.ui.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Telephony;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.db.BackupDao;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.backup.db.ConversationBackup;
import com.mellenia.android.backup.db.MessageBackup;

/**
 * Main contacts summary of the phone's own call log, messages and browser: the same cards as
 * BackupStatsFragment, read from the providers. The read* methods give the rows; the subclass
 * for the backup file overrides them.
 */
public class MainContactDefaultFragment extends BaseBackupSummaryFragment {

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// The backup-file subclass sets 2 here instead.
		backupType = 0;
	}

	@Override
	protected void setupView() {
		super.setupView();
		MelleniaAPI.runTask(new DelayedLoadTask(2));
		MelleniaAPI.runTask(new DelayedLoadTask(3));
		MelleniaAPI.runTask(new DelayedLoadTask(5));
	}

	protected List<IBackupBean> readCalllogs() {
		return readAll(new CallLogBackup());
	}

	protected List<IBackupBean> readConversations() {
		return readAll(new ConversationBackup());
	}

	protected List<IBackupBean> readMessages() {
		return readAll(new MessageBackup());
	}

	protected List<IBackupBean> readBookmarks() {
		return readAll(new BookmarkBackup());
	}

	/**
	 * Reads every row through the DAO's readBean; a null cursor gives an empty list, which the
	 * load methods treat as no data.
	 */
	private List<IBackupBean> readAll(BackupDao dao) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		Cursor cursor = dao.query(mContext);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(dao.readBean(mContext, cursor));
			}
			cursor.close();
		}
		return list;
	}

	/** Calls: most frequent overall (2), outgoing (3), incoming (4), and the newest (5). */
	@Override
	protected void loadCallData() {
		List<IBackupBean> calls = readCalllogs();
		if (calls.isEmpty()) {
			sendNoData();
			return;
		}
		Map<String, IBackupBean> all = new HashMap<String, IBackupBean>(), out = new HashMap<String, IBackupBean>(),
				in = new HashMap<String, IBackupBean>();
		Map<String, Integer> allCounts = new HashMap<String, Integer>(), outCounts = new HashMap<String, Integer>(),
				inCounts = new HashMap<String, Integer>();
		CalllogBean newest = null;
		for (IBackupBean bean : calls) {
			CalllogBean call = (CalllogBean) bean;
			// Each map keeps its own copy, because accumulateBean adds durations into the stored bean.
			accumulateBean((IBackupBean) call.clone(), call.getNumber(), all, allCounts);
			// Calls of any other type count only toward the overall card.
			if (call.getType() == CallLog.Calls.OUTGOING_TYPE) {
				accumulateBean((IBackupBean) call.clone(), call.getNumber(), out, outCounts);
			} else if (call.getType() == CallLog.Calls.INCOMING_TYPE) {
				accumulateBean((IBackupBean) call.clone(), call.getNumber(), in, inCounts);
			}
			// Strict > keeps the first call seen when two share the newest date; the same rule
			// applies to the other newest and largest picks below.
			if (newest == null || call.getDate() > newest.getDate()) {
				newest = call;
			}
		}
		sendMostFrequentBean(all, allCounts, 2);
		sendMostFrequentBean(out, outCounts, 3);
		sendMostFrequentBean(in, inCounts, 4);
		sendItemMessage(5, newest);
	}

	/** Messages: the longest thread (6), most sent (7), most received (8), and the newest (9). */
	@Override
	protected void loadMessageData() {
		List<IBackupBean> conversations = readConversations();
		if (conversations.isEmpty()) {
			sendNoData();
			return;
		}
		Map<String, IBackupBean> threads = new HashMap<String, IBackupBean>();
		ConversationBean longest = null, newest = null;
		for (IBackupBean bean : conversations) {
			ConversationBean conv = (ConversationBean) bean;
			// Keyed by thread id as text so the SMS counts below, keyed the same way, can be
			// mapped back to conversations; a repeated thread id keeps the last row.
			threads.put(String.valueOf(conv.getThreadId()), conv);
			if (longest == null || conv.getMsgCount() > longest.getMsgCount()) {
				longest = conv;
			}
			if (newest == null || conv.getDate() > newest.getDate()) {
				newest = conv;
			}
		}
		Map<String, Integer> sent = new HashMap<String, Integer>(), received = new HashMap<String, Integer>();
		for (IBackupBean bean : readMessages()) {
			MessageBean sms = (MessageBean) bean;
			// Only sent and inbox messages are counted; every other type is ignored.
			if (sms.getType() == Telephony.Sms.MESSAGE_TYPE_SENT) {
				increaseCount(String.valueOf(sms.getThreadId()), sent);
			} else if (sms.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
				increaseCount(String.valueOf(sms.getThreadId()), received);
			}
		}
		sendItemMessage(6, longest);
		// With no sent messages, mostFrequent returns null and HashMap.get(null) returns null, so
		// the card gets null; the same happens for a thread id with no conversation row.
		sendItemMessage(7, threads.get(mostFrequent(sent)));
		sendItemMessage(8, threads.get(mostFrequent(received)));
		sendItemMessage(9, newest);
	}

	/** Browser: the most visited bookmark (10) and the newest (11). */
	@Override
	protected void loadBrowserData() {
		List<IBackupBean> bookmarks = readBookmarks();
		if (bookmarks.isEmpty()) {
			sendNoData();
			return;
		}
		BrowserBookmarkBean most = null, newest = null;
		for (IBackupBean bean : bookmarks) {
			BrowserBookmarkBean bookmark = (BrowserBookmarkBean) bean;
			if (most == null || bookmark.getVisits() > most.getVisits()) {
				most = bookmark;
			}
			if (newest == null || bookmark.getDate() > newest.getDate()) {
				newest = bookmark;
			}
		}
		sendItemMessage(10, most);
		sendItemMessage(11, newest);
	}

	/**
	 * max starts at 0, so an empty map gives null. Ties keep whichever entry the HashMap iteration
	 * meets first, which is unspecified. For example, {"12"=3, "40"=5} gives "40".
	 */
	private String mostFrequent(Map<String, Integer> counts) {
		String key = null;
		int max = 0;
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			if (e.getValue() > max) {
				key = e.getKey();
				max = e.getValue();
			}
		}
		return key;
	}

	// the three load tasks count on their own threads
	private synchronized void sendNoData() {
		// Each empty source adds one to retryCount; the method is synchronized so two load tasks
		// finding no data at once are both counted.
		retryCount++;
		uiHandler.sendEmptyMessage(32);
	}
}
