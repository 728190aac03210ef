/*
 * Lists conversations fetched page by page from CloudMessageApi and lets the user select threads
 * to share or delete. The selection lives in selectedThreads, keyed by thread id, and drives the
 * checkboxes and the control bar counts. Deleting is a chain: confirm, collect the ids in a task,
 * post them through handler, send one batch request, and on success remove the matching rows from
 * items. A result from the detail screen under request code 1026 updates or drops the tapped row.
 */
package com.mellenia.android.backup.ui.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.parse.backup.BackupJsonParser2;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 短信选择删除界面
 */

public class ConversationSelectFragment extends BaseBackupListFragment {

	/**
	 * Keys are the thread ids of selected rows. Only key presence matters, because every put
	 * stores true.
	 */
	private Map<Long, Boolean> selectedThreads = null;
    @Override
	@SuppressLint("UseSparseArrays")
    protected void setupView() {
    	super.setupView();
    	checkable = false;
    	selectedThreads = new HashMap<Long, Boolean>();
        // The flags that controlListener switches on. Its ALL_CANCEL case is not among them.
        controlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
    }
    
    @Override
    protected void onRefreshPage(int aPage) {
    	// Each page request carries the search keyword and page number, and parseResponse turns
    	// that page's JSON into beans.
    	CloudMessageApi.getConversationList(this.newRequestHandler(aPage), 
    			searchKeyword, aPage);
    }
    
    @Override
    public List<IBackupBean> parseResponse(String json) {
    	return BackupJsonParser2.parseConversationList(json, this.mPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case 1026: { 
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String recipients = intent.getStringExtra("recipients");
                int deleteCount = intent.getIntExtra("delete_count", 0);
                // The result applies to the last tapped row. A negative clickedPosition or an
                // empty list leaves everything unchanged.
                if (clickedPosition >= 0 && items.size() > 0) {
                    ConversationBean bean  = (ConversationBean)items.get(clickedPosition);
                    // 改变最后一条短信及短信总数
                    if ((bean.getRecipients() == null ? "" : bean.getRecipients().getNumberToString()).equals(recipients)) {
                        // The row changes only when its recipient numbers, with null counted as
                        // empty, match the returned recipients. For example, a thread with 5
                        // messages and delete_count 2 keeps 3 and takes snippet, read flag, type
                        // and date from last_message when that is present. With delete_count 5,
                        // the count reaches 0 and the row is removed.
                        int msgCount = bean.getMsgCount() - deleteCount;
                        if (msgCount == 0) { // 如果短信为0条, 直接从列表中删除
                            this.items.remove(clickedPosition);
                        } else {
                            bean.setMsgCount(msgCount);
                            // 最后一条短信不为空，则改变最后一条信息与最后一条信息的时间
                            MessageBean lastMessage = (MessageBean)intent.getSerializableExtra("last_message");
                            if (lastMessage != null) {
                                bean.setSnippet(lastMessage.getBody());
                                bean.setRead(lastMessage.getRead());
                                bean.setType(lastMessage.getType());
                                bean.setDate(lastMessage.getDate());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } break;
        default: {
            super.onActivityResult(requestCode, resultCode, intent);
        } break;
        }
    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {
        
        // In edit mode a tap only toggles the selection. Outside it, toggleThread does nothing
        // unless the control bar is visible.
        if ( ! isEditCheck() ) {
            BackupDetailFragActivity.startForResult(getActivity(), 
                    1, 
                    3, 
                    bean, 
                    1026);
        }
        
        // The bean is read again from items by position rather than taken from the parameter.
        toggleThread(position, items.get(position));
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position,
            IBackupBean bean) {
        
        BaseBackupItemView.bindConversationItem(mContext, holder, bean, searchKeyword);
        // The arrow is hidden in edit mode, where the checkbox shows in its place.
        holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
        
        updateLoadMoreFooter(holder, position);
        
        // 多选框
        ConversationBean convBean = (ConversationBean)bean;
        holder.itemLayout.setTag(position);
        // The long press enters edit mode first, then marks the pressed row selected using the
        // position tag.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                enterEditMode();
                setThreadSelected(((Integer)v.getTag()).intValue(), true);
                // Returning true consumes the long press, so no click follows to unselect the row.
                return true;
            }
        });
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
        holder.checkBox.setButtonDrawable(this.getRDraw("ic_checkbox"));
        // The checked state is derived from selectedThreads on every bind, so a recycled row shows
        // the selection of the thread it now displays.
        holder.checkBox.setChecked(selectedThreads.containsKey(convBean.getThreadId()));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = ((Integer)v.getTag()).intValue();
                setThreadSelected(position, ((CheckBox)v).isChecked());
            }
        });
    }

    @Override
    public void onSelectContextMenu(int position) {
        
    }

    /**
     * Reached from handler message MESSAGE_IDS once CollectSelectedIdsTask has gathered a
     * non-empty list of thread ids, which go to the server in one batch request.
     */
    @Override
    public void onIdsLoaded(ArrayList<Long> ids) {
        // Tag 260 is what deleteListener switches on.
        CloudMessageApi.batchDeleteConversation(
                new CommonHttpHandler(mContext, 260, null, deleteListener), 
                ids);
    }

    private CommonHttpHandler.HttpResultListener deleteListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object tag, Object obj, String desc) {
            switch((Integer)tag) {
            case 260: {
                // The selection size is read here, before DeleteSelectedTask clears the map. The
                // task runs here on the UI thread, where the adapter reads items.
                deletedCount += selectedThreads.size();
                new DeleteSelectedTask().run();
                adapter.notifyDataSetChanged();
            } break;
            }
        }
        
        @Override
        public void onHttpFailed(Object tag, Object obj, int errorid, String desc) {
        	// On failure only the loading view is hidden, and the rows and the selection stay as
        	// they were.
        	switch ((Integer)tag) {
        	case 260: {
        		messageView.onHideView();
        	} break;
        	}
        	
        }
    };

    @Override
    public void setEditCheck(boolean check) {
        // Turning edit mode off empties the selection before the base class applies the change.
        // Turning it on keeps the selection.
        if ( !check ) {
            selectedThreads.clear();
        }
        super.setEditCheck(check);
    }
    
    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
        @Override
        public void onClick(int mode) {
            switch (mode) {
            // 全选
            case ALL_SELECT: {
                // Loading stays visible until SelectAllTask posts MESSAGE_NULL.
                messageView.onShowLoadView();
                MelleniaAPI.runTask(new SelectAllTask());
            } break;
            case SHARE: {
                openFirstSelected();
            } break;
            // 取消
            case ALL_CANCEL: {
                // Cancel empties the selection but leaves edit mode on.
                selectedThreads.clear();
                adapter.notifyDataSetChanged();
                // showSelectionCount only refreshes the selected and total counts in the control
                // bar.
                showSelectionCount();
            } break;
            // 删除
            case DELETE: {
                // Confirming starts the delete chain: CollectSelectedIdsTask, then MESSAGE_IDS,
                // then onIdsLoaded's batch request, and finally the local removal in
                // deleteListener.
                ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        messageView.onShowLoadView();
                        MelleniaAPI.runTask(new CollectSelectedIdsTask());
                    }
                });
                dialog.show();
                // The text counts the selection as it was when DELETE was tapped.
                dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedThreads.size()));
            } break;
            }
        }
    };

    private void toggleThread(int position, IBackupBean bean) {
        // Here the control bar's visibility stands for edit mode. When it is visible, a tap flips
        // whether the row's thread id is selected.
        if (controlView.getVisibility() == View.VISIBLE) {
            if ( !selectedThreads.containsKey(((ConversationBean)bean).getThreadId())) {
                setThreadSelected(position, true);
            } else {
                setThreadSelected(position, false);
            }
        }
    }

    private void setThreadSelected(int position, boolean selected) {
        // A negative position is ignored. Otherwise the row at that position in items supplies the
        // thread id to add or remove.
        if (position >= 0) {
            ConversationBean bean = (ConversationBean)items.get(position);
            if (selected) {
                selectedThreads.put(bean.getThreadId(), selected);
            } else {
                selectedThreads.remove(bean.getThreadId());
            }
            showSelectionCount();
            adapter.notifyDataSetChanged();
        }
    }

    private void showSelectionCount() {
        // The total is the number of loaded items, for example 4 selected of 20 loaded, not a
        // server-wide count.
        controlView.showMode(selectedThreads.size(), (items != null ? items.size() : 0));
    }

   

    // 只处理第一个选中的会话
    private void openFirstSelected() {
        // Only one entry is used, the first in HashMap iteration order rather than selection
        // order. If its thread is not among the loaded items, nothing is shown.
        Iterator<Map.Entry<Long, Boolean>> iterator = selectedThreads.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<Long, Boolean> entry = iterator.next();
            for (IBackupBean bean : items) {
                if (entry.getKey() == ((ConversationBean)bean).getThreadId()) {
                    CalllogActions.showActions(mContext, (ConversationBean)bean);
                    return;
                }
            }
        }
    }

    /**
     * 删除已选中项
     * 
     */
    private class DeleteSelectedTask implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread while holding the items lock. Walking backwards keeps
            // remove(i) from shifting entries not yet visited. Handler message MESSAGE_NULL then
            // updates the counts and loading view.
            synchronized(items) {
                for(int i=items.size()-1; i>=0; i--) {
                    ConversationBean bean = (ConversationBean)items.get(i);
                    if (selectedThreads.containsKey(bean.getThreadId())) {
                        items.remove(i);
                    }
                }
                selectedThreads.clear();
                handler.sendEmptyMessage(MESSAGE_NULL);
            }
        }
    };
    
    /**
     * 收集已选中项的ID
     * 
     */
    private class CollectSelectedIdsTask implements Runnable {
        @Override
        public void run() {
            // The ids are copied into a new list, so the message carries its own snapshot of the
            // selection.
            ArrayList<Long> threadIds = new ArrayList<Long>();
            Iterator<Map.Entry<Long, Boolean>> iter = selectedThreads.entrySet().iterator(); 
            while (iter.hasNext()) {
                Map.Entry<Long, Boolean> entry = iter.next(); 
                threadIds.add(entry.getKey());
            }
            
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_IDS;
            msg.obj = threadIds;
            handler.sendMessage(msg);
            
        }
    };
    
    /**
     * 全选
     * 
     */
    private class SelectAllTask implements Runnable {
        @Override
        public void run() {
            // Only the items loaded so far are selected. If 40 conversations have been paged in,
            // 40 threads are selected, however many the server holds.
            synchronized(items) {
                for (IBackupBean bean : items) {
                    ConversationBean convBean = (ConversationBean)bean;
                    selectedThreads.put(convBean.getThreadId(), true);
                }
                handler.sendEmptyMessage(MESSAGE_NULL);
            }
        }
    };

    /**
     * Bound to the looper of the thread that creates the fragment. The background tasks post here
     * to touch views. MESSAGE_NULL refreshes the counts and list, and MESSAGE_IDS carries the
     * collected thread ids.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case MESSAGE_NULL: {
                // MESSAGE_NULL follows both select-all and the local delete, refreshing counts,
                // loading view and rows together.
                showSelectionCount();
                messageView.onHideView();
                adapter.notifyDataSetChanged();
            } break;
            case MESSAGE_IDS: {
                @SuppressWarnings("unchecked") ArrayList<Long> ids = (ArrayList<Long>)msg.obj;
                // A null or empty list ends the delete chain here, so confirming with nothing
                // selected sends no request.
                if (ids != null && ids.size() > 0) {
                    onIdsLoaded(ids);
                }
            } break;
            }
        };
    };

}
