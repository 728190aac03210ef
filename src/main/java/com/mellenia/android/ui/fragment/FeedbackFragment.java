/*
 * Shows one feedback entry so it can be added, viewed, edited or replied to. setupData reads the
 * entry from the 'object' argument. A null entry means add mode, which shows only the edit fields;
 * an existing entry shows its info and, depending on role and reply state, its reply section.
 * Header taps and the reply button send requests tagged 257 to 260, and httpListener switches on
 * that tag to update the shared feedback object, broadcast the change within the app package and
 * refresh the views. Editing is offered only to the entry's author before any reply, and replying
 * only to the ADMIN_USER_ID user.
 */
package com.mellenia.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.UserFeedbackAPI;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.UserBaseBean;
import com.mellenia.android.api.bean.UserFeedbackBean;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.util.ToastUtil;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * 编辑意见反馈界面
 */
public class FeedbackFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
    private HeadTitleView headTitleView = null;
    private ImageView avatarView = null;
    private TextView nameView = null;
    private TextView idView = null;
    private TextView updateDateView = null;

    /**
     * Input fields used in add mode and in edit mode.
     */
    private View editLayout = null; // 编辑
    private EditText titleEdit = null;
    private EditText contentEdit = null;

    /**
     * Read-only view of a saved entry, including its app and device details.
     */
    private View infoLayout = null; // 显示
    private TextView titleView = null;
    private TextView contentView = null;
    private TextView appVersionView = null;
    private TextView manufacturerView = null;

    private View replyLayout = null;
    private ImageView replyAvatarView = null;
    private TextView replyNameView = null;
    private TextView replyDateView = null;
    private Button replyButton = null;
    private TextView replyContentView = null;
    private EditText replyEdit = null;

    /**
     * Filled from the tag-260 response; it holds the replier's info shown to a non-admin viewer.
     */
    private UserBaseBean replyUser = null;
    private UserInfoBean currentUser = null;
    /**
     * State shared by every handler: it stays null until an add succeeds and is then reused, so
     * later header taps act as edits of that entry.
     */
    private UserFeedbackBean feedback = null; // 为空表示添加

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_feedback_addedit"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // A missing 'object' argument leaves feedback null, which selects add mode.
        feedback = (UserFeedbackBean) getArguments().getSerializable("object");
    }

    @Override
    protected void setupView() {
        headTitleView = (HeadTitleView) getRView(mView, "head_title_view");

        avatarView = (ImageView) getRView(mView, "iv_icon");
        nameView = (TextView) getRView(mView, "tv_user_name");
        idView = (TextView) getRView(mView, "tv_user_id");
        updateDateView = (TextView) getRView(mView, "tv_update_date");

        editLayout = getRView(mView, "ll_edit");
        titleEdit = (EditText) getRView(mView, "et_title");
        contentEdit = (EditText) getRView(mView, "et_content");

        infoLayout = getRView(mView, "ll_info");
        titleView = (TextView) getRView(mView, "title");
        contentView = (TextView) getRView(mView, "content");

        appVersionView = (TextView) getRView(mView, "app_version");
        manufacturerView = (TextView) getRView(mView, "manufacturer");

        replyLayout = getRView(mView, "ll_reply");
        replyAvatarView = (ImageView) getRView(mView, "iv_reply_user");
        replyNameView = (TextView) getRView(mView, "tv_reply_name");
        replyDateView = (TextView) getRView(mView, "tv_reply_date");
        replyButton = (Button) getRView(mView, "btn_reply");
        replyContentView = (TextView) getRView(mView, "reply_content");
        replyEdit = (EditText) getRView(mView, "et_reply_content");
        // 当前用户
        currentUser = BaseApplication.getApplication().getUserInfo();

        // 编辑或显示
        if (feedback == null) {
            headTitleView.setTitle(getResString("feedback_add"));
            headTitleView.setTextRight(getRString("submit"), View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
        } else {
            // The edit fields are pre-filled even in view mode, so switching to edit with the
            // right header button shows the stored text. title must be non-null for setSelection
            // to place the cursor at its end.
            titleEdit.setText(feedback.title);
            contentEdit.setText(feedback.content);
            titleEdit.setSelection(feedback.title.length());
            // 信息
            showInfo();
            // showReply chooses how the reply section looks from reply_user_id and the viewer's
            // role.
            showReply();
        }
        // 头
        bindHeader();
        // 头部
        headTitleView.setButtonLeft(null, View.VISIBLE);
        headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
        // titleListener reads feedback at the moment of each tap, so it follows changes made later
        // by the HTTP callbacks.
        headTitleView.setListener(titleListener);
        replyButton.setOnClickListener(replyClickListener);
    }

    /**
     * 绑定头信息
     */
    private void bindHeader() {
        // Starts as the current time, which is what add mode shows; view mode overwrites it with
        // the entry's update_date.
        String updateDate = DateUtils.getCurrentDate(DateUtils.dateFormatYMDHMS);
        if (feedback == null) {
            if (currentUser != null) {
                nameView.setText(currentUser.getUserName());
                updateDateView.setText(updateDate);
                loadAvatar(avatarView, currentUser.getSex(), currentUser.getAvatar());
            }
        } else {
            updateDate = DateUtils.getStringByFormat(feedback.update_date, DateUtils.dateFormatYMDHMS);
            nameView.setText(feedback.user.getNickName());
            updateDateView.setText(updateDate);
            loadAvatar(avatarView, feedback.user.getSex(), feedback.user.getAvatar());
        }
        // 系统维护人员才可以回复
        replyButton.setVisibility(View.GONE);
        // Admin branch: the reply header shows the admin's own name and avatar. For an entry with
        // no reply, the date shown stays the entry's update date and the reply button appears;
        // once the entry has a reply, reply_date is formatted instead.
        if (currentUser != null && currentUser.getUserId() == ADMIN_USER_ID) {
            if (feedback != null) {
                idView.setText(String.valueOf(feedback.user.getUserId()));
                idView.setVisibility(View.VISIBLE);
                // 是否回复
                if (feedback.reply_user_id <= 0) {
                    replyButton.setVisibility(View.VISIBLE);
                } else {
                    updateDate = DateUtils.getStringByFormat(feedback.reply_date, DateUtils.dateFormatYMDHMS);
                }
                replyNameView.setText(currentUser.getNickName());
                replyDateView.setText(updateDate);
                loadAvatar(replyAvatarView, currentUser.getSex(), currentUser.getAvatar());
            }
        } else {
            // Non-admin viewers of a replied entry fetch the replier's base info with tag 260; the
            // name and avatar are filled only when that response arrives.
            if (feedback != null && feedback.reply_user_id > 0) {
                String replyDate = DateUtils.getStringByFormat(feedback.reply_date, DateUtils.dateFormatYMDHMS);
                replyDateView.setText(replyDate);
                UserCenterAPI.getUserBaseInfo(new CommonHttpHandler(mContext, 260, null, httpListener), feedback.reply_user_id);
            }
        }
    }

    /**
     * 显示具体信息
     */
    private void showInfo() {
        if (feedback != null) {
            titleView.setText(feedback.title);
            contentView.setText(feedback.content);
            // 版本与机型
            appVersionView.setText(feedback.app_name + "(" + feedback.app_version + ")");
            manufacturerView.setText(feedback.manufacturer + "(" + feedback.model + ")" + " - " + feedback.android_version);
            // 显示状态
            headTitleView.setTitle(getResString("feedback_info"));
            editLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            // 编辑
            if (currentUser != null && currentUser.getUserId() == feedback.user.getUserId() && feedback.reply_user_id <= 0) {
                headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
            }
        }
    }

    /**
     * 显示回复信息
     */
    private void showReply() {
        if (feedback != null) {
            // 被回复的才显示
            if (feedback.reply_user_id > 0) {
                replyLayout.setVisibility(View.VISIBLE);
                String replyDate = DateUtils.getStringByFormat(feedback.reply_date, DateUtils.dateFormatYMDHMS);
                replyDateView.setText(replyDate);
                replyContentView.setText(feedback.reply_content);
                replyEdit.setText(feedback.reply_content);
                replyEdit.setSelection(feedback.reply_content.length());
                // 显示回复，不能编辑了
                replyContentView.setVisibility(View.VISIBLE);
                replyEdit.setVisibility(View.GONE);
            } else {
                if (currentUser != null && currentUser.getUserId() == ADMIN_USER_ID) {
                    // An admin cannot reply to their own entry, so the section stays hidden in
                    // that case.
                    if (feedback.user.getUserId() != ADMIN_USER_ID) {
                        replyLayout.setVisibility(View.VISIBLE);
                        replyContentView.setVisibility(View.GONE);
                        replyEdit.setVisibility(View.VISIBLE);
                    } else {
                        replyLayout.setVisibility(View.GONE);
                    }
                } else {
                    replyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 加载图标
     */
    private void loadAvatar(final ImageView imageView, final int sex, final FileAvatarBean avatarBean) {
        AvatarUpdateView.onShowUser(mContext, imageView, sex, avatarBean);
    }

    /**
     * 点击头事件
     */
    private HeadTitleView.OnHeadTitleListener titleListener = new HeadTitleView.OnHeadTitleListener() {
        @Override
        public void onClickTitle() {
        }

        @Override
        public void onClickLeft() {
            // Back closes the hosting activity, but only while the fragment is still attached to
            // it.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onClickRight() {
            // What the right button does depends on state. In add mode it submits. For the author,
            // the first tap in the info view swaps to the edit layout and relabels the button
            // 'submit', and a tap while editing submits. Taps from any other user do nothing.
            if (currentUser != null) {
                if (feedback == null) {
                    submit();
                } else if (currentUser.getUserId() == feedback.user.getUserId()) {
                    int visibility = infoLayout.getVisibility();
                    if (feedback != null && visibility == View.VISIBLE) {
                        editLayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.GONE);

                        headTitleView.setTitle(getResString("feedback_edit"));
                        headTitleView.setTextRight(getRString("submit"), View.VISIBLE);
                    } else {
                        submit();
                    }
                }
            }
        }
    };

    /**
     * 提交
     */
    private void submit() {
        // The title is checked before the content; an empty field only moves focus to it and shows
        // no message.
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // 内容
        if (TextUtils.isEmpty(title)) {
            titleEdit.requestFocus();
        } else if (TextUtils.isEmpty(content)) {
            contentEdit.requestFocus();
        } else {
            // Tag 257 adds the entry with the device maker, model, Android release, app name and
            // version. Tag 258 updates it only when the text has changed and no reply exists yet.
            if (feedback == null) {
                UserFeedbackAPI.add(new CommonHttpHandler(mContext, 257, null, httpListener),
                        Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, getRString("app_name"), MobileUtils.getVersionName(mContext),
                        title, content);
            } else if (feedback.title.equals(title) && feedback.content.equals(content)) {
                // If both the title and the content equal the stored values, a toast is shown and
                // no request is sent.
                ToastUtil.show(mContext, getRString("input_content_no_change"), Toast.LENGTH_SHORT);
            } else if (feedback.reply_user_id <= 0) {
                UserFeedbackAPI.update(new CommonHttpHandler(mContext, 258, null, httpListener), feedback.getId(), title, content);
            }
        }
    }

    /**
     * 点击回复
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The admin role is checked again at click time, so the button's visibility alone does
            // not allow a reply; empty text only moves focus.
            if (feedback != null && currentUser != null && currentUser.getUserId() == ADMIN_USER_ID) {
                String content = replyEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    replyEdit.requestFocus();
                } else {
                    // Tag 259; this is the only request here built with the two extra boolean
                    // flags.
                    UserFeedbackAPI.updateReply(new CommonHttpHandler(mContext, true, true, 259, null, httpListener),
                            feedback.getId(), content);
                }
            }
        }
    };

    /**
     * 网络监听
     */
    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object tag, Object passData, String response) {
            // The tag is the int passed to each CommonHttpHandler, boxed to an Integer, and it
            // picks which local state to update.
            switch ((Integer) tag) {
                // 添加意见反馈
                case 257:
                    // The new entry is built locally. Only its id comes from the response; the
                    // other fields copy the device, app and edit-box values, so the info view can
                    // be shown without reloading.
                    feedback = new UserFeedbackBean();
                    feedback.setId(BaseParseAPI.getLong("id", response));
                    feedback.manufacturer = Build.MANUFACTURER;
                    feedback.model = Build.MODEL;
                    feedback.android_version = Build.VERSION.RELEASE;
                    feedback.app_name = getRString("app_name");
                    feedback.app_version = MobileUtils.getVersionName(mContext);
                    feedback.title = titleEdit.getText().toString();
                    feedback.content = contentEdit.getText().toString();
                    feedback.update_date = System.currentTimeMillis();
                    feedback.user = new UserBaseBean();
                    // Without a current user, the entry's user keeps the default fields of a new
                    // UserBaseBean.
                    if (currentUser != null) {
                        feedback.user.setUserId(currentUser.getUserId());
                        feedback.user.setNickName(currentUser.getNickName());
                        feedback.user.setAvatar(currentUser.getAvatar());
                        feedback.user.setSex(currentUser.getSex());
                    }
                    // 显示具体信息
                    hideKeyboard(contentEdit);
                    // Broadcasts as 'add' so receivers in this package can insert the entry;
                    // showInfo then switches to view mode and offers 'edit' to the author.
                    broadcastFeedback("add", feedback);
                    showInfo();

                    ToastUtil.show(mContext, getRString("submit_succ"), Toast.LENGTH_SHORT);
                    break;
                // 修改意见反馈
                case 258:
                    // The local copy is patched from the edit boxes rather than fetched again, and
                    // the 'edit' broadcast lets receivers replace their copy.
                    if (feedback != null) {
                        feedback.title = titleEdit.getText().toString();
                        feedback.content = contentEdit.getText().toString();
                    }
                    // 显示具体信息
                    hideKeyboard(contentEdit);
                    broadcastFeedback("edit", feedback);
                    showInfo();

                    ToastUtil.show(mContext, getRString("submit_succ"), Toast.LENGTH_SHORT);
                    break;
                // 回复
                case 259:
                    if (feedback != null && currentUser != null) {
                        // Hides the reply button and stores the reply id, time and text locally,
                        // so showReply now shows the read-only reply.
                        replyButton.setVisibility(View.GONE);
                        feedback.reply_user_id = currentUser.getUserId();
                        feedback.reply_date = System.currentTimeMillis();
                        feedback.reply_content = replyEdit.getText().toString();

                        hideKeyboard(replyEdit);
                        broadcastFeedback("edit", feedback);
                        showReply();

                        ToastUtil.show(mContext, getRString("submit_succ"), Toast.LENGTH_SHORT);
                    }
                    break;
                // 获取用户信息
                case 260:
                    // Fills the reply header for non-admin viewers; a null parse result leaves it
                    // unchanged.
                    replyUser = UserCenterParseAPI.getUserBaseInfo(response);
                    if (replyUser != null) {
                        replyNameView.setText(replyUser.getNickName());
                        loadAvatar(replyAvatarView, replyUser.getSex(), replyUser.getAvatar());
                    }
                    break;
            }
        }

        // A failed request leaves the screen as it was and shows no message.
        @Override
        public void onHttpFailed(Object tag, Object passData, int error, String msg) {

        }
    };

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(final View editView) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 广播
     */
    private void broadcastFeedback(final String type, final UserFeedbackBean feedbackBean) {
        Intent intent = new Intent("com.mellenia.android.ui.feedback.action");
        intent.putExtra("type", type);
        intent.putExtra("object", feedbackBean);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * 启动意见反馈界面
     */
    public static void startFeedback(final Context context, final UserFeedbackBean feedback) {
        if (context != null) {
            Intent intent = new Intent(context, UserFragActivity.class);
            // Passes type 4; the entry, when one is given, travels as the 'object' extra, and
            // leaving it out opens add mode.
            intent.putExtra("type", 4);
            if (feedback != null) {
                intent.putExtra("object", feedback);
            }
            context.startActivity(intent);
        }
    }
}
