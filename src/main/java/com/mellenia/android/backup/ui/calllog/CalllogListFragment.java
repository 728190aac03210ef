/*
 * Shows the paged call-log backup from the server, one row per number, and deletes selected
 * numbers from the server. Selection is kept by phone number in selectedNumbers, not by row, and
 * the fragment handles it itself. Delete runs in steps: confirmation, SelectedNumbersTask, handler
 * MESSAGE_IDS, the server request with id 260, deleteListener, DeleteSelectedTask and
 * MESSAGE_NULL. Tapping a row outside edit mode opens the detail screen for request 1026. The
 * detail screen's result lowers the row's total count, or removes the row.
 */
package com.mellenia.android.backup.ui.calllog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.net.parser.json.CalllogParser;
import com.mellenia.android.net.request.CalllogRequest;
import com.mellenia.android.ui.dialog.FragmentDialog;
import com.mellenia.android.ui.listener.OnConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalllogListFragment extends BaseBackupListFragment {

    /**
     * Selected phone numbers used as keys. The Boolean value is never read. Rows that share a
     * number are checked and removed together.
     */
    private Map<String, Boolean> selectedNumbers = null;

    @Override
    protected void setupView() {
        super.setupView();

        // Stops the base class from handling row selection, because selection here is by number.
        checkable = false; // 不可以自己处理选择动作

        selectedNumbers = new HashMap<String, Boolean>();
        controlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
    }

    @Override
    protected void onRefreshPage(int page) {
        // Each page is requested separately, and newRequestHandler ties the response to its page.
        CalllogRequest.queryList(newRequestHandler(page), page);
    }

    @Override
    public List<IBackupBean> parseResponse(String json) {
        return CalllogParser.parseList(json, mPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result from the detail screen opened in onItemClick. Example: a row with totalCount
            // 5 and delete_count 2 is set to 3. With delete_count 5 the row is removed.
            case 1026:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String number = data.getStringExtra("number");
                    int count = data.getIntExtra("delete_count", 0);
                    // Applies only if a row was clicked and the list is not empty. The number
                    // check makes sure the row at clickedPosition is still the one that was
                    // opened.
                    if (clickedPosition >= 0 && items.size() > 0) {
                        CalllogBean callLog = (CalllogBean) items.get(clickedPosition);
                        if (callLog.getNumber().equals(number)) {
                            int totalCount = callLog.getTotalCount() - count;
                            if (totalCount == 0) {
                                items.remove(clickedPosition);
                            } else {
                                callLog.setTotalCount(totalCount);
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
    public void onItemClick(int position, IBackupBean item) {
        if (!isEditCheck()) {
            // 如果不是编辑模式就启动详细Activity
            BackupDetailFragActivity.startForResult(getActivity(), 1, 2, item, 1026);
        }

        // Called on every click. toggleSelection changes nothing unless the control bar is
        // visible.
        toggleSelection(position, items.get(position));
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, final IBackupBean item) {
        BaseBackupItemView.bindCallLogItem(mContext, holder, item, searchKeyword);

        holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);

        // 设置底部的Load More
        updateLoadMoreFooter(holder, position);

        final CalllogBean callLog = (CalllogBean) item;
        // The position is stored as a tag, so the listeners read the row they belong to when
        // clicked instead of holding a stale value.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press enters edit mode and selects that row's number in one step.
                enterEditMode();
                setNumberSelected((Integer) v.getTag(), true);
                return true;
            }
        });

        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
        // Checked state comes from the number, so every row with a selected number shows as
        // checked.
        holder.checkBox.setChecked(selectedNumbers.containsKey(callLog.getNumber()));
        holder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // The checkbox has already toggled, so its new state becomes the selection.
                setNumberSelected(position, ((CheckBox) v).isChecked());
            }
        });
    }

    @Override
    public void onSelectContextMenu(int menuId) {
    }

    @Override
    public void onIdsLoaded(ArrayList<Long> ids) {
    }

    @Override
    public void setEditCheck(boolean edit) {
        if (!edit) {
            // Leaving edit mode clears the selection. Entering it keeps the selection.
            selectedNumbers.clear();
        }
        super.setEditCheck(edit);
    }

    /**
     * 260 is the id given to the delete request in handler message MESSAGE_IDS. On success the rows are
     * removed locally. On failure only the loading view is hidden and the selection is kept.
     */
    private CommonHttpHandler.HttpResultListener deleteListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(Object requestId, Object result, String requestJson) {
            switch ((Integer) requestId) {
                case 260:
                    // Adds the number of selected numbers. It must run before DeleteSelectedTask,
                    // which clears selectedNumbers.
                    deletedCount += selectedNumbers.size();
                    // Run here on the UI thread, where the adapter reads items.
                    new DeleteSelectedTask().run();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object requestId, Object result, int statusCode, String msg) {
            switch ((Integer) requestId) {
                case 260:
                    messageView.onHideView();
                    break;
            }
        }
    };

    private void toggleSelection(final int position, IBackupBean item) {
        if (controlView.getVisibility() == View.VISIBLE) {
            if (!selectedNumbers.containsKey(((CalllogBean) item).getNumber())) {
                // 以前没有选择，保存选择
                setNumberSelected(position, true);
            } else {
                // 以前已经选择，取消选择
                setNumberSelected(position, false);
            }
        }
    }

    private void setNumberSelected(int position, boolean selected) {
        // A negative position is ignored.
        if (position < 0) {
            return;
        }

        CalllogBean callLog = (CalllogBean) items.get(position);

        if (selected) {
            selectedNumbers.put(callLog.getNumber(), selected);
        } else {
            selectedNumbers.remove(callLog.getNumber());
        }

        // showSelectionCount refreshes the control bar with the selected count and the total row
        // count.
        showSelectionCount();
        // Redraws every row, so the checkboxes for rows that share the number update too.
        adapter.notifyDataSetChanged();
    }

    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {

        @Override
        public void onClick(int mode) {
            switch (mode) {
                case ALL_SELECT:
                    // The loading view stays up until SelectAllTask's MESSAGE_NULL hides it.
                    messageView.onShowLoadView();

                    MelleniaAPI.runTask(new SelectAllTask());
                    break;
                case ALL_CANCEL:
                    selectedNumbers.clear();
                    adapter.notifyDataSetChanged();
                    showSelectionCount();
                    break;
                case SHARE:
                    openSelectedDetail();
                    break;
                case DELETE:
                    FragmentDialog dialog = new FragmentDialog(mContext, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            messageView.onShowLoadView();
                            // Starts the delete chain. The rows are removed locally only after the
                            // server reports success for request 260.
                            MelleniaAPI.runTask(new SelectedNumbersTask());
                        }
                    });
                    dialog.show();
                    dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedNumbers.size()));
                    break;
            }
        }
    };

    /**
     * MESSAGE_NULL refreshes the bar, loading view and list after select-all or a local delete.
     * MESSAGE_IDS sends the server delete for the given numbers.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_NULL:
                    showSelectionCount();
                    messageView.onHideView();
                    adapter.notifyDataSetChanged();
                    break;
                case MESSAGE_IDS:
                    ArrayList<String> numbers = (ArrayList<String>) msg.obj;
                    // An empty selection sends no request, and the loading view stays shown.
                    if (numbers == null || numbers.size() <= 0) {
                        return;
                    }

                    // 此处只需要请求接口即可，不需要对数据进行处理
                    CalllogRequest.deleteBackup(new CommonHttpHandler(mContext, 260, null, deleteListener),
                            numbers);
                    break;
            }
        }
    };

    /**
     * Copies the selected numbers into a list and passes it to the handler as MESSAGE_IDS.
     */
    private class SelectedNumbersTask implements Runnable {

        public void run() {

            ArrayList<String> numbers = new ArrayList<String>();
            Iterator<Map.Entry<String, Boolean>> iter = selectedNumbers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Boolean> entry = iter.next();
                numbers.add(entry.getKey());
            }

            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_IDS;
            msg.obj = numbers;
            handler.sendMessage(msg);
        }
    }

    private void showSelectionCount() {
        controlView.showMode(selectedNumbers.size(), items != null ? items.size() : 0);
    }

    private void openSelectedDetail() { // 打开
        // Uses the first number the map's iterator returns, then the first row with that number.
        Iterator<Map.Entry<String, Boolean>> iter = selectedNumbers.entrySet().iterator();
        if (iter.hasNext()) {
            Map.Entry<String, Boolean> entry = iter.next();

            Iterator<IBackupBean> itemIter = items.iterator();
            while (itemIter.hasNext()) {
                IBackupBean item = itemIter.next();
                if (!entry.getKey().equals(((CalllogBean) item).getNumber())) {
                    continue;
                }

                CalllogActions.showActionMenu(mContext, (CalllogBean) item);
                break;
            }
        }
    }

    private class SelectAllTask implements Runnable {

        public void run() {
            // Locks items while reading it. DeleteSelectedTask takes the same lock.
            synchronized (items) {
                Iterator<IBackupBean> iter = items.iterator();
                while (iter.hasNext()) {
                    IBackupBean item = iter.next();
                    selectedNumbers.put(((CalllogBean) item).getNumber(), true);
                }

                // 发送消息
                handler.sendEmptyMessage(MESSAGE_NULL);
            }
        }
    }

    private class DeleteSelectedTask implements Runnable {

        public void run() {
            synchronized (items) {
                int count = items.size();
                if (count > 0) {
                    // Removing by index from the end keeps the lower indexes valid. Example:
                    // [A,B,A] with A selected: i=2 removes A, i=1 keeps B, i=0 removes A, leaving
                    // [B]. A forward loop would skip the element that moves into a removed slot.
                    for (int i = count - 1; i >= 0; i--) { // 必须反向删除
                        CalllogBean item = (CalllogBean) items.get(i);
                        if (!selectedNumbers.containsKey(item.getNumber())) {
                            continue;
                        }

                        // 删除
                        items.remove(i);
                    }
                }

                // 清除已选择
                selectedNumbers.clear();
                // 发送消息
                handler.sendEmptyMessage(MESSAGE_NULL);
            }
        }
    }
}
