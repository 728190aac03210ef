/*
 * Lists the device's own call log entries for one number and lets the user select, share or delete
 * them. A summary header shows counts and talk time. The list comes from CallLog.Calls through a
 * CallLogBackup provider, filtered by number and newest first. The counts come from a separate
 * cursor in LoadStatsTask. Deleting runs DeleteCallsTask off the UI thread. taskHandler message 2
 * then reloads the header and list and records the running delete count in the activity result.
 * CalllogListFragment reads that result to adjust or drop its row for the number.
 */
package com.mellenia.android.backup.ui.calllog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.backup.db.contact.ContactHelper;
import com.mellenia.android.backup.ui.list.BackupListFragment2;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.CallLogSummaryView;
import com.mellenia.android.ui.dialog.FragmentDialog;
import com.mellenia.android.ui.listener.OnConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.Iterator;
import java.util.Map;

/**
 * 查看通话记录
 */
public class CalllogDetailFragment extends BackupListFragment2 implements ListControlView.Mode {

    /**
     * Header view above the rows. LoadStatsTask fills it, and taskHandler message 1 redraws it.
     */
    private CallLogSummaryView statsView = null;
    private CalllogBean callLog = null;
    /**
     * Device contact for the number, looked up in setupView and passed to the action menu when
     * sharing.
     */
    private ContactBean contact = null;
    /**
     * Running total of calls deleted while the screen is open. Each delete adds to it, so the
     * activity result always carries the sum. For example, deleting 2 and then 3 calls reports 5.
     */
    private int deletedCount = 0; // 已删除的数据

    private HeadTitleView.OnHeadTitleListener headListener = new HeadTitleView.OnHeadTitleListener() {

        @Override
        public void onClickTitle() {
        }

        // The right button shows "cancel" only in edit mode (see enterEditMode). Tapping it hides
        // the button again and leaves edit mode.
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

    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {

        @Override
        public void onClick(int mode) {
            // SHARE acts on one selected call. DELETE asks for confirmation first. ALL_CANCEL
            // clears the selection here on the UI thread. ALL_SELECT shows the loading view while
            // SelectAllTask runs.
            switch (mode) {
                case SHARE:
                    openFirstSelected();
                    break;
                case DELETE:
                    FragmentDialog dialog = new FragmentDialog(mContext, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            loadingView.onShowLoadView();

                            MelleniaAPI.runTask(new DeleteCallsTask());
                        }
                    });
                    dialog.show();
                    // The message is set after show(), with the count of selected items at the
                    // moment the dialog opens.
                    dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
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
            }
        }
    };

    @Override
    protected void setupData(Bundle state) {
        super.setupData(state);

        // The provider has to be set here, because LoadStatsTask and DeleteCallsTask's follow-up
        // query both use dataProvider.
        dataProvider = new CallLogBackup(); // 设置Provider

        callLog = (CalllogBean) getArguments().getSerializable("object");
        // Turns off the base list's edit hint for this screen.
        showEditHint = false;
    }

    @Override
    protected void setupView() {
        super.setupView();

        headTitleView.setButtonLeft(null, View.VISIBLE);
        headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
        headTitleView.setListener(headListener);
        headTitleView.setButtonRight(getRDraw("ic_more"), View.GONE);
        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setTitle(getResString("backup_calllog_detail"));

        // Kept in a field so that openFirstSelected can pass the contact to the action menu.
        contact = ContactHelper.findContactByNumber(mContext, callLog.getNumber());

        statsView = new CallLogSummaryView(mContext);
        mListView.addHeaderView(statsView);
        statsView.setContact(callLog.getNumber(), contact);

        // The control bar offers only share, select-all and delete.
        listControlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);

        MelleniaAPI.runTask(new LoadStatsTask());
    }

    @Override
    public Uri getContentUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        StringBuffer sb = new StringBuffer();
        sb.append(CallLog.Calls.NUMBER);
        sb.append(" == ");
        // 转义双引号
        sb.append("\"").append(String.valueOf(callLog.getNumber()).replace("\"", "\"\"")).append("\"");

        return sb.toString();
    }

    @Override
    public String getSortOrder() {
        // Newest calls first.
        return CallLog.Calls.DATE + " DESC";
    }

    @Override
    public void onItemClick(int position, IBackupBean item) {
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, final IBackupBean item) {
        // Passes no search keyword, so no text is highlighted.
        BaseBackupItemView.bindCallLogItem(mContext, holder, item, null);

        holder.arrowIcon.setVisibility(View.GONE);
    }

    @Override
    protected void enterEditMode() {
        super.enterEditMode();

        headTitleView.setTextRight(getRString("cancel"), View.VISIBLE);
    }

    @Override
    public void onSelectContextMenu(int menuId) {
    }

    private void openFirstSelected() { // 打开
        // Only the first entry returned by the selection map's iterator is used. Any other
        // selected calls are ignored.
        Iterator<Map.Entry<Long, IBackupBean>> iter = selectedItems.entrySet().iterator();
        if (iter.hasNext()) {
            Map.Entry<Long, IBackupBean> entry = iter.next();

            CalllogActions.showActionMenu(mContext, contact, (CalllogBean) entry.getValue());
        }
    }

    /**
     * Counts this number's calls straight from the device call log. It reuses getSelection so the
     * totals match the list.
     */
    private class LoadStatsTask implements Runnable {

        public void run() {
            long totalCount = 0, outCount = 0, inCount = 0, missCount = 0;
            long totalTime = 0, outTime = 0, inTime = 0;
            Cursor cursor = dataProvider.queryCursor(mContext, getSelection());
            if (cursor != null) {
                // The total is the cursor's row count, so rows that fail to read or have other
                // types still count.
                totalCount = cursor.getCount();
                if (cursor.moveToFirst()) {
                    // 循环处理数据
                    do {
                        // 读取对象
                        CalllogBean item = (CalllogBean) dataProvider.readBean(mContext, cursor);
                        if (item == null) {
                            // In a do-while loop, continue jumps to the moveToNext condition, so
                            // the cursor still moves on past an unreadable row.
                            continue;
                        }

                        switch (item.getType()) {
                            case CallLog.Calls.INCOMING_TYPE:
                                totalTime += item.getDuration();
                                inCount++;
                                inTime += item.getDuration();
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                totalTime += item.getDuration();
                                outCount++;
                                outTime += item.getDuration();
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                missCount++;
                                break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // If the cursor is null, all zeros are published.
            statsView.setCallCounts(totalCount, outCount, inCount, missCount);
            statsView.setCallTimes(totalTime, outTime, inTime);
            taskHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Deletes each selected call by its map key and then reports back through taskHandler message
     * 2.
     */
    private class DeleteCallsTask implements Runnable {

        public void run() {
            CallLogBackup backup = new CallLogBackup();

            Iterator<Map.Entry<Long, IBackupBean>> iter = selectedItems.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, IBackupBean> entry = iter.next();

                backup.deleteCallLog(mContext, entry.getKey());
            }

            // The count is added before the selection is cleared, because it is read from
            // selectedItems.size().
            deletedCount += selectedItems.size();
            selectedItems.clear();
            taskHandler.sendEmptyMessage(2);
        }
    }

    private Handler taskHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    statsView.refreshView();
                    break;
                // Runs after a delete. The bar now shows the cleared selection, the loading view
                // closes, and the stats and list are reloaded. The number and cumulative delete
                // count then become the activity result that CalllogListFragment handles for
                // request 1026.
                case 2:
                    refreshSelectionCount();
                    loadingView.onHideView();
                    MelleniaAPI.runTask(new LoadStatsTask());
                    queryCursor(adapter.getQueryHandler(), null, true);

                    Intent intent = new Intent();
                    intent.putExtra("number", callLog.getNumber());
                    intent.putExtra("delete_count", deletedCount);
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    break;
            }
        }
    };
}
