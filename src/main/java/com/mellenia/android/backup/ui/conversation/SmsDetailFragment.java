/*
 * Shows one conversation's SMS read from the local backup file instead of a provider.
 * MessageLoadTask parses the file's "message"/"sms" array, keeps the entries of this thread,
 * reports progress and stores per-type counts on the header, then sends message 1 to
 * headerHandler. ContactLookupTask reads the same file's contact array and, on a number match,
 * sends the contact as message 2 so the header shows it. Both tasks stop their loops once
 * destroyed is set, and updateList sorts the collected items with MessageComparator.
 */
package com.mellenia.android.backup.ui.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.db.label.ContactTypeLabels;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.comparator.MessageComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.MessageContactStatsView;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsDetailFragment extends BaseJsonListFragment {
	/**
	 * Stays null when the conversation has no recipients; MessageLoadTask checks it before storing
	 * counts.
	 */
	private MessageContactStatsView contactHeaderView = null;

	private ConversationBean conversation = null;
	/**
	 * Set only together with the header, from the first recipient; while null, ContactLookupTask
	 * matches nothing.
	 */
	private String phoneNumber = null;

	//==============================================================================

	@Override
	protected void setupData(Bundle bundle) {
		super.setupData(bundle);

		conversation = (ConversationBean) getArguments().getSerializable("object");
	}

	@Override
	protected void setupView() {
		super.setupView();

		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(mBackListener);
		headTitleView.setButtonRight(getRDraw("ic_more"), View.GONE);
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setTitle(getResString("backup_message_detail"));

		mListView.setDivider(null);

		// The header and contact lookup need at least one recipient.
		if (conversation.getRecipients().size() > 0) {
			phoneNumber = conversation.getRecipients().get(0).getNumber();

			// get the contact detail
			ContactBean contact = ContactTypeLabels.findContactByNumber(mContext, phoneNumber);

			contactHeaderView = new MessageContactStatsView(mContext);
			mListView.addHeaderView(contactHeaderView);

			contactHeaderView.setContact(phoneNumber, contact);
		}
		// Both tasks are started after phoneNumber is set, which ContactLookupTask reads to match
		// contacts.
		MelleniaAPI.runTask(new MessageLoadTask());
		MelleniaAPI.runTask(new ContactLookupTask());
	}

	//==============================================================================

	@Override
	public String getCacheKey() {
		// A resource label that MessageLoadTask passes as the key of its progress updates.
		return MRes.getResString(mContext, "backup_message");
	}

	@Override
	public String getArrayName() {
		// MessageLoadTask reads the object under this name, then the array named by
		// getSubArrayName inside it.
		return "message";
	}

	@Override
	public String getSubArrayName() {
		return "sms";
	}

	@Override
	public IBackupBean createBean() {
		return new MessageBean();
	}

	@Override
	public void updateList() {
		// The items are sorted in place with MessageComparator.
		Collections.sort(items, new MessageComparator());
	};

	@Override
	public void onItemClick(int position, IBackupBean bean) {
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean item) {
		BaseBackupItemView.bindMessageItem(mContext, holder, item, searchKeyword);
		holder.arrowIcon.setVisibility(View.GONE);
	}

	@Override
	public void onSelectContextMenu(int cmd) {
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> selectedIds) {
	}

	//==============================================================================

	private class ContactLookupTask implements Runnable {

		@Override
		public void run() {
			String path = BackupConfig.getInstance().getPath();
			// The same file name that MessageLoadTask builds: configured path, then prefix, then
			// the extension for 0.
			String filePath = path + BackupConfig.getInstance().getPrefix() + FormatUtils.getFileExtension(0);
			String content = FileUtils.readFile(filePath);

			// An empty or unreadable file leaves the header with the contact found in setupView.
			if (!TextUtils.isEmpty(content)) {
				try {
					ContactBean contact = null;
					JSONObject object = new JSONObject(content);
					JSONArray array = object.getJSONObject("contact").getJSONArray("contact");
					// The loop stops early once the fragment is destroyed.
					for (int i = 0, length = array == null ? 0 : array.length(); i < length && !destroyed; i++) {
						ContactBean candidate = new ContactBean();
						candidate.toBean(array.getJSONObject(i));
						if (phoneNumber != null && candidate.getPhoneList() != null) {
							for (IBackupBean phone : candidate.getPhoneList()) {
								// The number must match exactly; the break leaves only the inner
								// loop, so a later contact with the same number replaces an
								// earlier one, e.g. matches at entries 2 and 5 keep entry 5.
								if (phoneNumber.equals(((ContactPhoneBean) phone).getNumber())) {
									contact = candidate;
									break;
								}
							}
						}
					}
					if (contact != null) {
						// The contact goes to headerHandler as message 2, which updates the header.
						Message message = headerHandler.obtainMessage();
						message.what = 2;
						message.obj = contact;
						headerHandler.sendMessage(message);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	protected class MessageLoadTask implements Runnable {

		@Override
		public void run() {
			String path = BackupConfig.getInstance().getPath();
			String filePath = path + BackupConfig.getInstance().getPrefix() + FormatUtils.getFileExtension(0);
			String content = FileUtils.readFile(filePath);
			if (TextUtils.isEmpty(content)) {
				jsonLoader.hideLoading();
				return;
			}

			try {
				long incomingSmsCount = 0;
				long outgoingSmsCount = 0;
				long totalCount = 0;
				long failedCount = 0;
				MessageBean bean = null;
				boolean jump = false;
				String key = getCacheKey();

				JSONObject object = new JSONObject(content);
				object = object.getJSONObject(getArrayName());
				JSONArray array = object.getJSONArray(getSubArrayName());
				// The loop stops early once the fragment is destroyed.
				for (int i = 0, length = array.length(); i < length && !destroyed; i++) {
					try {
						bean = new MessageBean();
						bean.toBean(array.getJSONObject(i));

						// Only entries of this thread are counted and added; other entries are
						// parsed and skipped but still advance the progress.
						if (bean.getThreadId() == conversation.getThreadId()) {
							// 2: sent, 1: inbox, 5: failed
							if (bean.getType() == 2) {
								outgoingSmsCount++;
							} else if (bean.getType() == 1) {
								incomingSmsCount++;
							} else if (bean.getType() == 5) {
								failedCount++;
							}
							// The total includes every type, e.g. types 2, 1, 5 and 3 give total 4
							// with one sent, one incoming and one failed.
							totalCount++;
							addBean(bean);
						}
						jump = false;
					} catch (JSONException e) {
						// A malformed entry is not added and skips the progress update below.
						jump = true;
					}
					if (jump) {
						continue;
					}
					// Progress is per mille of the entries read, e.g. i = 1 of 4 gives 250; the
					// title is that of the last entry parsed, even one from another thread.
					jsonLoader.updateProgress(key, bean.getBTitle(), (int) (i * 1.0f / length * 1000));
				}
				// Reached also when destroyed stopped the loop early, so the loading view is
				// always hidden.
				jsonLoader.hideLoading();
				// The counts are stored here, and message 1 refreshes the header texts. A thread
				// without a recipient has no header.
				if (contactHeaderView != null) {
					contactHeaderView.setCounts(totalCount, outgoingSmsCount, incomingSmsCount, failedCount);
					headerHandler.sendEmptyMessage(1);
				}
			} catch (JSONException ex) {
				// Invalid JSON or a missing "message" or "sms" key ends up here, and loading is
				// still hidden.
				ex.printStackTrace();
				jsonLoader.hideLoading();
			}
		}

	}

	/**
	 * Bound to the thread that creates the fragment. Message 2 is only sent for a contact that
	 * matched a non-null phoneNumber, which is set together with the header, so contactHeaderView
	 * exists in both cases.
	 */
	private Handler headerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				ContactBean contact = (ContactBean) msg.obj;
				contactHeaderView.setContact(phoneNumber, contact);
				break;
			case 1:
				contactHeaderView.updateTexts();
				break;
			default:
				break;
			}
		}
	};

}
