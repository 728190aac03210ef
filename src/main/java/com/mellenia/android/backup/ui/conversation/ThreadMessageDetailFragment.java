/*
 * Shows one conversation thread from cloud backup, paging messages through the cloud message API
 * and parsing them with the JSON page parser. One listener handles every HTTP result, told apart
 * by request code: 257 replaces the header's local contact with the cloud contact, 258 fills the
 * header counts, and 259 confirms a batch delete. After a confirmed delete the ids arrive in
 * onIdsLoaded, which sends request 259. On success the selected items are removed locally, the
 * stats are reloaded and the activity result carries the recipients, the running delete count and
 * the last remaining message.
 */
package com.mellenia.android.backup.ui.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.label.ContactTypeLabels;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.MessageContactStatsView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.parse.backup.BackupJsonParser2;
import com.mellenia.android.parse.backup.BackupQueryHelper;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThreadMessageDetailFragment extends BaseBackupListFragment {

	/**
	 * Stays null without recipients; loadStats sends no stats request then, and responses 257 and
	 * 258 come only from requests sent while it exists.
	 */
	private MessageContactStatsView contactHeaderView = null;
	/**
	 * First the local match, then the cloud contact once request 257 parses; SHARE passes it to
	 * the message actions.
	 */
	private ContactBean contact = null;

	private ConversationBean conversation = null;
	/**
	 * The first recipient's number, used for the header and for the cloud contact request.
	 */
	private String phoneNumber = null;

	//==============================================================================

	@SuppressLint("UseSparseArrays")
	@Override
	protected void setupData(Bundle bundle) {
		super.setupData(bundle);

		// The "object" argument must hold a ConversationBean, because setupView reads it without a
		// null check.
		conversation = (ConversationBean) getArguments().getSerializable("object");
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

		// The recipients list may be null or empty, and then no header or contact request is made.
		if (conversation.getRecipients() != null && conversation.getRecipients().size() > 0) {
			phoneNumber = conversation.getRecipients().get(0).getNumber();

			// get the contact detail
			contact = ContactTypeLabels.findContactByNumber(mContext, phoneNumber);
			
			contactHeaderView = new MessageContactStatsView(mContext);
			mListView.addHeaderView(contactHeaderView);

			contactHeaderView.setContact(phoneNumber, contact);

			// get the contact detail from cloud
			CommonHttpHandler httpHandler = new CommonHttpHandler(mContext, 257, null, httpResultListener);
			CloudContactApi.getContactDetailByNumber(httpHandler, phoneNumber);
		}

		// enable the controls handled by listControlListener
		controlView.initView(SHARE | ALL_SELECT | DELETE, listControlListener);
		mListView.setDivider(null);

		// Called after the header is built, because loadStats sends nothing while it is null.
		loadStats();
	}

	//==============================================================================

	@Override
	protected void onRefreshPage(int pageIndex) {
		// Each page is requested by thread id and page index through the base class's request
		// handler.
		CloudMessageApi.getListByThread(newRequestHandler(pageIndex), conversation.getThreadId(), pageIndex);
	}

	@Override
	public List<IBackupBean> parseResponse(String body) {
		return BackupJsonParser2.parseMessagePage(body, mPage);
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, final int position, IBackupBean item) {
		BaseBackupItemView.bindMessageItem(mContext, holder, item, null);
		holder.arrowIcon.setVisibility(View.GONE);

		// bind the click events
		holder.msgBackground.setTag(position);
		holder.msgBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is reset on every bind, so a reused view toggles the row it currently
				// shows.
				int tag = (Integer) v.getTag();
				toggleItem(tag, items.get(tag));
			}
		});
		holder.msgBackground.setOnLongClickListener(itemLongClickListener);

		// check box
		bindCheckBox(holder.msgCheck, position, item);
	}

	@Override
	protected void enterEditMode() {
		super.enterEditMode();

		headTitleView.setTextRight(getRString("cancel"), View.VISIBLE);
	}

	@Override
	public void onSelectContextMenu(int cmd) {
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
		// The ids are deleted in one batch request with code 259; local removal waits for its
		// success.
		CommonHttpHandler httpHandler = new CommonHttpHandler(mContext, 259, null, httpResultListener);
		CloudMessageApi.batchDeleteMessage(httpHandler, conversation.getThreadId(), ids);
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
						// The loading view shown here is hidden in onHttpFailed if the batch
						// delete fails.
						messageView.onShowLoadView();
						MelleniaAPI.runTask(new SelectedIdsTask());
					}
				});
				dialog.show();
				dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
				break;
			case SHARE:
				openFirstSelected();
				break;
			case ALL_CANCEL:
				// cancel the select
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				updateSelectionCount();
				break;
			case ALL_SELECT:
				messageView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			default:
				break;
			}
		}
	};

	//==============================================================================

	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object requestCode, Object requestTag, final String responseBody) {
			// The request code is the Integer given to each CommonHttpHandler: 257 contact, 258
			// stats, 259 delete.
			switch ((Integer) requestCode) {
			case 259:
				// The selection size is added before the local removal, and deletedCount
				// accumulates over deletes, e.g. 3 then 2 gives 5.
				deletedCount += selectedItems.size();
				// run here, so that the last message returned below is one that is left
				new DeleteSelectedTask().run();
				// The header counts are fetched again from the server after the delete.
				loadStats();

				// return the result to the caller
				Intent intent = new Intent();
				// The recipients' numbers as one string, or an empty string when the list is null.
				intent.putExtra("recipients", conversation.getRecipients() == null ? "" : conversation.getRecipients().getNumberToString());
				intent.putExtra("delete_count", deletedCount);
				// The last remaining item, or null when the delete left the list empty.
				intent.putExtra("last_message", items.size() > 0 ? items.get(items.size() - 1) : null);
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
				break;
			case 257:
				// parse the contact detail
				ContactBean contact = BackupQueryHelper.parseContactDetail(responseBody);
				// A failed parse keeps the local contact already shown.
				if (contact != null) {
					ThreadMessageDetailFragment.this.contact = contact;
					contactHeaderView.setContact(phoneNumber, contact);
				}
				break;
			case 258:
				// Each count is read by its key from the response body.
				long totalNumber = BaseParseAPI.getInteger("total", responseBody);
				long numberOfOutgoingMessages = BaseParseAPI.getInteger("sent", responseBody);
				long numberOfIncomingMessages = BaseParseAPI.getInteger("in", responseBody);
				long numberOfBadMessages = BaseParseAPI.getInteger("failed", responseBody);
				contactHeaderView.setCounts(totalNumber, numberOfOutgoingMessages, numberOfIncomingMessages, numberOfBadMessages);
				contactHeaderView.updateTexts();
				break;
			default:
				break;
			}
		}

		@Override
		public void onHttpFailed(Object requestCode, Object requestTag, int statusCode, String response) {
			// Only a failed delete is handled: the loading view goes away and the selection is
			// kept; failed contact or stats requests leave the header as it was.
			switch ((Integer) requestCode) {
			case 259:
				messageView.onHideView();
				break;
			default:
				break;
			}
		}
	};

	//==============================================================================

	private void openFirstSelected() {
		// Only the first selected entry is used; it is looked up by id among the loaded items, and
		// nothing opens when it is not found.
		Iterator<Map.Entry<Long, IBackupBean>> it = selectedItems.entrySet().iterator();
		if (it.hasNext()) {
			Map.Entry<Long, IBackupBean> entry = it.next();
			for (IBackupBean bean : items) {
				if (entry.getKey() == bean.getId()) {
					CalllogActions.showMessageActions(mContext, contact, (MessageBean) bean);
					return;
				}
			}
		}
	}

	private void loadStats() {
		// No request is sent when the conversation is missing, its thread id is zero or below, or
		// it has no header to show the counts.
		if (conversation != null && conversation.getThreadId() > 0 && contactHeaderView != null) {
			CommonHttpHandler httpHandler = new CommonHttpHandler(mContext, 258, null,
					httpResultListener);
			CloudMessageApi.getStatisticCount(httpHandler, conversation.getThreadId());
		}
	}

	//==============================================================================

	private class RefreshTask implements Runnable {
		@Override
		public void run() {
			// Refreshing here reloads only the header stats, not the message list.
			loadStats();
		}
	}

	private class DeleteMessagesTask implements Runnable {
		@Override
		public void run() {
		}
	}

	private class CountMessagesTask implements Runnable {
		@Override
		public void run() {
		}
	}
}
