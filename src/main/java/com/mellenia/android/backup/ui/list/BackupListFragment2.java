/*
 * Provides an abstract list fragment that shows backup records from a content provider through a
 * cursor adapter and lets the user select several rows for bulk actions. setupView builds the
 * adapter and starts an asynchronous query. The query handler's completion feeds updateCursor,
 * which hands the cursor to the adapter and picks between the list and the empty message. Row
 * clicks, long presses and check boxes read the row's bean through dataProvider and record it in
 * selectedItems keyed by id, and the control view shows the counts. SelectAllTask and DeleteTask
 * fill or empty selectedItems, then post messages 2 and 3 to handler, which refreshes the counts
 * and rows or re-queries.
 */
package com.mellenia.android.backup.ui.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.ProviderDao;
import com.mellenia.android.backup.ui.cancel.CancelTitleHelper;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses decide which records appear through getContentUri, getSelection and getSortOrder, and
 * draw each row's own content in bindItemView after the shared click and check-box wiring is done.
 */
public abstract class BackupListFragment2
        // ====================================================
        extends BaseV4ContextMenuPageFragment
        // ====================================================
        implements MelleniaAPIUtils.Defs
        // ====================================================
        , ListControlView.Mode {
    // ====================================================
    // Member Variables
    // ====================================================
    // region Member Variables

    /**
     * 头布局
     */
    protected HeadTitleView headTitleView = null;

    /**
     * 查找字段布局
     */
    private SearchHeaderView searchHeaderView = null;

    /**
     * 消息布局
     */
    protected LoadingMessageView loadingView = null;

    /**
     * 控制按钮
     */
    protected ListControlView listControlView = null;

    /**
     * 数据提供者
     */
    protected ProviderDao dataProvider = null;

    /**
     * 数据适配器
     */
    protected ItemAdapter adapter = null;

    /**
     * 游标
     */
    protected Cursor cursor = null;

    /**
     * 需要读取的字段
     */
    protected String[] projection = null;

    /**
     * 默认排序字段
     */
    protected String defaultSortOrder = null;

    protected String searchKeyword = null;

    /**
     * 被点击的行号
     */
    protected int clickedPosition = -1;

    /**
     * 第一次加载
     */
    private boolean firstLoad = true;

    /**
     * 选中的项目
     */
    protected Map<Long, IBackupBean> selectedItems = null;

    /**
     * 是否显示编辑模式提示
     */
    protected boolean showEditHint = true;

    // endregion

    // ====================================================
    // Override functions
    // ====================================================
    // region Override functions

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_listview"), container, false);
    }

    /**
     * selectedItems is keyed by record id, so selecting the same record twice keeps one entry;
     * setupCheckBox, setItemChecked and both tasks read it without a null check.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected void setupData(Bundle savedInstanceState) {
        // 初始化变量
        selectedItems = new HashMap<Long, IBackupBean>();
    }

    /**
     * Finds the views, shows the loading view and attaches an adapter that starts with no cursor,
     * then starts the first asynchronous query, which carries the 100-row limit while firstLoad is
     * set.
     */
    @Override
    protected void setupView() {
        // 找到控件
        headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
        searchHeaderView = (SearchHeaderView) getRView(mView, "sv_search");
        loadingView = (LoadingMessageView) getRView(mView, "load_msg_view");
        listControlView = (ListControlView) getRView(mView, "cv_control");

        // 设置显示状态
        headTitleView.setVisibility(View.GONE);
        searchHeaderView.setVisibility(View.GONE);
        loadingView.onShowLoadView();

        // 设置适配器
        int itemLayoutId = getResLayout("list_item_backup");
        // Empty from and to arrays mean SimpleCursorAdapter maps no columns itself; all row
        // content comes from bindView and bindItemView.
        adapter = new ItemAdapter(mContext, this, itemLayoutId, null, new String[] {}, new int[] {});
        adapter.setFragment(this);
        mPRListView.setAdapter(adapter);
        mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 设置选中样式
        mListView.setSelector(getRDraw("transparent"));
        mListView.setDivider(getRDraw("ic_devider_level"));

        // The result arrives later through onQueryComplete; on this path queryCursor itself
        // returns null.
        queryCursor(adapter.getQueryHandler(), null, true);
    }

    /**
     * Closes the adapter's cursor and the mirrored field, which normally hold the same object,
     * then clears the field and detaches the adapter from the list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    /**
     * Does nothing; pull-to-refresh is disabled in setupView and loading goes through queryCursor
     * instead of pages.
     */
    @Override
    protected void onRefreshPage(int page) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1026: an OK result whose "update" extra is true only redraws rows from the
        // current cursor, and one without it re-queries. Request 1027: an OK result with a true
        // "merge" extra drops the selection and re-queries. Results that are not OK or carry no
        // data change nothing.
        switch (requestCode) {
            case 1026: {
                if (resultCode == Activity.RESULT_OK
                        && data != null) {
                    // 如果修改了内容
                    if (data.getBooleanExtra("update", false)) {
                        adapter.notifyDataSetChanged();
                    }
                    // 否则重新查询
                    else {
                        queryCursor(adapter.getQueryHandler(), null, true);
                    }
                }
                break;
            }
            case 1027: {
                // 如果合并了数据
                if (resultCode == Activity.RESULT_OK
                        && data != null
                        && data.getBooleanExtra("merge", false)) {
                    selectedItems.clear();
                    queryCursor(adapter.getQueryHandler(), null, true);
                }
                break;
            }
            default:
                break;
        }
    }

    // endregion

    /**
     * 查询游标数据
     *
     * @param queryHandler 异步查询回调
     * @param isAsync      是否异步
     * @return 当异步的时候，不允许获取数据
     */
    protected Cursor queryCursor(ItemAdapter.CursorQueryHandler queryHandler
            , String where, boolean isAsync) {
        Cursor cursor = null;
        if (queryHandler == null) {
            throw new IllegalArgumentException();
        }
        else if (getContentUri() == null) {
            // Without a content URI nothing is queried and the empty-data message replaces the
            // list.
            mListView.setVisibility(View.INVISIBLE);
            loadingView.onShowNotDataMsgView();
        }
        else {
            // Asynchronous queries go through startQuery and return null here, so the caller
            // receives a cursor only when isAsync is false.
            cursor = queryHandler.query(getContentUri(), projection, getSelection(), null, getSortOrder(), isAsync);
            if (cursor != null && isAsync) {
                updateCursor(cursor, false);
            }
        }
        // A cursor returned on the synchronous path belongs to the caller, which closes it, as
        // SelectAllTask does.
        return cursor;
    }

    /**
     * 更新游标内容
     *
     * @param cursor 游标数据
     */
    public void updateCursor(Cursor cursor, boolean isAsync) {
        if (adapter != null) {
            // changeCursor assigns this.cursor, so the checks below test the cursor just
            // delivered; it becomes null when the activity is finishing.
            adapter.changeCursor(cursor);
            if (this.cursor == null) {
                // firstLoad stays true until a null cursor arrives here. Only then is it cleared
                // and the query repeated without the 100-row limit. Any later null shows the empty
                // message instead of querying again, so a null result is retried once.
                if (firstLoad) {
                    firstLoad = false;
                    queryCursor(adapter.getQueryHandler(), null, true);
                }
                else {
                    mListView.setVisibility(View.INVISIBLE);
                    loadingView.onShowNotDataMsgView();
                }
            }
            else if (this.cursor.getCount() > 0) {
                loadingView.onHideView();
                mListView.setVisibility(View.VISIBLE);
            }
            else {
                mListView.setVisibility(View.INVISIBLE);
                loadingView.onShowNotDataMsgView();
            }
        }
    }

    /**
     * 设置复选框
     */
    protected void setupCheckBox(CheckBox checkBox, final int position, IBackupBean item) {
        // Binding is skipped for a missing box, a negative position or a null item. Each bind
        // resets the checked state from selectedItems, because recycled rows reuse the same box.
        if (checkBox != null && position >= 0 && item != null) {
            // 记录当前行
            checkBox.setTag(position);
            // 设置显示
            checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
            // 设置选中状态
            checkBox.setChecked(selectedItems.containsKey(item.getId()));
            // 设置选中状态样式
            checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
            // 设置选中事件
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time, so it follows the row the
                    // box is bound to now; CheckBox has already flipped its state before onClick,
                    // so isChecked is the new value to record.
                    int tempPosition = (Integer) v.getTag();
                    setItemChecked(tempPosition, ((CheckBox) v).isChecked());
                }
            });
        }
    }

    // ====================================================
    // Override BaseV4ContextMenuPageFragment
    // ====================================================
    // region Override BaseV4ContextMenuPageFragment

    @Override
    public void setEditCheck(boolean showCheck) {
        // Leaving edit mode empties selectedItems and hides the control view; in either case rows
        // are redrawn so check boxes appear or disappear with isEditCheck.
        super.setEditCheck(showCheck);
        if (!showCheck) {
            selectedItems.clear();
            listControlView.setVisibility(View.INVISIBLE, true);
        }
        loadingView.onHideView();
        adapter.notifyDataSetChanged();
    }

    // endregion

    protected void enterEditMode() {
        // Calls the base setEditCheck directly, skipping this class's override, so entering edit
        // mode keeps the current selection and does not redraw rows; the caller's setItemChecked
        // does the redraw. The control view's visibility is what toggleItem checks to tell that
        // edit mode is on.
        super.setEditCheck(true);
        // 如果需要显示编辑模式提示
        if (showEditHint) {
            // 发送事件
            CancelTitleHelper.sendCancel(mContext, true);
        }
        if (listControlView.getVisibility() != View.VISIBLE) {
            listControlView.setVisibility(View.VISIBLE, true);
        }
    }

    // ====================================================
    // 复选事件
    // ====================================================
    // region 复选事件

    /**
     * 处理单击
     */
    public abstract void onItemClick(int position, IBackupBean item);

    /**
     * 切换项目
     */
    protected void toggleItem(int position, IBackupBean item) {
        // Acts only while the control view is visible, so outside edit mode a click reaches
        // onItemClick alone. Presence of the id in selectedItems picks the direction: an
        // unselected row gets checked, a selected one unchecked.
        if (listControlView.getVisibility() == View.VISIBLE) {
            if (!selectedItems.containsKey(item.getId())) {
                setItemChecked(position, true);
            }
            else {
                setItemChecked(position, false);
            }
        }
    }

    /**
     * 设置选中状态
     */
    protected void setItemChecked(int position, boolean checked) {
        // Reads the bean at the position from the list cursor; a null cursor or a position the
        // cursor cannot reach changes nothing. Afterwards the counts refresh and rows redraw so
        // check boxes match selectedItems.
        if (cursor != null && position >= 0 && cursor.moveToPosition(position)) {
            IBackupBean item = dataProvider.readBean(mContext, cursor);
            if (checked) {
                selectedItems.put(item.getId(), item);
            }
            else {
                selectedItems.remove(item.getId());
            }
            refreshSelectionCount();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新选中个数
     */
    protected void refreshSelectionCount() {
        // Example: 3 selected rows in a 100-row cursor show 3 and 100, and with no cursor the
        // total is 0. While only the first batch is loaded, the total is that batch size.
        listControlView.showMode(selectedItems.size()
                , cursor != null ? cursor.getCount() : 0);
    }

    /**
     * 长按事件
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Enters edit mode, then checks the pressed row, using the position bindView stored in
            // the row layout's tag.
            enterEditMode();
            int position = (Integer) view.getTag();
            setItemChecked(position, true);
            // Returning true consumes the long press, so no click follows to unselect the row.
            return true;
        }
    };

    /**
     * 点击事件
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            clickedPosition = position;
            // 如果存在数据流
            if (dataProvider != null && cursor != null) {
                // 如果移动行数成功
                if (cursor.moveToPosition(position)) {
                    IBackupBean item = dataProvider.readBean(mContext, cursor);
                    // onItemClick runs before toggleItem, so subclasses see the item before its
                    // selection changes; in edit mode the same click also flips the row's
                    // selection.
                    onItemClick(position, item);
                    toggleItem(position, item);
                }
            }
        }
    };

    // endregion

    // ====================================================
    // 表格适配器定义
    // ====================================================
    // region 表格适配器定义

    protected class ItemAdapter extends SimpleCursorAdapter {
        // 所属界面
        private BackupListFragment2 fragment = null;

        /**
         * Every queryCursor call in this fragment passes this handler, so its onQueryComplete is
         * the one place where asynchronous results enter.
         */
        private CursorQueryHandler queryHandler = null;

        public ItemAdapter(Context context
                , BackupListFragment2 fragment
                , int layout
                , Cursor c
                , String[] from
                , int[] to) {
            super(context, layout, c, from, to);
            // fragment is still null here; setupView calls setFragment right after construction,
            // before any query can complete, because changeCursor and onQueryComplete dereference
            // it.
            queryHandler = new CursorQueryHandler(context.getContentResolver());
        }

        public CursorQueryHandler getQueryHandler() {
            return queryHandler;
        }

        public void setFragment(BackupListFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // While the activity is finishing, the incoming cursor is closed and replaced by null,
            // so the list keeps no open cursor.
            if (BackupListFragment2.this.getActivity() != null
                    && BackupListFragment2.this.getActivity().isFinishing()
                    && cursor != null) {
                cursor.close();
                cursor = null;
            }

            // Handing in the cursor already held does nothing, which keeps fragment.cursor and the
            // adapter's cursor the same object. Otherwise the field is updated before
            // super.changeCursor, which closes the previous cursor.
            if (cursor == fragment.cursor) {
                return;
            }
            fragment.cursor = cursor;
            super.changeCursor(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Runs only for newly created row views; reused views go straight to bindView, so the
            // holder prepared here is not rebuilt.
            View v = super.newView(context, cursor, parent);
            BaseBackupItemView.createViewHolder(context, v);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // The cursor position is the list row. It is stored in the item layout's tag so the
            // shared clickListener and longClickListener know which row was pressed.
            int position = cursor.getPosition();
            BaseBackupItemView.ViewHolder holder = (BaseBackupItemView.ViewHolder) view.getTag();
            // dataProvider is read without a null check, so a subclass must set it before any row
            // is bound.
            IBackupBean item = dataProvider.readBean(context, cursor);
            // 设置显示
            holder.line2Text.setSingleLine();
            holder.line2Text.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            // region 设置事件

            // 设置点击事件
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(clickListener);

            holder.itemLayout.setOnLongClickListener(longClickListener);

            // 设置复选框
            setupCheckBox(holder.checkBox, position, item);

            // endregion

            BackupListFragment2.this.bindItemView(holder, position, item);
        }

        protected class CursorQueryHandler extends AsyncQueryHandler {
            CursorQueryHandler(ContentResolver cr) {
                super(cr);
            }

            class QueryArgs {
                public Uri uri;
                public String[] projection;
                public String selection;
                public String[] selectionArgs;
                public String sortOrder;
            }

            /**
             * In async mode the query starts with token 0 and a QueryArgs cookie, and null is
             * returned. In sync mode the content resolver is queried on the calling thread and its
             * cursor returned, or null when there is no resolver.
             */
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                String sortOrder, boolean isAsync) {
                Cursor cursor = null;
                if (isAsync) {
                    Uri queryUri = uri;
                    // 第一次加载只取前100条
                    if (firstLoad) {
                        // Only the URI given to startQuery carries the limit parameter. args.uri
                        // keeps the original, so the follow-up query in onQueryComplete can fetch
                        // every row.
                        queryUri = queryUri.buildUpon().appendQueryParameter("limit", "100").build();
                    }

                    QueryArgs args = new QueryArgs();
                    args.uri = uri;
                    args.projection = projection;
                    args.selection = selection;
                    args.selectionArgs = selectionArgs;
                    args.sortOrder = sortOrder;
                    startQuery(0, args, queryUri, projection, selection, selectionArgs, sortOrder);
                }
                else {
                    ContentResolver cr = mContext.getContentResolver();
                    if (cr == null) {
                        return null;
                    }
                    cursor = cr.query(uri, projection, selection, selectionArgs,
                            sortOrder);
                }
                return cursor;
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Each result is shown at once, whether it is the first batch or the full
                // follow-up.
                fragment.updateCursor(cursor, cookie != null);

                // 如果首批数据已满100条，再查询全部数据
                if (token == 0 && cookie != null && cursor != null && !cursor.isClosed() && cursor.getCount() >= 100) {
                    QueryArgs args = (QueryArgs) cookie;
                    startQuery(1, null, args.uri, args.projection, args.selection, args.selectionArgs, args.sortOrder);
                }
            }
        }
    }

    // endregion

    // ====================================================
    // 全选任务 / 删除任务
    // ====================================================
    // region 全选任务 / 删除任务

    // 选中记录任务
    protected class SelectAllTask implements Runnable {
        public SelectAllTask() {
        }

        @Override
        public void run() {
            // The adapter moves the list's cursor on the main thread while it binds rows, so the
            // walk reads a cursor of its own from the same query.
            Cursor cursor = queryCursor(adapter.getQueryHandler(), null, false);
            // 如果记录游标存在
            if (cursor != null && cursor.moveToFirst()) {
                // Walks every row; message 2 then refreshes the count and rows on the handler.
                do {
                    // 填充数据
                    IBackupBean item = dataProvider.readBean(mContext, cursor);
                    // 设置到集合中
                    selectedItems.put(item.getId(), item);
                } while (cursor != null && cursor.moveToNext());
            }
            // The synchronous cursor belongs to this task and is closed here. Message 2 is sent
            // even when the query gave no cursor or no rows, so the count and rows still refresh.
            if (cursor != null) {
                cursor.close();
            }
            // 发送全选
            handler.sendEmptyMessage(2);
        }
    }

    // 删除记录任务
    protected class DeleteTask implements Runnable {
        /**
         * Each task carries the DAO it was built with, and deletes through it instead of the
         * fragment's field.
         */
        private ProviderDao dataProvider = null;

        public DeleteTask(ProviderDao dataProvider) {
            this.dataProvider = dataProvider;
        }

        @Override
        public void run() {
            // Each selected id becomes a record URI and is deleted one at a time; then the
            // selection is cleared and message 3 re-queries the list. With no DAO nothing is
            // deleted and no message is sent.
            if (dataProvider != null) {
                for (Map.Entry<Long, IBackupBean> entry : selectedItems.entrySet()) {
                    Uri uri = dataProvider.buildUri(mContext, entry.getKey());
                    dataProvider.deleteRecord(mContext, uri);
                }
                selectedItems.clear();
                // 发送消息
                handler.sendEmptyMessage(3);
            }
        }
    }

    // endregion

    // ====================================================
    // 消息处理器
    // ====================================================
    // region 消息处理器

    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2, after select all, redraws rows from the current cursor. Message 3, after
            // a delete, starts a new asynchronous query because rows have gone. Both refresh the
            // counts first, so after a delete the count shows 0 selected.
            switch (msg.what) {
                // 全选
                case 2: {
                    refreshSelectionCount();
                    loadingView.onHideView();
                    adapter.notifyDataSetChanged();
                    break;
                }
                // 删除完成
                case 3: {
                    refreshSelectionCount();
                    loadingView.onHideView();
                    queryCursor(adapter.getQueryHandler(), null, true);
                    break;
                }

                default:
                    break;
            }
        }
    };

    // endregion

    // ====================================================
    // Abstract functions
    // ====================================================
    // region Abstract functions

    /**
     * 获取内容URI
     */
    public abstract Uri getContentUri();

    /**
     * 获取条件
     */
    public abstract String getSelection();

    /**
     * 获取排序语句
     */
    public abstract String getSortOrder();

    /**
     * 绑定项目
     */
    public abstract void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean);

    // endregion
}
