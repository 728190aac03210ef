/*
 * Builds a summary screen of ten cards in three sections (calls, messages and browser), and each
 * card stays hidden until data for it arrives. Subclasses gather data in loadCallData,
 * loadMessageData and loadBrowserData, which DelayedLoadTask can start. They tally beans per key
 * with accumulateBean, increaseCount and sendMostFrequentBean, then post results to uiHandler,
 * whose message code picks the card to fill. Clicking a card opens BackupDetailFragActivity for
 * its bean with a per-section code. resetViews returns the screen to its loading state.
 */
package com.mellenia.android.backup.ui.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.ContactTypeLabels;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseContactInfoView;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.Map;
import java.util.Set;

public abstract class BaseBackupSummaryFragment extends BaseV4ContextMenuPageFragment {

	protected boolean needRefresh = false;

	private Object waitLock = new Object();

	/**
	 * Read by uiHandler's code 32, which shows the no-data view once this is 3 or more.
	 */
	protected int retryCount = 0;

	/**
	 * Passed unchanged to BackupDetailFragActivity by every card click.
	 */
	protected int backupType = 0;

	protected LoadingMessageView loadingView = null;

	private View contactInfoLayout = null;

	protected BaseContactInfoView contactInfoView = null;

	private BaseBackupItemView callMaxOutInView = null;
	private BaseBackupItemView callMaxOutView = null;
	private BaseBackupItemView callMaxInView = null;
	private BaseBackupItemView callRecentView = null;

	private BaseBackupItemView messageMaxOutInView = null;
	private BaseBackupItemView messageMaxOutView = null;
	private BaseBackupItemView messageMaxInView = null;
	private BaseBackupItemView messageRecentView = null;

	private BaseBackupItemView browserMaxVisitView = null;
	private BaseBackupItemView browserRecentView = null;

	/**
	 * The three listeners differ only in the second argument to BackupDetailFragActivity.start: 2
	 * for calls, 3 for messages and 5 for browser. The clicked view must be a BaseBackupItemView
	 * holding its bean.
	 */
	private View.OnClickListener callClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseBackupItemView itemView = (BaseBackupItemView) v;
			BackupDetailFragActivity.start(getActivity(), backupType,
					2, itemView.getBean());
		}
	};

	private View.OnClickListener messageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseBackupItemView itemView = (BaseBackupItemView) v;
			BackupDetailFragActivity.start(getActivity(), backupType,
					3, itemView.getBean());
		}
	};

	private View.OnClickListener browserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseBackupItemView itemView = (BaseBackupItemView) v;
			BackupDetailFragActivity.start(getActivity(), backupType,
					5, itemView.getBean());
		}
	};

	/**
	 * Background load that runs after a short delay: type 3 loads the message cards, 5 the
	 * browser cards, and any other value the call cards.
	 */
	protected class DelayedLoadTask extends BaseRunnable implements Runnable {

		/**
		 * Any type other than 3 or 5, including this default of 2, leads to loadCallData.
		 */
		private int type = 2;

		public DelayedLoadTask(int type) {
			super(mContext);
			this.type = type;
		}

		@Override
		public void run() {
			// The load starts only after twait(50) returns.
			twait(50);

			switch (this.type) {
			case 3:
				loadMessageData();
				break;
			case 5:
				loadBrowserData();
				break;
			default:
				loadCallData();
				break;
			}

		}
	};

	@Override
	protected View setupContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_contact_group"),
				container, false);
	}

	@Override
	protected void setupView() {

		// Every card must be looked up before resetViews runs, because resetViews dereferences all
		// of them.
		loadingView = (LoadingMessageView) getRView(mView, "load_msg_view");
		contactInfoLayout = getRView(mView, "ll_contact_info");
		contactInfoView = (BaseContactInfoView) getRView(mView, "contact_info");

		callMaxOutInView = findItemView("call_max_out_in");
		callMaxOutView = findItemView("call_max_out");
		callMaxInView = findItemView("call_max_in");
		callRecentView = findItemView("call_recent");

		messageMaxOutInView = findItemView("message_max_out_in");
		messageMaxOutView = findItemView("message_max_out");
		messageMaxInView = findItemView("message_max_in");
		messageRecentView = findItemView("message_recent");

		browserMaxVisitView = findItemView("browser_max_visit");
		// The layout id is spelled browser_recend and must match the layout resource exactly as
		// written.
		browserRecentView = findItemView("browser_recend");

		// Starting from the loading state means a card becomes visible only when its message
		// arrives.
		resetViews();

		callMaxOutInView.setOnClickListener(callClickListener);
		callMaxOutView.setOnClickListener(callClickListener);
		callMaxInView.setOnClickListener(callClickListener);
		callRecentView.setOnClickListener(callClickListener);

		messageMaxOutInView.setOnClickListener(messageClickListener);
		messageRecentView.setOnClickListener(messageClickListener);
		messageMaxOutView.setOnClickListener(messageClickListener);
		messageMaxInView.setOnClickListener(messageClickListener);

		browserMaxVisitView.setOnClickListener(browserClickListener);
		browserRecentView.setOnClickListener(browserClickListener);

	}

	/**
	 * Shows the loading view and hides the contact block, the three section containers and all ten
	 * cards, so subclasses can call it before reloading.
	 */
	protected void resetViews() {

		loadingView.setVisibility(View.VISIBLE);
		contactInfoLayout.setVisibility(View.GONE);

		setSectionVisibility("ll_call", View.GONE);
		callMaxOutInView.setVisibility(View.GONE);
		callMaxOutView.setVisibility(View.GONE);
		callMaxInView.setVisibility(View.GONE);
		callRecentView.setVisibility(View.GONE);

		setSectionVisibility("ll_message", View.GONE);
		messageMaxOutInView.setVisibility(View.GONE);
		messageMaxOutView.setVisibility(View.GONE);
		messageMaxInView.setVisibility(View.GONE);
		messageRecentView.setVisibility(View.GONE);

		setSectionVisibility("ll_browser", View.GONE);
		browserMaxVisitView.setVisibility(View.GONE);
		browserRecentView.setVisibility(View.GONE);
	}

	/**
	 * Left empty because this screen is filled by the load methods and uiHandler, not by paging.
	 */
	@Override
	protected void onRefreshPage(int pageNum) {

	}

	private BaseBackupItemView findItemView(String name) {
		return (BaseBackupItemView) getRView(mView, name);
	}

	/**
	 * Looks the section container up on every call instead of caching it.
	 */
	private void setSectionVisibility(String name, int visibility) {
		View view = getRView(mView, name);
		view.setVisibility(visibility);
	}

	protected abstract void loadCallData();

	protected abstract void loadBrowserData();

	protected abstract void loadMessageData();

	/**
	 * Keeps the first bean seen for each key and counts how often the key appears. For later
	 * call-log beans under that key, their duration is added to the stored bean in place. For
	 * example, durations 30 and 45 for one number leave one stored bean with duration 75 and count
	 * 2.
	 */
	protected void accumulateBean(IBackupBean bean, String key,
			Map<String, IBackupBean> beans, Map<String, Integer> counts) {

		if (!beans.containsKey(key)) {
			beans.put(key, bean);
			counts.put(key, 1);
		} else {

			IBackupBean stored = beans.get(key);

			if (stored != null && stored instanceof CalllogBean
					&& bean instanceof CalllogBean) {
				((CalllogBean) stored).setDuration(((CalllogBean) stored)
						.getDuration() + ((CalllogBean) bean).getDuration());
			}

			counts.put(key, counts.get(key) + 1);
		}
	}

	/**
	 * Counts occurrences of a key without storing a bean, starting each new key at 1.
	 */
	protected void increaseCount(String key, Map<String, Integer> counts) {

		if (!counts.containsKey(key)) {
			counts.put(key, 1);
		} else {
			counts.put(key, counts.get(key) + 1);
		}
	}

	/**
	 * Picks the key with the highest count, and only a strictly larger count replaces the current
	 * pick, so a tie keeps the key the map's iteration reached first. For example, counts {a=3,
	 * b=5} send b's bean with total count 5. An empty map, or one with only zero counts, sends
	 * nothing.
	 */
	protected void sendMostFrequentBean(Map<String, IBackupBean> beans,
			Map<String, Integer> counts, int type) {

		int max = 0;
		String maxNumber = null;

		Set<Map.Entry<String, Integer>> entrySet = counts.entrySet();
		for (Map.Entry<String, Integer> e : entrySet) {
			if (e.getValue() > max) {
				maxNumber = e.getKey();
				max = e.getValue();
			}
		}

		if (!TextUtils.isEmpty(maxNumber)) {
			// The stored bean must be a CalllogBean. It gets its total count set before a clone is
			// posted, so the message carries a copy taken at this point.
			CalllogBean maxBean = (CalllogBean) beans.get(maxNumber);
			maxBean.setTotalCount(max);
			Message m = uiHandler.obtainMessage(type);
			m.obj = maxBean.clone();
			uiHandler.sendMessage(m);
		}
	}

	/**
	 * Posts the item under the given code for uiHandler, which ignores a null item.
	 */
	protected void sendItemMessage(int type, IBackupBean item) {
		Message m = uiHandler.obtainMessage();
		m.what = type;
		m.obj = item;
		uiHandler.sendMessage(m);
	}

	/**
	 * Created with no explicit looper, so handleMessage runs on the looper of the thread that
	 * constructs the fragment. Loads post here so that view changes happen on that thread.
	 */
	protected Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Code 32 only shows the no-data message after three retries and never hides a card.
			case 32:
				if (retryCount >= 3) {
					loadingView.onShowNotDataMsgView();
				}
				break;
			case 2:

				// Codes 2 to 5 fill the four call cards. Each one hides the loading view and opens
				// the call section, and a null object leaves the screen unchanged.
				CalllogBean maxOutIn = (CalllogBean) msg.obj;
				if (maxOutIn != null) {
					loadingView.setVisibility(View.GONE);
					setSectionVisibility("ll_call", View.VISIBLE);
					callMaxOutInView.setVisibility(View.VISIBLE);
					callMaxOutInView.bindCallLog(maxOutIn);
					callMaxOutInView.getViewHolder().line2Text
							.setText(getResString("backup_max_in_out"));

					// Only the combined in-and-out call card also fills the contact block, looking
					// up the contact by the call's number on this thread.
					contactInfoLayout.setVisibility(View.VISIBLE);

					ContactBean contact = ContactTypeLabels.getContactByNumber(
							mContext, maxOutIn.getNumber());
					contactInfoView.setContact(maxOutIn.getNumber(), contact);
				}
				break;
			case 3:

				IBackupBean maxOut = (IBackupBean) msg.obj;
				if (maxOut != null) {
					loadingView.setVisibility(View.GONE);
					setSectionVisibility("ll_call", View.VISIBLE);
					callMaxOutView.setVisibility(View.VISIBLE);
					callMaxOutView.bindCallLog(maxOut);
					callMaxOutView.getViewHolder().line2Text
							.setText(getResString("backup_max_out"));

				}
				break;
			case 4:

				IBackupBean maxIn = (IBackupBean) msg.obj;
				if (maxIn != null) {
					loadingView.setVisibility(View.GONE);
					setSectionVisibility("ll_call", View.VISIBLE);
					callMaxInView.setVisibility(View.VISIBLE);
					callMaxInView.bindCallLog(maxIn);
					callMaxInView.getViewHolder().line2Text
							.setText(getResString("backup_max_in"));
				}
				break;
			case 5:

				IBackupBean recent = (IBackupBean) msg.obj;
				if (recent != null) {
					loadingView.setVisibility(View.GONE);

					setSectionVisibility("ll_call", View.VISIBLE);
					callRecentView.setVisibility(View.VISIBLE);
					callRecentView.bindCallLog(recent);
					callRecentView.getViewHolder().line2Text
							.setText(getResString("backup_calllog_recend"));
				}
				break;

			case 6:

				// Codes 6 to 9 fill the four message cards the same way, sharing the holder and
				// conversation locals across cases.
				IBackupBean conversation = (IBackupBean) msg.obj;
				BaseBackupItemView.ViewHolder holder;
				if (conversation != null) {
					loadingView.setVisibility(View.GONE);

					setSectionVisibility("ll_message", View.VISIBLE);
					messageMaxOutInView.setVisibility(View.VISIBLE);

					holder = messageMaxOutInView.getViewHolder();
					messageMaxOutInView.bindConversation(conversation);
					holder.line2Text.setText(getResString("backup_max_in_out"));
				}
				break;
			case 7:

				conversation = (IBackupBean) msg.obj;
				if (conversation != null) {
					loadingView.setVisibility(View.GONE);

					setSectionVisibility("ll_message", View.VISIBLE);
					messageMaxOutView.setVisibility(View.VISIBLE);

					holder = messageMaxOutView.getViewHolder();
					messageMaxOutView.bindConversation(conversation);
					holder.line2Text.setText(getResString("backup_max_out"));

				}
				break;
			case 8:

				conversation = (IBackupBean) msg.obj;
				if (conversation != null) {
					loadingView.setVisibility(View.GONE);

					setSectionVisibility("ll_message", View.VISIBLE);
					messageMaxInView.setVisibility(View.VISIBLE);

					holder = messageMaxInView.getViewHolder();
					messageMaxInView.bindConversation(conversation);
					holder.line2Text.setText(getResString("backup_max_in"));

				}
				break;
			case 9:

				conversation = (IBackupBean) msg.obj;
				if (conversation != null) {
					loadingView.setVisibility(View.GONE);

					setSectionVisibility("ll_message", View.VISIBLE);
					messageRecentView.setVisibility(View.VISIBLE);

					holder = messageRecentView.getViewHolder();
					messageRecentView.bindConversation(conversation);
					holder.line2Text.setText(getResString("backup_message_recend"));

				}
				break;
			case 10:
				// Codes 10 and 11 fill the two browser cards, the most visited and the recent one.
				IBackupBean bookmark = (IBackupBean) msg.obj;
				if (bookmark != null) {
					loadingView.setVisibility(View.GONE);

					setSectionVisibility("ll_browser", View.VISIBLE);
					browserMaxVisitView.setVisibility(View.VISIBLE);

					holder = browserMaxVisitView.getViewHolder();
					browserMaxVisitView.bindBookmark(bookmark);
					holder.line2Text
							.setText(getResString("backup_browser_max_visit"));

				}
				break;
			case 11:

				bookmark = (IBackupBean) msg.obj;
				if (bookmark != null) {
					loadingView.setVisibility(View.GONE);

					setSectionVisibility("ll_browser", View.VISIBLE);
					browserRecentView.setVisibility(View.VISIBLE);

					holder = browserRecentView.getViewHolder();
					browserRecentView.bindBookmark(bookmark);
					holder.line2Text.setText(getResString("backup_browser_recend"));

				}
				break;
			}
		}
	};

	/**
	 * Blocks the calling thread for up to millis on a private lock. An interrupt is printed and
	 * ends the wait early.
	 */
	protected void pause(long millis) {
		synchronized (waitLock) {
			try {
				waitLock.wait(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
