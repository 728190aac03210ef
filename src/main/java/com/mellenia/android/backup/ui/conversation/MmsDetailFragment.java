/*
 * Shows the messages of one conversation thread from the local message provider, oldest first,
 * with a header of the first recipient's contact and per-type counts. CountMessagesTask queries
 * the same rows, stores the counts on the header and sends message 1 to uiHandler, which redraws
 * the header texts. Deleting goes through a confirm dialog to DeleteMessagesTask, which removes
 * each selected row by id, clears the selection and sends message 2. Message 2 then recounts,
 * requeries the list and marks the activity result as OK. The selectedItems map is shared by the
 * control listener, the tasks and openMessage.
 */
package com.mellenia.android.backup.ui.conversation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.ProviderDao;
import com.mellenia.android.backup.db.MessageBackup;
import com.mellenia.android.backup.db.label.ContactTypeLabels;
import com.mellenia.android.backup.ui.list.BackupListFragment2;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.MessageContactStatsView;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.Iterator;
import java.util.Map;

public class MmsDetailFragment extends BackupListFragment2 implements ListControlView.Mode {

	/**
	 * Stays null when the conversation has no recipients; uiHandler checks it before recounting.
	 */
	private MessageContactStatsView contactHeaderView = null;

	/**
	 * Taken from the "object" argument; its thread id drives both the list selection and the
	 * counts.
	 */
	private ConversationBean conversation = null;
	/**
	 * Looked up from the first recipient's number and passed to the message actions on SHARE;
	 * stays null without recipients.
	 */
	private ContactBean contact = null;

	//==============================================================================

	@Override
	protected void setupData(Bundle bundle) {
		super.setupData(bundle);

		// MessageBackup serves as the data provider, which CountMessagesTask also uses to parse
		// each row into a MessageBean.
		dataProvider = new MessageBackup();
		conversation = (ConversationBean) getArguments().getSerializable("object");
		projection = ProviderDao.PROJECTION;
		showEditHint = false;
	}

	@Override
	protected void setupView() {
		super.setupView();

		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(headTitleListener);
		headTitleView.setButtonRight(getRDraw("ic_more"), View.GONE);
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setTitle(getResString("backup_message_detail"));

		// Only the first recipient's number feeds the header and the contact lookup.
		if (conversation.getRecipients().size() > 0) {
			String phoneNumber = conversation.getRecipients().get(0).getNumber();

			// get the contact detail
			contact = ContactTypeLabels.findContactByNumber(mContext, phoneNumber);

			contactHeaderView = new MessageContactStatsView(mContext);
			mListView.addHeaderView(contactHeaderView);

			contactHeaderView.setContact(phoneNumber, contact);

			// The counts reach the header through uiHandler message 1, which redraws its texts.
			MelleniaAPI.runTask(new CountMessagesTask());
		}
		mListView.setDivider(null);
		// enable the controls handled by listControlListener
		listControlView.initView(SHARE | ALL_SELECT | DELETE, listControlListener);
	}

	//==============================================================================

	@Override
	public Uri getContentUri() {
		return MessageBackup.CONTENT_URI;
	}

	@Override
	public String getSelection() {
		// The thread id is numeric, so it is concatenated without quoting, e.g. thread 42 gives
		// "thread_id = 42".
		return "thread_id = " + conversation.getThreadId();
	}

	@Override
	public String getSortOrder() {
		// Oldest message first.
		return "date ASC";
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, final int position, IBackupBean item) {
		BaseBackupItemView.bindMessageItem(mContext, holder, item, null);
		holder.arrowIcon.setVisibility(View.GONE);

		// The row position is stored as the tag so the shared click and long-click listeners can
		// tell which row was touched.
		holder.msgBackground.setTag(position);
		holder.msgBackground.setOnClickListener(clickListener);
		holder.msgBackground.setOnLongClickListener(longClickListener);

		// check box
		setupCheckBox(holder.msgCheck, position, item);
	}

	@Override
	protected void enterEditMode() {
		super.enterEditMode();

		// The right title button becomes "cancel"; onClickRight hides it again and leaves edit
		// mode with setEditCheck(false).
		headTitleView.setTextRight(getRString("cancel"), View.VISIBLE);
	}

	@Override
	public void onSelectContextMenu(int cmd) {
	}

	//==============================================================================

	// handle the controls' event
	private HeadTitleView.OnHeadTitleListener headTitleListener = new HeadTitleView.OnHeadTitleListener() {

		@Override
		public void onClickTitle() {
		}

		@Override
		public void onClickRight() {
			headTitleView.setTextRight(null, View.GONE);
			setEditCheck(false);
		}

		@Override
		public void onClickLeft() {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	};

	// listen the click events of ListControlView
	private ListControlView.OnControlListener listControlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int control) {
			switch (control) {
			// DELETE confirms and deletes, SHARE opens actions for a selected message, ALL_CANCEL
			// clears the selection, and ALL_SELECT selects all.
			case DELETE:
				// show the delete dialog
				ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
					@Override
					public void onConfirm() {
						// The loading view shown here is hidden by uiHandler message 2 once
						// DeleteMessagesTask finishes.
						loadingView.onShowLoadView();
						MelleniaAPI.runTask(new DeleteMessagesTask());
					}
				});
				dialog.show();
				// The text is set after show() and states the current selection size, e.g. 3
				// selected messages.
				dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));

				break;
			case SHARE:
				openMessage();
				break;
			case ALL_CANCEL:
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				refreshSelectionCount();
				break;
			case ALL_SELECT:
				loadingView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, so the tasks
	 * post view updates back to that thread through it.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 1 means counts are ready. 2 follows a delete or refresh: rebuild the list, hide
			// loading, recount (only when there is a header) and requery.
			case 1:
				contactHeaderView.updateTexts();
				break;
			case 2:
				refreshSelectionCount();
				loadingView.onHideView();
				if (contactHeaderView != null) {
					MelleniaAPI.runTask(new CountMessagesTask());
				}
				// Requerying through the adapter's query handler makes the list drop the rows just
				// deleted.
				queryCursor(adapter.getQueryHandler(), null, true);

				// return the result to the caller
				Intent intent = new Intent();
				if (getActivity() != null) {
					// An empty intent with RESULT_OK tells the caller that messages may have
					// changed.
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
				break;
			default:
				break;
			}
		}
	};

	//==============================================================================

	private class RefreshTask implements Runnable {

		@Override
		public void run() {
			// Runs the same rebuild path as after a delete, without deleting anything.
			uiHandler.sendEmptyMessage(2);
		}

	}

	private class DeleteMessagesTask implements Runnable {

		@Override
		public void run() {
			// A fresh MessageBackup builds each row's uri from the selected id (the map key) and
			// deletes that uri.
			ProviderDao backup = new MessageBackup();
			for (Map.Entry<Long, IBackupBean> entry : selectedItems.entrySet()) {
				Uri deleteUri = backup.getUri(mContext, entry.getKey());
				backup.deleteUri(mContext, deleteUri);
			}
			// The selection is cleared before message 2 is sent, so refreshSelectionCount then
			// sees zero items.
			selectedItems.clear();

			uiHandler.sendEmptyMessage(2);
		}

	}

	private void openMessage() {
		// Only the first entry in the map's iteration order is opened; the loop breaks after it,
		// and an empty selection opens nothing.
		Map.Entry<Long, IBackupBean> entry = null;
		for (Iterator<Map.Entry<Long, IBackupBean>> it = selectedItems.entrySet().iterator(); it.hasNext();) {
			entry = it.next();
			CalllogActions.showMessageActions(mContext, contact, (MessageBean) entry.getValue());
			break;
		}
	}

	private class CountMessagesTask implements Runnable {

		@Override
		public void run() {
			long totalNumber = 0;
			long numberOfOutgoingMessages = 0;
			long numberOfIncomingMessages = 0;
			long numberOfBadMessages = 0;

			ContentResolver resolver = mContext.getContentResolver();
			// Same uri, projection and selection as the list but no sort order, so the counts
			// cover exactly the rows shown.
			Cursor cursor = resolver.query(getContentUri(), projection, getSelection(), null, null);
			if (cursor != null) {
				// The total is the raw row count, so rows that fail to parse still count here but
				// in no type bucket.
				totalNumber = cursor.getCount();

				if (cursor.moveToFirst()) {
					MessageBean bean;
					do {
						bean = (MessageBean) dataProvider.parseCursor(mContext, cursor);

						if (bean == null) {
							// In a do-while, continue still evaluates moveToNext, so a null bean
							// skips only this row.
							continue;
						}

						// 2: sent, 1: inbox, 5: failed
						switch (bean.getType()) {
						case 2:
							numberOfOutgoingMessages++;
							break;
						case 1:
							numberOfIncomingMessages++;
							break;
						case 5:
							numberOfBadMessages++;
							break;
						default:
							break;
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// The counts are stored on the view here; its texts change only when message 1 reaches
			// uiHandler.
			contactHeaderView.setCounts(totalNumber, numberOfOutgoingMessages,
					numberOfIncomingMessages, numberOfBadMessages);
			uiHandler.sendEmptyMessage(1);
		}

	}

}
