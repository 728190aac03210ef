/*
 * Shows the conversations stored under ConversationBackup's content URI in a cursor-backed list,
 * with multi-select for share and delete. Queries run through an AsyncQueryHandler. Each result
 * cursor is kept in the cursor field and given to the adapter, so taps read the same rows the
 * adapter shows. A long press enters edit mode. Selections sit in selectedThreads, and the control
 * bar shows their count against the cursor's row count. Select-all and delete run as tasks and
 * post back through handler, and both a data change and a finished delete re-run the query.
 */
package com.mellenia.android.backup.ui.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.db.ProviderDao;
import com.mellenia.android.backup.db.ConversationBackup;
import com.mellenia.android.backup.db.ConversationDeleter;
import com.mellenia.android.backup.db.MessageBackup;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.message.DatabaseErrorHandler;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.cancel.CancelTitleHelper;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 短信会话列表界面
 */

@SuppressLint("UseSparseArrays")
public class ConversationListFragment extends BaseV4ContextMenuPageFragment implements ListControlView.Mode {
    
    // head view
    private HeadTitleView headView = null;
    private SearchHeaderView searchHeaderView = null;
    private LoadingMessageView loadingView = null;
    
    private ListControlView controlView = null;
    /**
     * Latest cursor from onQueryComplete. Tap and selection code moves it to a row to build a
     * bean, and updateModeView reads its count as the total. It is null until the first query
     * finishes, and those callers check for that.
     */
    private Cursor cursor = null;
    
    /** 搜索关键字 */
    private String searchKeyword = null;
    private ConversationCursorAdapter adapter = null;
    private ProviderDao dataProvider = null;
    private ConversationQueryHandler queryHandler;
    
    /**
     * Maps thread id to selection. Only key presence matters, because put always stores true.
     * The select-all and delete tasks use it off the UI thread, so it is synchronized and is
     * walked through a copy.
     */
    private Map<Long, Boolean> selectedThreads = null;
    
    /**
     * Called from the adapter's onContentChanged, so a change to the watched data re-runs the
     * asynchronous query instead of requerying on the UI thread.
     */
    private final AdapterChangeListener adapterChangeListener = new AdapterChangeListener() {
        @Override
        public void onAdapterChanged(ConversationCursorAdapter adapter) {
            reloadCursor();
        }
    };
    
    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(this.getResLayout("activity_listview"), parent, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        dataProvider = new ConversationBackup();
        selectedThreads = Collections.synchronizedMap(new HashMap<Long, Boolean>());
    }

    @Override
    protected void setupView() {
        headView = (HeadTitleView)this.getRView(mView, "head_title_view");
        searchHeaderView = (SearchHeaderView)this.getRView(mView, "sv_search");
        loadingView = (LoadingMessageView)this.getRView(mView, "load_msg_view");
        controlView = (ListControlView)getRView(mView, "cv_control");
        
        headView.setVisibility(View.GONE);
        searchHeaderView.setVisibility(View.GONE);
        controlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
        
        // The loading view stays up until onQueryComplete either hides it or switches it to the
        // no-data message.
        loadingView.onShowLoadView();
        
        queryHandler = new ConversationQueryHandler(mContext.getContentResolver());
        
        mListView.setOnCreateContextMenuListener(this);
        setupAdapter();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After a query, the adapter's cursor and the cursor field normally hold the same object.
        // Both are closed, and the field is cleared.
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                cursor.close();
            }
        }
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = null;
        mPRListView.setAdapter(null);
    }
    
    @Override
    protected void onRefreshPage(int aPage) {
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case 1: { 
            if (resultCode == Activity.RESULT_OK) {
                // Request code 1 is the one itemClickListener uses to open the detail screen. A
                // RESULT_OK reply makes the list query its data again.
                this.reloadCursor();
            }
        } break;
        default: {
        } break;
        }
    }

    @Override
    public void onSelectContextMenu(int position) {}
    
    private void setupAdapter() {
        // The adapter starts with no cursor, and reloadCursor's result arrives later through
        // changeCursor.
        adapter = new ConversationCursorAdapter(mContext,  null);
        adapter.setChangeListener(adapterChangeListener);
        mPRListView.setAdapter(adapter);
        mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setRecyclerListener(adapter);
        this.reloadCursor();
    }
    
    private void reloadCursor() {
        try {
            // Cancelling under the same token first drops an older query that has not started yet,
            // so repeated reloads do not pile up.
            queryHandler.cancelOperation(ConversationQueryHandler.FLAG_ALL);
            queryHandler.startQuery(ConversationQueryHandler.FLAG_ALL, null, 
                    ConversationBackup.CONTENT_URI, ProviderDao.PROJECTION, 
                    null, null, 
                    "date DESC");
        } catch (SQLiteException se) {
            DatabaseErrorHandler.handle(mContext, se);
        }
    }
    /**
     * 选取删除的话 
     * @param v
     */
    private void onItemLongPress(View v) {
        // Calls the base setEditCheck directly, which skips this class's override that would clear
        // the selection and refresh the adapter. setItemChecked below does the refresh.
        super.setEditCheck(true);
        CancelTitleHelper.sendCancel(mContext, true);
        if (controlView.getVisibility() != View.VISIBLE) {
            controlView.setVisibility(View.VISIBLE, true);
        }
        // The tag is the row position that bindView stored on the item layout.
        int position = (Integer)v.getTag();
        setItemChecked(position, true);
    }
    
    
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onItemLongPress(v);
            return true;
        }
    };
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            // The shared cursor is moved to the tapped row to build its bean. If the move fails,
            // the tap does nothing.
            if (cursor != null && cursor.moveToPosition(position)) {
                IBackupBean bean = dataProvider.getBean(mContext, cursor);
                // Outside edit mode, a tap opens the detail screen with request code 1, which
                // onActivityResult answers.
                if ( ! isEditCheck() ) {
                    BackupDetailFragActivity.startForResult(getActivity(), 
                            0, 
                            3, 
                            bean, 
                            1);
                }
                // toggleItem runs in both modes but changes the selection only while the control
                // bar is visible.
                toggleItem(position, bean);
            }
        }
    };
    
    private void bindCheckBox(CheckBox box, int position, IBackupBean bean) {
        // A missing box, a negative position or a null bean leaves the checkbox untouched.
        // Otherwise its visibility follows edit mode, and its checked state follows whether the
        // thread id is in selectedThreads.
        if ( (box != null) && (position >= 0) && (bean != null) ) {
            ConversationBean convBean = (ConversationBean)bean;
            box.setTag(position);
            box.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
            box.setChecked(selectedThreads.containsKey(convBean.getThreadId()));
            box.setButtonDrawable(this.getRDraw("ic_checkbox"));
            // A fresh listener is set on each bind and reads the position tag set above, so a
            // recycled checkbox acts on the row it now shows.
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ((Integer)v.getTag()).intValue();
                    setItemChecked(position, ((CheckBox)v).isChecked());
                }
            });
        }
    }

    @Override
    public void setEditCheck(boolean check) {
        super.setEditCheck(check);
        // Leaving edit mode empties the selection and hides the control bar, while entering it
        // keeps any existing selection.
        if ( !check ) {
            selectedThreads.clear();
            controlView.setVisibility(View.INVISIBLE, true);
        }
        loadingView.onHideView();
        // Redrawing makes bindView re-apply checkbox and arrow visibility for the new mode.
        adapter.notifyDataSetChanged();
    }
    
    private void toggleItem(int position, IBackupBean bean) {
        // Here the control bar's visibility stands for edit mode. When it is visible, a tap flips
        // the thread's membership in selectedThreads.
        if (controlView.getVisibility() == View.VISIBLE) {
            if ( !selectedThreads.containsKey(((ConversationBean)bean).getThreadId())) {
                setItemChecked(position, true);
            } else {
                setItemChecked(position, false);
            }
        }
    }
    
    private void setItemChecked(int position, boolean checked) {
        // The thread id is read from the cursor row. A null cursor, a negative position or a
        // failed move leaves the selection unchanged.
        if ( (cursor != null) && (position >= 0) && cursor.moveToPosition(position) ) {
            IBackupBean bean = dataProvider.getBean(mContext, cursor);
            if (checked) {
                selectedThreads.put(((ConversationBean)bean).getThreadId(), checked);
            } else {
                selectedThreads.remove(((ConversationBean)bean).getThreadId());
            }
            this.updateModeView();
            adapter.notifyDataSetChanged();
        }
    }
    
    private void updateModeView() {
        // Shows the selected count against the total rows, for example 3 selected of 12 cursor
        // rows. With no cursor yet, the total is 0.
        controlView.showMode(selectedThreads.size(), cursor != null ? cursor.getCount() : 0);
    }
    
    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
        @Override
        public void onClick(int mode) {
            switch (mode) {
            // 全选
            case ALL_SELECT: {
                // The loading view covers the list until handler message 2 hides it after
                // SelectAllIdsTask finishes.
                loadingView.onShowLoadView();
                MelleniaAPI.runTask(new SelectAllIdsTask());
            } break;
            case SHARE: {
                openFirstSelected();
            } break;
            // 取消
            case ALL_CANCEL: {
                selectedThreads.clear();
                adapter.notifyDataSetChanged();
                updateModeView();
            } break;
            // 删除
            case DELETE: {
                // Deletion waits for confirmation. onConfirm shows the loading view and hands the
                // work to DeleteConversationsTask.
                ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        loadingView.onShowLoadView();
                        MelleniaAPI.runTask(new DeleteConversationsTask());
                    }
                });
                dialog.show();
                // The message is set after show and counts the selection as it was when DELETE was
                // tapped.
                dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedThreads.size()));
            } break;
            }
        }
    };
    
    private void openFirstSelected() {
        ConversationBean firstBean = null;
        // Walks a copy of the entries and stops at the first id that getBeanById resolves. HashMap
        // order is not selection order, so "first" means first in map iteration. If no id
        // resolves, nothing is shown.
        for (Map.Entry<Long, Boolean> entry : new ArrayList<Map.Entry<Long, Boolean>>(selectedThreads.entrySet())) {
            firstBean = (ConversationBean)dataProvider.getBeanById(mContext, entry.getKey());
            if (firstBean != null) {
                break;
            }
        }
        if (firstBean != null) {
            CalllogActions.showActions(mContext, firstBean);
        }
    }
    
    /**
     * 删除会话的所有短信
     * 
     */
    private class DeleteConversationsTask implements Runnable {
        @Override
        public void run() {
            MessageBackup deleter = new MessageBackup();
            ConversationDeleter convDeleter = new ConversationDeleter();
            
            // For each selected id, the messages go through MessageBackup first and the
            // conversation through ConversationDeleter second. The loop works from a copy of the
            // entries.
            Iterator<Map.Entry<Long, Boolean>> iter = new ArrayList<Map.Entry<Long, Boolean>>(selectedThreads.entrySet()).iterator(); 
            while (iter.hasNext()) { 
                Map.Entry<Long, Boolean> entry = iter.next(); 
                // 删除所有短信内容
                deleter.deleteByThreadId(mContext, entry.getKey());
                // 删除会话
                convDeleter.deleteConversation(mContext, entry.getKey());
            } 
            
            // 从列表中删除
            selectedThreads.clear();
            // Message 3 makes the handler refresh the counts, hide the loading view and re-run the
            // query, so the deleted threads drop out of the list.
            handler.sendEmptyMessage(3);
        }
    }
    
    /**
     * 全选
     * 
     */
    private class SelectAllIdsTask implements Runnable {
        @Override
        public void run() {
            // Reads the _id column from every row, not only from the visible rows. The adapter moves
            // the list's cursor on the UI thread, so the walk reads a cursor of its own.
            Cursor cursor = mContext.getContentResolver().query(ConversationBackup.CONTENT_URI,
                    ProviderDao.PROJECTION, null, null, "date DESC");
            // A null or empty cursor adds nothing, but message 2 is still sent, so the loading
            // view is hidden either way.
            if ( (cursor != null) && cursor.moveToFirst() ) {
                int idx = cursor.getColumnIndex("_id");
                do {
                    selectedThreads.put(cursor.getLong(idx), true);
                } while (cursor != null && cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. The tasks post here so that view updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            // Message 2 follows select-all and redraws the counts and checkboxes from the filled
            // selection.
            case 2: {
                updateModeView();
                loadingView.onHideView();
                adapter.notifyDataSetChanged();
            } break;
            // Message 3 follows delete. The selection is already empty, and the reload brings in a
            // cursor without the deleted threads.
            case 3: {
                updateModeView();
                loadingView.onHideView();
                reloadCursor();
            } break;
            }
        };
    };
    
    /**
     * ListView转配器
     * 
     */
    class ConversationCursorAdapter extends CursorAdapter implements AbsListView.RecyclerListener {

        private AdapterChangeListener changeListener;
        
        public ConversationCursorAdapter(Context context, Cursor c) {
            // The two-argument CursorAdapter constructor turns on auto-requery, so a change in the
            // cursor's data calls onContentChanged, which this class overrides.
            super(context, c);
        }
        
        public void setChangeListener(AdapterChangeListener adapterChangeListener) {
            this.changeListener = adapterChangeListener;
        }

        @Override
        protected void onContentChanged() {
            // The change goes to the listener instead of the default requery, and the listener
            // starts a new asynchronous query.
            if (changeListener != null) {
                changeListener.onAdapterChanged(this);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            BaseBackupItemView view = new BaseBackupItemView(ConversationListFragment.this.mContext);
            BaseBackupItemView.createViewHolder(ConversationListFragment.this.mContext, view);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            BaseBackupItemView.ViewHolder holder = (BaseBackupItemView.ViewHolder) view.getTag();
            // CursorAdapter has already moved the cursor to this row, so the bean and getPosition
            // both describe the row being bound.
            IBackupBean bean = dataProvider.getBean(context, cursor);
            
            BaseBackupItemView.bindConversationItem(context, holder, bean, searchKeyword);
            holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
            
            // 多选框
            int position = cursor.getPosition();
            // The position tag lets the single shared click and long-click listeners find the
            // tapped row.
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(itemClickListener);
            holder.itemLayout.setOnLongClickListener(itemLongClickListener);
            bindCheckBox(holder.checkBox, position, bean);
        }

        @Override
        public void onMovedToScrapHeap(View view) {
        }
    }
    
    public interface AdapterChangeListener {
        public void onAdapterChanged(ConversationCursorAdapter adapter);
    }
    
    
    private final class ConversationQueryHandler extends AsyncQueryHandler {
        
        /**
         * One token both routes results in onQueryComplete and names the pending queries that
         * reloadCursor cancels.
         */
        static final int FLAG_ALL = 1701;
        
        public ConversationQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch(token) {
            case FLAG_ALL: {
                // Storing the cursor in the fragment field lets tap and selection code read the
                // adapter's rows. changeCursor closes the previous cursor.
                ConversationListFragment.this.cursor = cursor;
                adapter.changeCursor(cursor);
                // A null or empty result hides the list and shows the no-data message in its
                // place.
                if ( (cursor == null) || (cursor.getCount() <= 0) ) {
                    mListView.setVisibility(View.INVISIBLE);
                    loadingView.onShowNotDataMsgView();
                } else {
                    loadingView.onHideView();
                    mListView.setVisibility(View.VISIBLE);
                }
            } break;
            }
        }

    }
}
