/*
 * Shows the locally backed-up contacts held by the shared ContactBackupData and lets the user
 * open, select and delete them. items is a copy of contactData.getContacts(), and every edit here
 * removes or inserts the same contact in both lists, then sends the contact invalidation
 * broadcast, whose receiver rebuilds items through refreshList. A delete runs in two background
 * steps. AccountCheckTask picks which confirm dialog messageHandler shows. DeleteAllTask then
 * removes each selected contact from the database, posts the list edits back through
 * messageHandler and reports progress through ProgressCallback.
 */
package com.mellenia.android.backup.ui.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.backup.ContactBackupData;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.XiaomiAccountUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.sync.list.ProgressTracker;
import com.mellenia.android.sync.list.ProgressTracker.ProgressListener;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.listener.DialogActionListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Contact list kept index-aligned with contactData.getContacts(). Any add or remove must hit both
 * lists at the same position, since refreshList copies that list into items.
 */
public class ContactBackupFragment extends BackupListFragment {

	/**
	 * Created once in setupView and reused for every delete, so runDeleteTask sets its stop flag
	 * back before each run.
	 */
	private DeleteAllTask					progressTask		= null;

	private ContactBackupData				contactData			= null;
	private ProgressDialog					progressDialog		= null;

	/**
	 * Registered in setupView and unregistered in onDestroyView. Any invalidation broadcast,
	 * including the ones this fragment sends itself, copies the shared contact list into items
	 * again.
	 */
	private BroadcastReceiver	invalidReceiver	= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}

	};
	@Override
	protected void setupView() {
		super.setupView();

		progressTask = new DeleteAllTask(mContext);
		contactData = ContactBackupData.getInstance(mContext);
		progressDialog = new ProgressDialog(mContext, clickListener);

		controlView.initView(ALL_SELECT | DELETE, controlListener);
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// When the shared data is marked changed, it is reset and loaded again instead of being
		// copied, so items is not filled in this branch.
		if(contactData.changed) {
			contactData.reset();
			contactData.load();
		} else {
			refreshList();
		}

		// 更新广播
		IntentFilter invalidFilter = new IntentFilter();
		invalidFilter.addAction("com.mellenia.android.core.invalide.contact.action");
		mContext.registerReceiver(invalidReceiver, invalidFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 取消广播
		if(invalidReceiver != null) {
			mContext.unregisterReceiver(invalidReceiver);
		}
	}

	@Override
	protected void onRefreshPage(int page) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){

		// Result of the detail screen opened by onItemClick with request code 1026;
		// clickedPosition still points at the opened contact.
		case 1026:
			if(resultCode == Activity.RESULT_OK) {
				if(data != null) {
					// A deleted contact only loses its row. Clearing changed keeps setupView from
					// reloading every contact because of this one edit.
					if(data.getBooleanExtra("delete", false)) {
						removeCurrent();
						contactData.changed = false;
					} else if(data.getBooleanExtra("update", false)) {
						// 从数据库中重新读取该联系人
						IBackupBean clicked = items.get(clickedPosition);
						// The contact is read again by id. If the query returns null, the list and
						// the changed flag stay as they are.
						ContactBean bean = (ContactBean) new ContactBackup().query(mContext, clicked.getId());
						if(bean != null) {
							// 验证完数据，把bean放到列表中
							if(contactData.isEmptyContact(bean)) {
								// 先删除旧项，再插入新项
								removeCurrent();
								// Inserting at clickedPosition in both lists right after
								// removeCurrent keeps them index-aligned. For example, the contact
								// at position 4 is removed and the reread bean takes position 4 in
								// both lists.
								items.add(clickedPosition, bean);
								contactData.getContacts().add(clickedPosition, bean);
								adapter.notifyDataSetChanged();
								mContext.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
							} else {
								removeCurrent();
							}
							contactData.changed = false;
						}
					}
				}
			}
			break;
			default:

				super.onActivityResult(requestCode, resultCode, data);

				break;
		}
	}

	private void refreshList(){
		mListView.setVisibility(View.VISIBLE);

		items.clear();
		items.addAll(contactData.getContacts());
		adapter.notifyDataSetChanged();
		// Only state 3 hides the message view and shows the empty page when no contacts remain.
		// State 2 leaves the views as they are, and any other state disables the list behind the
		// loading view.
		if(contactData.state == 3){
			mListView.setEnabled(true);
			messageView.onHideView();
			if(items == null || items.size() <= 0){
				mListView.setVisibility(View.INVISIBLE);
				// 设置空页面
				messageView.onShowNotDataMsgView();
			}
		} else if(contactData.state != 2) {
			mListView.setEnabled(false);
			messageView.onShowLoadView();
		}
	}

	private void removeCurrent() {
		// A clickedPosition below zero or past the end makes this a no-op, so nothing is removed
		// and no broadcast is sent.
		if(clickedPosition >= 0 && items.size() > clickedPosition) {
			items.remove(clickedPosition);
			contactData.getContacts().remove(clickedPosition);
			adapter.notifyDataSetChanged();
			// The broadcast reaches invalidReceiver, which copies the edited contact list back
			// into items.
			mContext.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
		}
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		if(isEditCheck() == false) {
			// The detail screen opens only outside edit-check mode, and its result comes back to
			// onActivityResult under 1026.
			BackupDetailFragActivity.startForResult(getActivity(), 0, 1, bean, 1026);
		}
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindContactItem(mContext, holder, bean, searchKeyword, true);
		// The arrow is hidden while selecting, because a click then does not open the detail
		// screen.
		holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
	}

	private ListControlView.OnControlListener	controlListener	= new ListControlView.OnControlListener() {

		@Override
		public void onClick(int actionId) {
			switch (actionId) {
			case ALL_CANCEL:
				// 不选按钮
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				updateSelectionCount();
				break;
			case ALL_SELECT:
				// 全选按钮
				messageView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
				case DELETE:
					// 删除按钮
					messageView.onShowLoadView();
					// The account check runs through runTask and answers with message 225 or 224,
					// which decides which confirm dialog is shown.
					MelleniaAPI.runTask(new AccountCheckTask());
					break;
			}
		}
	};

	/**
	 * 删除操作
	 */
	private void runDeleteTask() {
		// The dialog is reset to zero and shown before the task starts, because ProgressCallback
		// only updates it.
		progressDialog.show();
		progressDialog.resetProgress();
		progressDialog.showProgressView();
		messageView.onShowLoadView();

		// The back button sets this flag to 0, and the same task object is reused, so it is set
		// back to 1 before each run.
		progressTask.setStoped(1);
		MelleniaAPI.runTask(progressTask);
	}

	private BackListener	clickListener	= new BackListener() {

		@Override
		public void onClick() {
			// Back on the progress dialog calls setStoped(0). The delete loop ends once state is
			// 0, and contacts already deleted stay deleted.
			progressTask.setStoped(0);
		}
	};

	/***
	 * 进度信息回调
	 */
	private class ProgressCallback implements ProgressListener {
		public ProgressCallback() {
		}

		@Override
		public void onProgress(String title, String content, int percent, int current, int total) {
			progressDialog.setSubTitle(View.GONE, title);
			progressDialog.setMessage(content);
			progressDialog.refresh();
			progressDialog.setTitle(title);
			// With a total, the count is appended. For example, title T with current 3 and total
			// 10 gives T(3/10). Without a total, the plain title is kept.
			if(total <= 0) {
				progressDialog.setTitle(String.format("%s", title));
			} else {
				progressDialog.setTitle(String.format("%s(%d/%d)", title, current, total));
			}
			progressDialog.setProgress(percent);
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Deletes the selected contacts one at a time on the runTask thread and calls twait(300) after
	 * each one.
	 */
	private class DeleteAllTask extends BaseRunnable implements Runnable {
		private ProgressTracker	progressHelper	= new ProgressTracker();

		public DeleteAllTask(Context context) {
			super(context);
			progressHelper.setListener(new ProgressCallback());
		}

		@Override
		public void run() {
			String title = MRes.getResString(mContext, "backup_contact");
			String action = MRes.getResString(mContext, "delete");

			int delete = 0;
			// A zero total means the selection is empty, so the loop body that divides by total
			// never runs.
			int total = selectedItems != null ? selectedItems.size() : 0;
			String noName = MRes.getResString(context, "backup_contact_no_name");
			progressHelper.setCount(0, total);
			progressHelper.update(title, title, 0);

			ContactBackup db = new ContactBackup();
			Map.Entry<Long, IBackupBean> entry = null;
			for (Iterator<Map.Entry<Long, IBackupBean>> i = selectedItems.entrySet().iterator(); i.hasNext();) {
				entry = i.next();

				// Checked before each contact, so a stop request takes effect between deletions,
				// not during one.
				if(state == 0) {
					break;
				}

				IBackupBean bean = entry.getValue();
				String bTitle = !TextUtils.isEmpty(bean.getBTitle()) ? String.format("%s(%s)", action, bean.getBTitle()) : String.format("%s(%s)", action, noName);
				// Progress is scaled to 1000 and counts the contacts done before this one. For
				// example, with 2 of 5 deleted, 2/5 × 1000 = 400.
				int percent = (int) (((float) delete / total) * 1000);
				progressHelper.setCount(delete + 1, total);
				progressHelper.update(title, bTitle, percent);
				db.delete(mContext, entry.getKey());
				// The lists are changed on the UI thread, where the adapter reads them.
				messageHandler.post(new Runnable() {
					public void run() {
						// Removal is by the bean itself, not by index, so both lists lose the same
						// contact even if positions have shifted.
						items.remove(bean);
						contactData.getContacts().remove(bean);
						adapter.notifyDataSetChanged();
					}
				});

				twait(300);
				delete++;
			}
			// Whether the loop finished or was stopped, state becomes 3, the selection is emptied
			// and message 3 refreshes the count and hides the loading view.
			state = 3;

			selectedItems.clear();
			progressHelper.finish();
			messageHandler.sendEmptyMessage(3);
			mContext.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
		}
	}

	/**
	 * Turns worker results into UI work. Message 3 ends a delete, and 225 and 224 show the two
	 * kinds of delete confirmation.
	 */
	private Handler	messageHandler	= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 3:
				updateSelectionCount();
				messageView.onHideView();
				adapter.notifyDataSetChanged();
				break;
			case 225:
			{
				messageView.onHideView();
				// The 225 dialog adds a button that opens account settings, and confirming still
				// runs the delete.
				ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new DialogActionListener() {

					@Override
					public void onNeutral() {
						XiaomiAccountUtils.openAccountSettings(mContext);
					}

					@Override
					public void onConfirm() {
						runDeleteTask();
					}
				});
				confirmDialog.show();
				confirmDialog.setMessage(getRString("backup_contact_account_xiaomi"));
				confirmDialog.setNeutralButton(getRString("account"), View.VISIBLE);
				confirmDialog.setPositiveText(getRString("delete"));
			}
			break;
			case 224: {
				messageView.onHideView();
				ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {

					@Override
					public void onConfirm() {
						runDeleteTask();
					}
				});
				confirmDialog.show();
				confirmDialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
			}
			break;
			}
		}
	};

	/**
	 * Sends 225 only when accounts are supported, an account exists and the selection holds
	 * account contacts. Every other case sends 224.
	 */
	private class AccountCheckTask implements Runnable {

		@Override
		public void run() {
			if(XiaomiAccountUtils.isSupported(mContext)) {
				if(XiaomiAccountUtils.hasAccount(mContext)) {
					if(XiaomiAccountUtils.hasAccountContacts(mContext, selectedItems.entrySet())) {
						messageHandler.sendEmptyMessage(225);
					} else {
						messageHandler.sendEmptyMessage(224);
					}
				} else {
					messageHandler.sendEmptyMessage(224);
				}
			} else {
				messageHandler.sendEmptyMessage(224);
			}
		}
	}
}
