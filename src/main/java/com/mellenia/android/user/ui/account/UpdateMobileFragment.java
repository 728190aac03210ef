/*
 * Changes or adds the mobile number bound to the current account in two steps tracked by the step
 * field. Step 0 shows the number input and a next button. A valid number that differs from the
 * bound one is sent with request tag 257 to ask for a code. When that reply succeeds, step becomes
 * 1, which locks the number input and shows the code field and submit button. Submit sends the
 * number and a six-character code with tag 258. Success stores the new number in the application's
 * user info and closes the activity with RESULT_OK.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.util.ToastUtil;
import com.mellenia.android.ui.view.HeadTitleView;

public class UpdateMobileFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
	/** 初始的绑定手机号码 **/
	private String mobile = null;

	private HeadTitleView headTitleView = null;
	private EditText mobileInput = null;
	private EditText codeInput = null;
	private Button nextButton = null;
	private Button submitButton = null;
	private View accountLayout = null;

	/** 0:输入手机号码界面 1:输入验证码界面 **/
	private int step = 0;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_update_mobile"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
	}

	@Override
	protected void setupView() {

		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
		mobileInput = (EditText) getRView(mView, "user_mobile");
		codeInput = (EditText) getRView(mView, "user_code");
		nextButton = (Button) getRView(mView, "btn_next");
		submitButton = (Button) getRView(mView, "btn_submit");
		accountLayout = getRView(mView, "ll_user_account");

		headTitleView.setTitle(getResString("user_mobile"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(mBackListener);

		nextButton.setOnClickListener(nextClickListener);
		submitButton.setOnClickListener(submitClickListener);

		// Prefills the input with the bound number and puts the cursor at its end; an empty or
		// null number leaves the input blank.
		mobile = BaseApplication.getApplication().getUserInfo().getMobile();
		if (!TextUtils.isEmpty(mobile)) {
			mobileInput.setText(mobile);
			mobileInput.setSelection(mobile.length());
		}

		// step starts at 0, so the screen opens on number entry.
		updateViewsForStep();
	}

	/**
	 * 根据当前步骤，调整各个界面组件的显示状态
	 * 
	 */
	private void updateViewsForStep() {
		switch (step) {
		case 0: // 输入手机号码

			mobileInput.setEnabled(true);
			accountLayout.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			getRView(mView, "ll_user_code").setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);

			break;

		case 1: // 输入验证码

			// Locking the input keeps the submitted number equal to the one the code was requested
			// for.
			mobileInput.setEnabled(false);
			accountLayout.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			getRView(mView, "ll_user_code").setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);

			break;
		}
	}

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String userMobile = mobileInput.getText().toString();

			// Checks run in order. An empty field only refocuses the input. A malformed number
			// shows the server_1407 message. A number equal to the bound one shows a no-change
			// message. A code is requested only when all three checks pass.
			if (TextUtils.isEmpty(userMobile)) {

				mobileInput.requestFocus();

			} else if (!ValidUtils.checkPhone(userMobile)) {

				ToastUtil.show(mContext, getString(getResString("server_1407")), Toast.LENGTH_LONG);

				mobileInput.requestFocus();

			} else if (mobile != null && mobile.equals(userMobile)) {

				ToastUtil.show(mContext, getString(getResString("user_mobile_no_change")), Toast.LENGTH_LONG);

				mobileInput.requestFocus();

			} else {

				CommonHttpHandler handler = new CommonHttpHandler(getActivity(), 257, null, httpResultListener);
				UserCenterAPI.requestMobileCode(handler, userMobile);

			}
		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mobileNo = mobileInput.getText().toString();
			String code = codeInput.getText().toString();

			// A code is accepted only if it is exactly six characters long; its characters are not
			// checked here, and any other length just refocuses the code input.
			if (TextUtils.isEmpty(code) || code.length() != 6) {

				codeInput.requestFocus();

			} else {

				// The number is read from the locked input, so it is the same one that was sent
				// with tag 257.
				CommonHttpHandler handler = new CommonHttpHandler(mContext, 258, null, httpResultListener);
				UserCenterAPI.updateMobile(handler, mobileNo, code);
			}
		}
	};

	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			// The tag given to CommonHttpHandler comes back as what and picks the branch: 257 for
			// the code request, 258 for the number update.
			switch ((Integer) what) {
			case 257:

				String code = BaseParseAPI.getString("code", result);
				codeInput.setText(code);

				step = 1;
				updateViewsForStep();

				break;

			case 258:
				int msgId = getResString("user_mobile_update_success");
				// Chooses by the number bound when the screen opened: none means a number was
				// added, otherwise one was replaced.
				if (TextUtils.isEmpty(mobile)) {
					msgId = getResString("user_mobile_add_success");
				}
				ToastUtil.show(mContext, mContext.getString(msgId), Toast.LENGTH_LONG);

				// Updates both the field and the shared user info, so later reads of the user info
				// see the new number.
				mobile = mobileInput.getText().toString();
				UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
				userInfo.setMobile(mobile);

				BaseApplication.getApplication().setUserInfo(userInfo);

				// The fragment may no longer be attached when the reply arrives, so the result is
				// set and the activity finished only if getActivity is not null.
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}

				break;
			}
		}

		@Override
		public void onHttpFailed(Object what, Object arg, int code, String error) {
		}
	};
}
