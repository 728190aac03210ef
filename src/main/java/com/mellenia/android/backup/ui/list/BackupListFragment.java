/*
 * Base list screen for backup entries. It holds the items list, a selection map keyed by bean id,
 * and an adapter that binds each row through the subclass's bindItemView. Tapping a row reports it
 * to onItemClick and, while the control bar is visible, toggles its selection; a long press enters
 * edit mode and selects the row. Bulk work (select all, delete selected, merge) runs as Runnables
 * that re-post themselves to uiHandler's looper, change the lists there, and send MESSAGE_NULL to
 * refresh the count and adapter. Results returning with request codes 1026 and 1027 patch or merge
 * the items.
 */
package com.mellenia.android.backup.ui.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.cancel.CancelTitleHelper;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.PullRefreshCountView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备份列表
 */
public abstract class BackupListFragment extends BaseV4ContextMenuPageFragment implements MelleniaAPIUtils.Defs, ListControlView.Mode {

	protected HeadTitleView headTitleView = null;

	protected SearchHeaderView searchHeaderView = null;

	protected PullRefreshCountView countView = null;

	protected LoadingMessageView messageView = null;

	protected ListControlView controlView = null;

	protected ItemAdapter adapter = null;

	protected String searchKeyword = null;

	protected List<IBackupBean> items = null;

	/**
	 * Index of the last tapped row, or -1 until a row is tapped; onActivityResult uses it for code
	 * 1026 to patch that row.
	 */
	protected int clickedPosition = -1;

	/**
	 * Keyed by getId(), so items sharing an id count as one selection.
	 */
	protected Map<Long, IBackupBean> selectedItems = null;

	/**
	 * When false, bindCheckBox and setItemSelected do nothing.
	 */
	protected boolean checkable = true;

	/**
	 * Controls whether enterEditMode calls CancelTitleHelper.sendCancel.
	 */
	protected boolean showEditHint = true;

	protected int state = 0;

	protected int deletedCount = 0;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Both collections are created here, and the adapter and every task below read them.
		items = new ArrayList<IBackupBean>();

		selectedItems = new HashMap<Long, IBackupBean>();
	}

	@Override
	protected void setupView() {
		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
		searchHeaderView = (SearchHeaderView) getRView(mView, "sv_search");
		countView = (PullRefreshCountView) getRView(mView, "pull_count_view");
		messageView = (LoadingMessageView) getRView(mView, "load_msg_view");
		controlView = (ListControlView) getRView(mView, "cv_control");

		headTitleView.setVisibility(View.GONE);
		searchHeaderView.setVisibility(View.GONE);

		adapter = new ItemAdapter(mContext);
		mPRListView.setAdapter(adapter);
		mListView.setSelector(getRDraw("transparent"));
		mListView.setDivider(getRDraw("ic_devider_level"));

		messageView.onShowLoadView();
	}

	protected final static int MESSAGE_NULL = 2;
	protected final static int MESSAGE_IDS = 3;

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the fragment. The tasks compare against this looper to decide whether to re-post
	 * themselves.
	 */
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// MESSAGE_IDS carries the list from SelectedIdsTask; a null or empty list never
			// reaches onIdsLoaded.
			case MESSAGE_IDS: {
				ArrayList<Long> ids = (ArrayList<Long>) message.obj;
				if (ids != null && ids.size() > 0) {
					onIdsLoaded(ids);
				}
			}
				break;
			// Sent after a task has changed the lists: it refreshes the selection count, hides the
			// loading view and redraws the rows.
			case MESSAGE_NULL:
				updateSelectionCount();
				messageView.onHideView();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	public abstract void onItemClick(int position, IBackupBean backup);
	
	public abstract void bindItemView(ViewHolder holder, int position, final IBackupBean backupBean);

	public abstract void onIdsLoaded(ArrayList<Long> ids);
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1026: {
        	// 在内容界面删除或修改了当前项
            if(resultCode == Activity.RESULT_OK && data != null) {
            	// The default of -1 is used when there is no "delete" extra; the value is compared
            	// with the id of the clicked item.
            	long delId = data.getLongExtra("delete", -1L);
            	if (clickedPosition >= 0 && items.size() > 0) {
            		if (items.get(clickedPosition).getId() == delId) {
            			items.remove(clickedPosition);
            			adapter.notifyDataSetChanged();
            			// The break leaves the switch, so a deleted item is never also replaced by
            			// an "update".
            			break;
            		}
            		if (data.getBooleanExtra("update", false)) {
            			IBackupBean updated = (IBackupBean) data.getSerializableExtra("object");
            			if (updated != null) {
            				// Removing and then inserting at the same index keeps the updated item
            				// in its place.
            				items.remove(clickedPosition);
            				items.add(clickedPosition, updated);
            				adapter.notifyDataSetChanged();
            			}
            		}
            	}
            }
        }
            break;
        case 1027: {
            // 合并续传修改后返回刷新列表
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("merge", false)) {
                    List<Long> delIds = (List<Long>) data.getSerializableExtra("del_id_arr");
                    IBackupBean backup = (IBackupBean) data.getSerializableExtra("object");
                    // The loading view stays up until MergeTask's MESSAGE_NULL hides it.
                    messageView.onShowLoadView();
                	MelleniaAPI.runTask(new MergeTask(backup, delIds));
                }
            }
        }
            break;
        }
    }
	
	protected class ItemAdapter extends BaseAdapter {

		private Context context = null;

		public ItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getBean(position);
		}

		public IBackupBean getBean(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not bean ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final IBackupBean backupBean = items.get(position);

			ViewHolder holder = null;

			if (convertView == null) {
				BaseBackupItemView itemView = new BaseBackupItemView(context);
				holder = BaseBackupItemView.createViewHolder(context, itemView);
				convertView = itemView;
			} else {
				// A recycled row carries its ViewHolder in the view tag.
				holder = (ViewHolder) convertView.getTag();
			}

			// Null entries and entries whose isAdv() is true get no listeners, check box or
			// bindItemView call.
			if (backupBean != null && !backupBean.isAdv()) {
				// Click listeners read the position from this tag, so a recycled row reports its
				// current position.
				holder.itemLayout.setTag(position);
				holder.itemLayout.setOnClickListener(itemClickListener);
				holder.itemLayout.setOnLongClickListener(itemLongClickListener);
				bindCheckBox(holder.checkBox, position, backupBean);

				// bindItemView runs last, so a subclass can override the listeners set here, as
				// some clear the long-click listener.
				bindItemView(holder, position, backupBean);
			}

			return convertView;
		}

	}
	
	/**
	 * Returns true to consume the press, so no normal click follows it.
	 */
	protected View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			enterEditMode();
			setItemSelected((Integer) view.getTag(), true);
			return true;
		}
	};
	
	protected void bindCheckBox(final CheckBox checkBox, final int position, final IBackupBean backupBean) {
		if (checkable && checkBox != null && position >= 0 && backupBean != null) {
			checkBox.setTag(position);
			checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
			checkBox.setChecked(selectedItems.containsKey(backupBean.getId()));
			checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int newPosition = (Integer) view.getTag();
					setItemSelected(newPosition, ((CheckBox) view).isChecked());
				}
			});
		}
	}
	
	@Override
	public void setEditCheck(boolean edit) {
		super.setEditCheck(edit);

		if (!edit) {
			selectedItems.clear();
			controlView.setVisibility(View.INVISIBLE, true);
		}

		messageView.onHideView();
		adapter.notifyDataSetChanged();
	}

	protected void enterEditMode() {
		// Calls the parent's setEditCheck directly, skipping this class's override, so existing
		// selections are kept.
		super.setEditCheck(true);

		if (showEditHint) {
			CancelTitleHelper.sendCancel(mContext, true);
		}

		// toggleItem checks this visibility to decide whether a tap selects.
		if (controlView.getVisibility() != View.VISIBLE) {
			controlView.setVisibility(View.VISIBLE, true);
		}
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			clickedPosition = position;
			// onItemClick runs before the toggle, so the subclass sees the selection as it was
			// before the tap.
			onItemClick(position, items.get(position));
			toggleItem(position, items.get(position));
		}
	};
	
	protected void toggleItem(int position, IBackupBean backup) {
		// Outside edit mode, a tap only reports the item and leaves the selection unchanged.
		if (controlView.getVisibility() == View.VISIBLE) {
			if (!selectedItems.containsKey(backup.getId())) {
				setItemSelected(position, true);
			} else {
				setItemSelected(position, false);
			}
		}
	}

	protected void setItemSelected(int position, boolean selected) {
		// A position of -1 and a non-checkable list are ignored.
		if (checkable && position >= 0) {
			final IBackupBean backupBean = items.get(position);

			if (selected) {
				selectedItems.put(backupBean.getId(), backupBean);
			} else {
				selectedItems.remove(backupBean.getId());
			}

			updateSelectionCount();

			adapter.notifyDataSetChanged();
		}
	}
	
	protected void updateSelectionCount() {
		// Passes the selected count and the total, for example 3 selected of 20 items.
		controlView.showMode(selectedItems.size(), items != null ? items.size() : 0);
	}
	
	/**
	 * Selects every item by id. It can be run from any thread and moves itself onto uiHandler's
	 * looper before touching the lists.
	 */
	protected class SelectAllTask implements Runnable {
		public SelectAllTask() {}

		@Override
		public void run() {
			// The lists are changed on the UI thread, where the adapter reads them.
			if (Looper.myLooper() != uiHandler.getLooper()) {
				uiHandler.post(this);
				return;
			}
			synchronized (items) {
				for (IBackupBean backup : items) {
					selectedItems.put(backup.getId(), backup);
				}

				uiHandler.sendEmptyMessage(MESSAGE_NULL);
			}
		}
	}

	/**
	 * Replaces the item whose id matches object with object, drops items whose ids are in delIds,
	 * then clears the selection.
	 */
	private class MergeTask implements Runnable {

		private IBackupBean object = null;
		private List<Long> delIds = null;

		public MergeTask(IBackupBean object, List<Long> delIds) {
			this.object = object;
			this.delIds = delIds;
		}

		@Override
		public void run() {
			if (Looper.myLooper() != uiHandler.getLooper()) {
				uiHandler.post(this);
				return;
			}
			synchronized (items) {
				IBackupBean backupBean;
				int size = items.size();
				if (size > 0 && object != null) {
					// Walking backward means removing index i shifts only indices already visited;
					// for example, with size 5, removing 3 leaves 0 to 2 untouched.
					for (int i = size - 1; i >= 0; i--) {
						backupBean = items.get(i);
						// A match with object's id wins, so that item is replaced and never
						// removed, even if its id is also in delIds.
						if (backupBean.getId() == object.getId()) {
							items.remove(i);
							items.add(i, object);
						} else if (delIds != null && delIds.size() > 0) {
							for (Long delId : delIds) {
								// Unboxing delId makes the ids compare by value.
								if (backupBean.getId() == delId.longValue()) {
									items.remove(i);
									break;
								}
							}
						}
					}

					// The selection is cleared only when the list is non-empty and object is
					// non-null, but MESSAGE_NULL is always sent.
					selectedItems.clear();
				}

				uiHandler.sendEmptyMessage(MESSAGE_NULL);
			}
		}

	}

	/**
	 * Removes every item whose id is in selectedItems, walking backward so removals do not skip
	 * entries, then clears the selection.
	 */
	protected class DeleteSelectedTask implements Runnable {
		public DeleteSelectedTask() {}

		@Override
		public void run() {
			if (Looper.myLooper() != uiHandler.getLooper()) {
				uiHandler.post(this);
				return;
			}
			synchronized (items) {
				IBackupBean backupBean = null;
				int size = items.size();
				if (size > 0) {
					for (int i = size - 1; i >= 0; i--) {
						backupBean = items.get(i);
						if (selectedItems.containsKey(backupBean.getId())) {
							items.remove(i);
						}
					}

					selectedItems.clear();
				}

				uiHandler.sendEmptyMessage(MESSAGE_NULL);
			}
		}
	}

	/**
	 * Unlike the other tasks, this one runs on the caller's thread. It hands the selected ids, in
	 * HashMap order, to onIdsLoaded through MESSAGE_IDS.
	 */
	protected class SelectedIdsTask implements Runnable {
		public SelectedIdsTask() {}

		@Override
		public void run() {
			ArrayList<Long> ids = new ArrayList<Long>();
			for (Map.Entry<Long, IBackupBean> entry : selectedItems.entrySet()) {
				ids.add(entry.getKey());
			}

			Message message = uiHandler.obtainMessage();
			message.what = MESSAGE_IDS;
			message.obj = ids;
			uiHandler.sendMessage(message);
		}
	}

}
