/*
 * Lists bookmarks from the device browser's provider, newest first. Selection is kept in
 * selectedBeans, matched by id. A tap opens the detail screen outside edit mode and toggles the
 * row while the control bar is visible. A long press enters edit mode and selects the row, and the
 * checkbox sets the row's state directly. Select-all and delete run as tasks that read or delete
 * beans through BookmarkBackup. They report back through taskHandler with message 224 or 225,
 * which refreshes the count, hides the loading view and then redraws or requeries.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.view.View;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.backup.ui.list.BackupListFragment2;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 浏览器书签列表类。
 */
public class BrowserBookmarkListFragment extends BackupListFragment2 {

	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		
		// selectedBeans must exist before setupView or any click, because onDestroyView,
		// setEditCheck and every selection method use it directly.
		selectedBeans = new ArrayList<IBackupBean>();
		// dataProvider reads each cursor row into a bean; its "date DESC" order matches
		// getSortOrder.
		dataProvider = new BookmarkBackup("date DESC");
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		listControlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops all selections when the view is destroyed.
		selectedBeans.clear();
	}

	@Override
	public Uri getContentUri() {
		// The rows come from the platform browser's bookmark provider.
		return Browser.BOOKMARKS_URI;
	}

	@Override
	public String getSelection() {
		return null;
	}

	@Override
	public String getSortOrder() {
		return "date DESC";
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		if (!isEditCheck()) {
			// Outside edit mode the detail activity opens with first argument 0. toggleSelection
			// still runs afterwards but acts only while the control bar is visible.
			BackupDetailFragActivity.startForResult(getActivity(), 0, 5, bean, 1026);
		}
		
		toggleSelection(position, bean);
	}

	@Override
	protected void toggleItem(int position, IBackupBean item) {
		// The base class must not handle selection; this class keeps it in selectedBeans.
	}

	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean data) {
		BaseBackupItemView.bindBookmarkItem(mContext, holder, data, searchKeyword, true);
		holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
		// The position is stored in the view tags on each bind, and the listeners read it back
		// from there.
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				enterEditMode();
				int position = (Integer)v.getTag();
				setItemSelected(position, true);
				
				// Returning true consumes the long press.
				return true;
			}
		});
		
		holder.checkBox.setTag(position);
		holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
		// Each selection reads a new bean from the cursor, so beans are matched by id.
		holder.checkBox.setChecked(findSelected(data) != null);
		holder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself when onClick runs, so isChecked gives
				// the new state to apply.
				int tag = (Integer) v.getTag();
				
				setItemSelected(tag, ((CheckBox)v).isChecked());
			}
		});
	}

	@Override
	public void onSelectContextMenu(int index) {}

	private List<IBackupBean> selectedBeans = null;
	
	private void openFirstSelected() {
		Iterator<IBackupBean> iterator = selectedBeans.iterator();
		
		if (iterator.hasNext()) {
			BrowserBookmarkBean bookmark = (BrowserBookmarkBean) iterator.next();
			CalllogActions.open(mContext, bookmark);
		}
	}
	

	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		
		@Override
		public void onClick(int viewID) {
			switch (viewID) {
			case ALL_SELECT:
				// LoadAllTask reads every cursor row; message 224 hides the loading view when it
				// is done.
				loadingView.onShowLoadView();
				MelleniaAPI.runTask(new LoadAllTask());
				break;
			case ALL_CANCEL:
				// Empties selectedBeans, redraws the rows and refreshes the selection title.
				selectedBeans.clear();
				adapter.notifyDataSetChanged();
				updateSelectionTitle();
				break;
			case DELETE:
				
				ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						loadingView.onShowLoadView();
						// DeleteSelectedTask ends with message 225, which hides the loading view
						// and requeries the cursor.
						MelleniaAPI.runTask(new DeleteSelectedTask());
					}
				});
				dialog.show();
				dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedBeans.size()));
				break;
			case SHARE:
				openFirstSelected();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setEditCheck(boolean isCheck) {
		// Leaving edit mode drops every selection before the base class switches mode.
		if (!isCheck) {
			selectedBeans.clear();
		}
		super.setEditCheck(isCheck);
	}

	/**
	 * Message 224 follows select-all and 225 follows delete; each is handled on the thread this
	 * Handler was created on.
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			
			switch (message.what) {
			case 224:
				updateSelectionTitle();
				loadingView.onHideView();
				adapter.notifyDataSetChanged();
				break;
			case 225:
				updateSelectionTitle();
				loadingView.onHideView();
				// After a delete the cursor is queried again rather than only redrawn, because
				// rows were removed from the provider.
				queryCursor(adapter.getQueryHandler(), null, true);
				
				break;
			default:
				break;
			}
		}
	};
	
	private class LoadAllTask implements Runnable {
		
		@Override
		public void run() {
			// Rebuilds the selection from scratch: a cursor of 12 rows yields 12 new beans. An
			// empty or null cursor leaves the selection empty.
			selectedBeans.clear();
			
			if (cursor != null && cursor.moveToFirst()) {
				
				do {
					IBackupBean bean = dataProvider.readBean(mContext, cursor);
					selectedBeans.add(bean);
				} while (cursor.moveToNext());
			}
			
			
			taskHandler.sendEmptyMessage(224);
		}
	}
	
	private class DeleteSelectedTask implements Runnable {
		
		@Override
		public void run() {
			// Deletes each selected bean in turn, then clears the list so that message 225 shows a
			// count of zero.
			BookmarkBackup backup = new BookmarkBackup();
			
			Iterator<IBackupBean> iterator = selectedBeans.iterator();
			
			while (iterator.hasNext()) {
				IBackupBean bean = iterator.next();
				
				backup.deleteBean(mContext, bean);
			}
			
			selectedBeans.clear();
			taskHandler.sendEmptyMessage(225);
		}
	}
	
	private void toggleSelection(int position, IBackupBean bean) {
		// A row toggles only while the control bar is visible.
		if (listControlView.getVisibility() == View.VISIBLE) {
			if (findSelected(bean) == null) {
				setItemSelected(position, true);
			} else {
				setItemSelected(position, false);
			}
		}
	}
	
	private void setItemSelected(int position, boolean selected) {
		// A negative position, or one the cursor cannot move to, leaves the selection unchanged.
		if (position < 0 || !cursor.moveToPosition(position)) {
			return;
		}
		
		IBackupBean bean = dataProvider.readBean(mContext, cursor);
		
		if (selected) {
			// A row already selected is not added twice.
			if (findSelected(bean) == null) {
				selectedBeans.add(bean);
			}
		} else {
			// findSelected returns the stored instance, so remove drops that entry. For a row that
			// is not selected it returns null, and nothing is removed.
			selectedBeans.remove(findSelected(bean));
		}
		
		updateSelectionTitle();
		
		adapter.notifyDataSetChanged();
	}
	
	private IBackupBean findSelected(IBackupBean bean) {
		for (IBackupBean selected : selectedBeans) {
			// Beans are matched by id, and the first match is returned.
			if (selected.getId() == bean.getId()) {
				return selected;
			}
		}
		return null;
	}
	
	private void updateSelectionTitle() {
		// Shows the selected count against the cursor's row count, for example 3 of 12, with 0
		// rows when there is no cursor yet.
		listControlView.showMode(selectedBeans.size(), cursor != null ? cursor.getCount() : 0);
	}
}
