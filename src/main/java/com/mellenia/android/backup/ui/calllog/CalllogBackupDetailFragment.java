/*
 * Shows the calls to or from one number as stored in the backup file, with a summary header of
 * counts and talk time. setupView puts a CallLogSummaryView above the list, fills it with a
 * contact found on the device, and then starts two background tasks. LoadCallStatsTask reads the
 * backup JSON, adds each matching call to the list and totals it. LoadContactTask looks for a
 * matching contact in the same file. Both tasks hand their results to the handler, which updates
 * the header on the thread that owns its looper. The fragment is read-only: clicks and context
 * menus do nothing.
 */
package com.mellenia.android.backup.ui.calllog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.db.contact.ContactHelper;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.comparator.CalllogComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.CallLogSummaryView;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalllogBackupDetailFragment extends BaseJsonListFragment {

    /**
     * Summary header added above the list rows. The stats task fills it with totals, and both
     * handler messages update it.
     */
    private CallLogSummaryView statsView = null;
    /**
     * The call log passed in by the caller. Its number is the key that each task matches records
     * against.
     */
    private CalllogBean callLog = null;

    /**
     * Bound to the looper of the thread that built the fragment. Message 1 redraws the header
     * after the stats task has set its totals. Message 2 carries a ContactBean from
     * LoadContactTask and puts it on the header.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    statsView.refreshView();
                    break;
                case 2:
                    ContactBean bean = (ContactBean) msg.obj;
                    statsView.setContact(callLog.getNumber(), bean);
                    break;
            }
        }
    };

    @Override
    protected void setupData(Bundle state) {
        super.setupData(state);
        // Must run before setupView, because setupView and both tasks read callLog's number.
        callLog = (CalllogBean) getArguments().getSerializable("object");
    }

    @Override
    protected void setupView() {
        super.setupView();

        headTitleView.setButtonLeft(null, View.VISIBLE);
        headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
        headTitleView.setListener(mBackListener);
        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setTitle(getResString("backup_calllog_detail"));

        // A device lookup made in advance, so the header has a contact at once. LoadContactTask
        // may later replace it with a contact from the backup file.
        ContactBean bean = ContactHelper.findContactByNumber(mContext, callLog.getNumber());

        statsView = new CallLogSummaryView(mContext);
        mListView.addHeaderView(statsView);
        statsView.setContact(callLog.getNumber(), bean);

        // The two tasks run on their own, in no fixed order. Each one re-reads the whole backup
        // file.
        MelleniaAPI.runTask(new LoadCallStatsTask());
        MelleniaAPI.runTask(new LoadContactTask());
    }

    @Override
    public String getCacheKey() {
        // Used as the cache key passed with every progress update in LoadCallStatsTask.
        return MRes.getResString(mContext, "backup_calllog");
    }

    @Override
    public String getArrayName() {
        // Top-level key of the backup JSON object that holds the call records.
        return "calllog";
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
        // Orders the loaded rows with CalllogComparator whenever the list is updated.
        Collections.sort(items, new CalllogComparator());
    }

    @Override
    public void onItemClick(int position, IBackupBean item) {
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, final IBackupBean item) {
        BaseBackupItemView.bindCallLogItem(mContext, holder, item, searchKeyword);

        // Hides the arrow and drops any long-click handler, so rows here open nothing and start no
        // selection.
        holder.arrowIcon.setVisibility(View.GONE);
        holder.itemLayout.setOnLongClickListener(null);
    }

    @Override
    public void onSelectContextMenu(int menuId) {
    }

    @Override
    public void onIdsLoaded(ArrayList<Long> ids) {
    }

    /**
     * Rebuilds the list and the totals from the backup file. jsonLoader.finish is called on every
     * path: empty file, empty array, parse failure and normal end.
     */
    protected class LoadCallStatsTask implements Runnable {

        public void run() {
            long totalCount = 0, outCount = 0, inCount = 0, missCount = 0;
            long totalTime = 0, outTime = 0, inTime = 0;

            String backupPath = BackupConfig.getInstance().getPath();
            // Builds the backup file name from the configured path and prefix plus
            // FormatUtils.getFileExtension(0). LoadContactTask builds the same name.
            String backupContent = FileUtils.readFile(backupPath + BackupConfig.getInstance().getPrefix() + FormatUtils
                    .getFileExtension(0));
            // Without content there is nothing to parse, so the loader is closed straight away.
            if (TextUtils.isEmpty(backupContent)) {
                jsonLoader.finish();
                return;
            }

            String cacheKey = getCacheKey();
            try {
                JSONObject jo = new JSONObject(backupContent);
                JSONArray ja = jo.getJSONArray(getArrayName());
                if (ja != null && ja.length() > 0) {
                    float progress = 0;

                    final int count = ja.length();
                    // Stops early once the fragment is marked destroyed. The counts gathered so
                    // far are still published.
                    for (int i = 0; i < count && !destroyed; i++) {
                        // A parse error in one record skips only that record and the loop goes on.
                        try {
                            // 循环处理JSON数据
                            jo = ja.getJSONObject(i);

                            CalllogBean item = (CalllogBean) createBean();
                            item.toBean(jo);
                            // Keeps only records whose number equals the shown number. Records
                            // with a null number are skipped.
                            if (item.getNumber() == null || !item.getNumber().equals(callLog.getNumber())) {
                                continue;
                            }
                            // Every matching record counts toward the total, including types that
                            // the switch below ignores.
                            totalCount++;

                            // Incoming and outgoing calls add their duration to their own time and
                            // to the total time. Missed calls only raise missCount.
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
                                default:
                                    break;
                            }

                            // 显示进度
                            progress = (float) i / count * 1000;
                            jsonLoader.updateProgress(cacheKey, item.getBTitle(), (int) progress);
                            // Only matching records reach the list.
                            addBean(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    jsonLoader.finish();

                    // The totals are stored on the header here, and message 1 then redraws it on
                    // the handler's thread.
                    statsView.setCallCounts(totalCount, outCount, inCount, missCount);
                    statsView.setCallTimes(totalTime, outTime, inTime);
                    handler.sendEmptyMessage(1);
                } else {
                    jsonLoader.finish();
                }
            } catch (JSONException e) {
                // A top-level parse failure, such as a missing "calllog" key, still closes the
                // loader. The header keeps its initial state.
                e.printStackTrace();
                // 加载完成
                jsonLoader.finish();
            }
        }
    }

    /**
     * Looks in the backup file's contacts for one whose phone list holds the shown number, and
     * sends it to the handler.
     */
    private class LoadContactTask implements Runnable {

        @Override
        public void run() {
            String backupPath = BackupConfig.getInstance().getPath();
            String backupContent = FileUtils.readFile(backupPath + BackupConfig.getInstance().getPrefix() + FormatUtils
                    .getFileExtension(0));
            if (TextUtils.isEmpty(backupContent)) {
                return;
            }

            try {
                JSONObject jo = new JSONObject(backupContent);
                // The contacts sit in a "contact" array inside a "contact" object. If either key
                // is missing, the catch below ends the task.
                JSONArray ja = jo.getJSONObject("contact").getJSONArray("contact");

                final int count = ja != null ? ja.length() : 0;
                ContactBean match = null;
                for (int i = 0; i < count && !destroyed; i++) {
                    ContactBean item = new ContactBean();
                    item.toBean(ja.getJSONObject(i));

                    // Contacts without phone numbers cannot match.
                    if (item.getPhoneList() == null) {
                        continue;
                    }

                    // The break leaves only the phone loop. The outer loop goes on, so a later
                    // matching contact replaces an earlier one.
                    for (IBackupBean bean : item.getPhoneList()) {
                        if (callLog.getNumber().equals(((ContactPhoneBean) bean).getNumber())) {
                            match = item;
                            break;
                        }
                    }
                }

                // With no match the header keeps the contact found on the device in setupView.
                if (match == null) {
                    return;
                }

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = match;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
