/*
 * Lists the device call log from the CallLog provider with one row per number, showing the newest
 * call and a count of all calls for that number. Long-pressing a row enters edit mode. The control
 * bar can then select all rows, delete every call of the selected numbers after a confirmation, or
 * open an action menu for one selected number. Selection is kept in selectedNumbers, keyed by
 * number, and read both by row binding and by the background tasks. Those tasks report back
 * through taskHandler: MESSAGE_NULL refreshes the view, and 224 clears the list and reloads it
 * from the provider.
 */
package com.mellenia.android.backup.ui.calllog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.ProviderDao;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.comparator.CalllogComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CalllogListFragment2 extends BaseJsonListFragment {
	/**
	 * Turns provider cursor rows into beans. It must be set in setupData before LoadCallLogTask
	 * runs.
	 */
	private ProviderDao 			repository 		= null;
	
	// 已经选中的号码
	private Map<String, Boolean> 	selectedNumbers	= null;
	
	/**
	 * 控制栏的点击监听器
	 */
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick (int viewId) {
			switch (viewId) {
			// Shows the loading view, and SelectAllTask fills the map in the background. The
			// MESSAGE_NULL it sends hides the view and refreshes the list.
			case ALL_SELECT:
				// 全选
				messageView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			// Clears the selection but leaves the edit mode state unchanged.
			case ALL_CANCEL:
				// 取消选择
				selectedNumbers.clear();
				adapter.notifyDataSetChanged();
				updateSelectionMode();
				break;
			// Deletion starts only after the user confirms. The message shows the count of
			// selected numbers, not of individual calls.
			case DELETE:
				// 删除
				ConfirmDialog deleteConfirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {
					@Override
					public void onConfirm() {
						messageView.onShowLoadView();
						MelleniaAPI.runTask(new DeleteSelectedTask());
					}
				});
				deleteConfirmDialog.show();
				deleteConfirmDialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedNumbers.size()));
				break;
			// Opens the action menu for a single selected number.
			case SHARE:
				openSelectedDetail ();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A Handler built with no arguments uses the Looper of the thread that creates the fragment.
	 * Background tasks post here so that list and view updates run on that thread.
	 */
	private Handler taskHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_NULL:
				updateSelectionMode();
				messageView.onHideView();
				adapter.notifyDataSetChanged();
				break;
			// Sent by DeleteSelectedTask. Items are cleared before the reload so rows are not
			// added twice.
			case 224:
				// 删除完成后重新加载
				updateSelectionMode();
				items.clear();
				MelleniaAPI.runTask(new LoadCallLogTask());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void setupData(Bundle argsBundle) {
		super.setupData(argsBundle);
		
		repository = new CallLogBackup();
		
		selectedNumbers = new HashMap<String, Boolean>();
	}
	
	@Override
	protected void setupView () {
		super.setupView();
		
		// The base list does not track checks here; this class keeps its own selection in
		// selectedNumbers.
		checkable = false; // 不可以自己处理选择动作
		
		// 初始化命令
		controlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
		
		// 加载
		MelleniaAPI.runTask(new LoadCallLogTask());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Applies a delete made in the detail screen. The change happens only if the clicked row
		// still holds the returned number. For example, a total of 5 with delete_count 2 becomes
		// 3, while delete_count 5 removes the row.
		case 1026:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String number = data.getStringExtra("number");
				int delCount = data.getIntExtra("delete_count", 0);
				
				if (clickedPosition >= 0 && items.size() > 0) {
					CalllogBean calllog = (CalllogBean)items.get(clickedPosition);
					if (calllog.getNumber().equals(number)) {
						int total = calllog.getTotalCount() - delCount;
						if (total == 0) {
							items.remove(clickedPosition);
						} else {
							calllog.setTotalCount(total);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_calllog");
	}

	@Override
	public String getArrayName() {
		return null;
	}

	@Override
	public String getSubArrayName() {
		return null;
	}

	@Override
	public IBackupBean createBean() {
		return new CalllogBean();
	}

	@Override
	public void updateList() {
		Collections.sort(items, new CalllogComparator());
	}

	@Override
	public void onSelectContextMenu(int menuId) {
		
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// In edit mode a click changes selection instead of opening the detail screen.
		// toggleSelection only acts while the control bar is visible.
		if (!isEditCheck()) {
			BackupDetailFragActivity.startForResult(getActivity(), 0, 2, bean, 1026);
		}
		toggleSelection(position, items.get(position));
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
		
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindCallLogItem(mContext, holder, bean, searchKeyword);
		
		/* 是否可以设置选择框 */
		holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
		
		CalllogBean calllog = (CalllogBean)bean;
		
		// 长按进入编辑模式
		holder.itemLayout.setTag(Integer.valueOf(position));
		// The position comes from the tag rather than the bound variable. The tag is rewritten on
		// every bind, so it follows the row's current position. Returning true consumes the long
		// press, so no click follows to unselect the row.
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				enterEditMode ();
				setItemChecked((Integer)v.getTag(), true);
				return true;
			}
		});

		// 设置选中状态
		holder.checkBox.setTag(Integer.valueOf(position));
		holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
		// The check state comes from the map by number, so a reused view cannot show a stale
		// check.
		holder.checkBox.setChecked(selectedNumbers.containsKey(calllog.getNumber()));
		holder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When onClick fires, the CheckBox has already toggled itself, so isChecked is the
				// new state to store.
				int index = (Integer)v.getTag();
				setItemChecked(index, ((CheckBox)v).isChecked());
			}
			
		});

	}

	@Override
	public void setEditCheck(boolean editMode) {
		// Leaving edit mode drops the whole selection before the base class updates its state.
		if (!editMode) {
			selectedNumbers.clear();
		}
		super.setEditCheck(editMode);
	}

	/**
	 * toggleSelection
	 * 切换选择状态，选择---取消选择---选择------
	 * 
	 * @param position
	 * @param bean
	 */
	private void toggleSelection (final int position, final IBackupBean bean) {
		// Acts only while the control bar is visible, so outside edit mode a click never changes
		// the selection.
		if (controlView.getVisibility() == View.VISIBLE) {
			if (!selectedNumbers.containsKey(((CalllogBean)bean).getNumber())) {
				setItemChecked(position, true);
			} else {
				setItemChecked(position, false);
			}
		}
	}
	
	/**
	 * setItemChecked
	 * 设置是否要选中当前的项
	 * 
	 * @param position
	 * @param checked
	 */
	private void setItemChecked (int position, boolean checked) {
		// A negative position, such as -1, is ignored.
		if (position >= 0) {
			CalllogBean calllog = (CalllogBean)items.get(position);
			if (checked) {
				selectedNumbers.put(calllog.getNumber(), checked);
			} else {
				selectedNumbers.remove(calllog.getNumber());
			}
			updateSelectionMode();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Passes the count of selected numbers and the count of all rows; a null items list counts as
	 * 0.
	 */
	private void updateSelectionMode () {
		controlView.showMode(selectedNumbers.size(), items != null ? items.size() : 0);
	}
	
	private void openSelectedDetail () {
		 
		IBackupBean selectedBean = null;
		
		// 只取第一个选中的号码
		// HashMap order is unspecified, so with several numbers selected, which one opens is not
		// fixed. Only the first entry is examined.
		for (Map.Entry<String, Boolean> entry : selectedNumbers.entrySet()) {
			for (IBackupBean bean : items) {
				if (entry.getKey().equals(((CalllogBean)bean).getNumber())) {
					selectedBean = bean;
					break;
				}
			}
			break;
		}
		
		if (selectedBean != null) {
			CalllogActions.showActionMenu(mContext, (CalllogBean)selectedBean);
		}
	}

	/**
	 * 
	 * SelectAllTask
	 * 选中所有的号码
	 */
	private class SelectAllTask implements Runnable {
		@Override
		public void run() {
			// Holds the items lock while walking the list. The refresh message is sent before the
			// lock is released.
			synchronized (items) {
				for (IBackupBean bean : items) {
					selectedNumbers.put(((CalllogBean)bean).getNumber(), true);
				}
				
				taskHandler.sendEmptyMessage(MESSAGE_NULL);
			}
		}
	}
	
	/**
	 * 
	 * DeleteSelectedTask
	 * 删除选定的项目
	 */
	private class DeleteSelectedTask implements Runnable {
		@Override
		public void run() {
			// 删除所有选中的号码
			CallLogBackup backup = new CallLogBackup();
			// Deletes by number, so every call of each selected number goes, not only the newest
			// one shown. The selection is cleared before the reload signal.
			for (Map.Entry<String, Boolean> entry : selectedNumbers.entrySet()) {
				backup.deleteByNumber(mContext, entry.getKey());
			}
			
			selectedNumbers.clear();
			
			taskHandler.sendEmptyMessage(224);
		}
	}
	
	
	private class LoadCallLogTask implements Runnable {
		@Override
		public void run() {
			Map<String, CalllogBean> numbers = new HashMap<String, CalllogBean>();
			Map<String, Integer> totalCount = new HashMap<String, Integer>();
			
			long done = 0;
			
			// Rows come newest id first. A null cursor gives an empty list, but finishLoading is
			// still called.
			Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "_id DESC");
			if (c != null) {
				
				while (c.moveToNext()) {
					if (destroyed) {
						break;
					}
					
					CalllogBean bean = (CalllogBean) repository.readFromCursor(mContext, c);
					
					// 如果存在，则更新时间和总数
					if (numbers.containsKey(bean.getNumber())) {
						CalllogBean old = numbers.get(bean.getNumber());
						
						int count = totalCount.get(bean.getNumber());
						
						// 时间新的生效
						if (old.getDate() < bean.getDate()) {
							numbers.put(bean.getNumber(), bean);
						}
						
						totalCount.put(bean.getNumber(), count + 1);
						
						// 如果不存在，则添加
					} else {
						numbers.put(bean.getNumber(), bean);
						
						totalCount.put(bean.getNumber(), 1);
					}
				}
					
				c.close();
			}
			
			int totalSize = numbers.size();
			
			for (Map.Entry<String, CalllogBean> entry : numbers.entrySet()) {
				if (destroyed) {
					break ;
				}
				
				CalllogBean bean = entry.getValue();
				
				int count = totalCount.get(bean.getNumber());
				bean.setTotalCount(count);
				
				// done starts at 0, so progress goes from 0 up to just below 1000.
				jsonLoader.updateProgress(getCacheKey(), bean.getBTitle(), (int)((float)done++ / totalSize * 1000));
				
				addBean(bean);
			}
			
			// Runs even when the loops stop early because the fragment was destroyed.
			jsonLoader.finishLoading();
		}
	}
}
