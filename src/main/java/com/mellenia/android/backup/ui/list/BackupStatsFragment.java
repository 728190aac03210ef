/*
 * Shows a signed-in user's backup statistics fetched from cloud services: call statistics,
 * conversation statistics and a third statistic set. messageListener starts the three requests
 * with task ids 258, 259 and 260. httpListener's success handler parses each response into beans
 * passed to sendItemMessage under item ids 2 to 11, then requests contact details as task 257 for
 * the most-called number. retryCount is shared by the three requests and counts both empty
 * responses and failures; once a failure brings it to 3, the network error view is shown. When
 * signed out, onResume clears the views and shows the login prompt, and checkLogin opens the login
 * screen with request code 1025, whose result restarts loading.
 */
package com.mellenia.android.backup.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.cloud.api.CloudStatisticApi;
import com.mellenia.android.cloud.parse.backup.BackupCallLogParser;
import com.mellenia.android.parse.backup.BackupJsonParser2;
import com.mellenia.android.parse.backup.BackupQueryHelper;
import com.mellenia.android.cloud.parse.backup.BackupStatisticParser;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

/**
 * 统计界面
 */
public class BackupStatsFragment
        // ====================================================
        extends BaseBackupSummaryFragment
        // ====================================================
        implements MelleniaAPIUtils.Defs {
    // ====================================================
    // Override BasePageFragment
    // ====================================================
    // region Override BasePageFragment

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // 初始化变量
        backupType = 1;
    }

    /**
     * Both the loading view's retry action and its login action go to messageListener.
     */
    @Override
    protected void setupView() {
        super.setupView();
        loadingView.setMsgListener(messageListener);
    }

    // endregion

    // ====================================================
    // Override BaseV4Fragment
    // ====================================================
    // region Override BaseV4Fragment

    @Override
    public void onResume() {
        // Each resume checks login. Signed out resets the views and shows the login prompt; signed
        // in refetches only while the loading view is still visible.
        super.onResume();
        if (BaseApplication.getApplication().getUserInfo() == null) {
            resetViews();
            loadingView.onCheckNoLoginMsgView();
        }
        else if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.onShowLoadView();
            messageListener.onClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1025: {
                // Request 1025 comes from checkLogin. If the user is still signed out the prompt
                // stays; a signed-in OK result reloads all three statistics.
                if (BaseApplication.getApplication().getUserInfo() == null) {
                    loadingView.onCheckNoLoginMsgView();
                }
                else {
                    // 如果登录成功
                    if (resultCode == Activity.RESULT_OK) {
                        messageListener.onClick();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // endregion

    // ====================================================
    // UI操作
    // ====================================================
    // region UI操作

    private void checkLogin() {
        // Does nothing when a user is already signed in.
        if (BaseApplication.getApplication().getUserInfo() == null) {
            loadingView.onCheckNoLoginMsgView();
            startActivityForResult(new Intent(mContext, UserLoginActivity.class)
                    , 1025);
        }
    }

    // endregion

    // ====================================================
    // Override BaseBackupSummaryFragment
    // ====================================================
    // region Override BaseBackupSummaryFragment

    /**
     * 重新加载
     */
    private LoadingMessageView.OnClickListener messageListener = new LoadingMessageView.OnClickListener() {
        @Override
        public void onClick() {
            // Resets retryCount so the three new requests count from 0, then starts all three;
            // each load method checks login on its own.
            retryCount = 0;
            loadCallData();
            loadMessageData();
            loadBrowserData();
        }

        @Override
        public void onLogin() {
            checkLogin();
        }
    };

    @Override
    protected void loadCallData() {
        // Task id 258 tells httpListener to parse call statistics; these three requests pass no
        // cookie.
        if (BaseApplication.getApplication().getUserInfo() != null) {
            final CommonHttpHandler httpHandler = new CommonHttpHandler(mContext
                    , Integer.valueOf(258)
                    , null
                    , httpListener);
            CloudCallLogApi.getCallStatistic(httpHandler);
        }
    }

    @Override
    protected void loadMessageData() {
        if (BaseApplication.getApplication().getUserInfo() != null) {
            final CommonHttpHandler httpHandler = new CommonHttpHandler(mContext
                    , Integer.valueOf(259)
                    , null
                    , httpListener);
            CloudMessageApi.getContactGroup(httpHandler);
        }
    }

    @Override
    protected void loadBrowserData() {
        if (BaseApplication.getApplication().getUserInfo() != null) {
            final CommonHttpHandler httpHandler = new CommonHttpHandler(mContext
                    , Integer.valueOf(260)
                    , null
                    , httpListener);
            CloudStatisticApi.getStatistic(httpHandler);
        }
    }


    /**
     * The number is sent both as the request parameter and as the cookie, so the success handler
     * knows which number the returned contact belongs to. Nothing is sent for a null record or an
     * empty number.
     */
    private void loadContactDetail(CalllogBean calllogBean) {
        if (BaseApplication.getApplication().getUserInfo() != null
                && calllogBean != null
                && !TextUtils.isEmpty(calllogBean.getNumber())) {
            // 创建HTTP请求处理器
            final CommonHttpHandler httpHandler = new CommonHttpHandler(mContext
                    , Integer.valueOf(257)
                    , calllogBean.getNumber()
                    , httpListener);

            CloudContactApi.getContactDetailByNumber(httpHandler, calllogBean.getNumber());
        }
    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object taskId, Object cookie, String response) {
            // taskId is the Integer given to CommonHttpHandler, so each case matches one load
            // method.
            switch ((Integer) taskId) {
                // 获取号码对应的联系人
                case 257: {
                    ContactBean contactBean = BackupQueryHelper.parseContact(response);
                    if (contactBean != null) {
                        // The cookie is the phone number that loadContactDetail passed with the
                        // request.
                        String number = (String) cookie;
                        contactInfoView.setContact(number, contactBean);
                    }
                    break;
                }
                // 通话统计
                case 258: {
                    // maxIn reads max_in and maxOut reads max_out; messages 4 and 3 below follow
                    // that pairing.
                    String callMax = BaseParseAPI.getString("call_max", response);
                    String callLast = BaseParseAPI.getString("call_last", response);
                    String maxIn = BaseParseAPI.getString("max_in", response);
                    String maxOut = BaseParseAPI.getString("max_out", response);

                    /// 生成对象
                    // 通话最多
                    CalllogBean callMaxLog = BackupCallLogParser.parseCallLog(callMax);
                    // call_max is parsed once more into callMaxLog so the same record can drive
                    // the contact lookup below.
                    sendItemMessage(2, BackupCallLogParser.parseCallLog(callMax));
                    // 最近一次
                    sendItemMessage(5, BackupCallLogParser.parseCallLog(callLast));
                    // 最大传入
                    sendItemMessage(4, BackupCallLogParser.parseCallLog(maxIn));
                    // 最大传出
                    sendItemMessage(3, BackupCallLogParser.parseCallLog(maxOut));

                    // 如果都未获取到
                    if (TextUtils.isEmpty(callMax)
                            && TextUtils.isEmpty(callLast)
                            && TextUtils.isEmpty(maxIn)
                            && TextUtils.isEmpty(maxOut)) {
                        // Only a response with all four fields empty counts as a failed attempt,
                        // and the item messages above have still been sent.
                        retryCount++;
                        // 发送重载事件
                        uiHandler.sendEmptyMessage(32);
                    }

                    // 加载联系人详细信息
                    loadContactDetail(callMaxLog);
                    // loadContactDetail skips a null record or a missing number, so an empty
                    // call_max sends no contact request.
                    break;
                }
                // 消息统计
                case 259: {
                    String convMax = BaseParseAPI.getString("conv_max", response);
                    String convLast = BaseParseAPI.getString("conv_last", response);
                    String maxIn = BaseParseAPI.getString("max_in", response);
                    // maxSent reads max_sent and feeds message 7; maxIn reads max_in and feeds
                    // message 8.
                    String maxSent = BaseParseAPI.getString("max_sent", response);

                    /// 生成对象
                    // 会话最多
                    sendItemMessage(6, BackupJsonParser2.parseConversation(convMax));
                    // 最近一次
                    sendItemMessage(9, BackupJsonParser2.parseConversation(convLast));
                    // 最多发送
                    sendItemMessage(7, BackupJsonParser2.parseConversation(maxSent));
                    // 最多接收
                    sendItemMessage(8, BackupJsonParser2.parseConversation(maxIn));
                    // 如果都未获取到
                    if (TextUtils.isEmpty(convMax)
                            && TextUtils.isEmpty(convLast)
                            && TextUtils.isEmpty(maxIn)
                            && TextUtils.isEmpty(maxSent)) {
                        // As with calls, only all four conversation fields empty counts as a
                        // failed attempt.
                        retryCount++;
                        uiHandler.sendEmptyMessage(32);
                    }
                    break;
                }
                // 统计
                case 260: {
                    // Only the max and last fields are read here; they become items 10 and 11.
                    final String mostVisited = BaseParseAPI.getString("max", response);
                    final String recent = BaseParseAPI.getString("last", response);

                    /// 生成对象
                    sendItemMessage(10, BackupStatisticParser.parseStatistic(mostVisited));
                    sendItemMessage(11, BackupStatisticParser.parseStatistic(recent));

                    // 如果都未获取到
                    if (TextUtils.isEmpty(mostVisited) && TextUtils.isEmpty(recent)) {
                        // Both fields empty counts as a failed attempt.
                        retryCount++;
                        uiHandler.sendEmptyMessage(32);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object taskId, Object cookie, int errCode, String msg) {
            // Failures of task 257 are ignored. Because retryCount is shared, one empty response
            // followed by two failed requests counts 1, 2, 3, and the third step shows the network
            // error view.
            switch ((Integer) taskId) {
                case 258:
                case 259:
                case 260: {
                    retryCount++;
                    // 如果失败达到3次
                    if (retryCount >= 3) {
                        loadingView.onShowNetErrorMsgView();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // endregion
}
