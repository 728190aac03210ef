/*
 * Changes the account password using the old password, a new one and its repetition, each with a
 * checkbox that shows or hides its text. Every checkbox click reapplies the visibility of all
 * three fields through togglePasswordVisibility. That method also runs once at setup, so the
 * fields start in the state of their boxes. Submit checks the fields in a fixed order and, if all
 * pass, sends the old and new passwords with tag 257, with the new password as the handler's extra
 * argument. On success that argument is written to the stored login for the current user name, and
 * the activity closes with RESULT_OK.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.util.ToastUtil;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.user.db.UserLoginDb;

public class UpdatePasswordFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	private HeadTitleView headTitleView = null;
	private EditText oldPasswordInput = null;
	private EditText newPasswordInput = null;
	private EditText enterPasswordInput = null;
	/**
	 * Kept as a plain View because only a click listener is set on it.
	 */
	private View submitButton = null;

	private CheckBox oldPasswordCheck = null;
	private CheckBox newPasswordCheck = null;
	private CheckBox enterPasswordCheck = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_update_password"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
	}

	@Override
	protected void setupView() {

		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");

		oldPasswordInput = (EditText) getRView(mView, "old_password");
		newPasswordInput = (EditText) getRView(mView, "new_password");
		enterPasswordInput = (EditText) getRView(mView, "enter_password");
		submitButton = getRView(mView, "btn_submit");

		oldPasswordCheck = (CheckBox) getRView(mView, "chb_old_pwd");
		newPasswordCheck = (CheckBox) getRView(mView, "chb_new_pwd");
		enterPasswordCheck = (CheckBox) getRView(mView, "chb_enter_pwd");

		headTitleView.setTitle(getResString("user_update_password"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(mBackListener);

		submitButton.setOnClickListener(submitClickListener);
		oldPasswordCheck.setOnClickListener(oldPasswordToggleListener);
		newPasswordCheck.setOnClickListener(newPasswordToggleListener);
		enterPasswordCheck.setOnClickListener(enterPasswordToggleListener);

		// Applies the boxes' initial states, so a box checked in the layout starts with its field
		// visible.
		togglePasswordVisibility();
	}

	/**
	 * The three listeners do the same work: a click on any box reapplies all three fields, not
	 * only its own.
	 */
	private View.OnClickListener oldPasswordToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			togglePasswordVisibility();
		}
	};

	private View.OnClickListener newPasswordToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			togglePasswordVisibility();
		}
	};

	private View.OnClickListener enterPasswordToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			togglePasswordVisibility();
		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String oldPassword = oldPasswordInput.getText().toString();
			String newPassword = newPasswordInput.getText().toString();
			String enterPassword = enterPasswordInput.getText().toString();

			// The checks run in order. The old, new and repeated passwords are each required, then
			// the new password's format is checked, then the two new entries must match. Only the
			// first failing check shows a toast and moves focus to its field.
			if (TextUtils.isEmpty(oldPassword)) {

				ToastUtil.show(mContext, getResString("user_password_old_no_input"), Toast.LENGTH_SHORT);
				oldPasswordInput.requestFocus();

			} else if (TextUtils.isEmpty(newPassword)) {

				ToastUtil.show(mContext, getResString("user_password_new_no_input"), Toast.LENGTH_SHORT);
				newPasswordInput.requestFocus();

			} else if (TextUtils.isEmpty(enterPassword)) {

				ToastUtil.show(mContext, getResString("user_password_enter_no_input"), Toast.LENGTH_SHORT);
				enterPasswordInput.requestFocus();

			} else if (!ValidUtils.checkPassword(newPassword)) {

				ToastUtil.show(mContext, getResString("user_password_format_error"), Toast.LENGTH_SHORT);
				newPasswordInput.requestFocus();

			} else if (!newPassword.equals(enterPassword)) {

				ToastUtil.show(mContext, getResString("user_two_password_not_same"), Toast.LENGTH_SHORT);
				enterPasswordInput.requestFocus();

			} else {

				// newPassword is passed as arg, which the handler hands back to onHttpSuccess, so
				// the success path gets the new password without rereading the field.
				CommonHttpHandler handler = new CommonHttpHandler(mContext, 257, newPassword, httpResultListener);
				UserCenterAPI.updatePassword(handler, oldPassword, newPassword);

			}
		}
	};

	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			switch ((Integer) what) {
			case 257:
				// The saved login gets the new password, so the automatic login keeps working.
				UserInfoBean user = BaseApplication.getApplication().getUserInfo();
				// Without user info no login is stored, but the screen still closes.
				if (user != null) {
					UserLoginDb.saveLogin(user.getUserName(), (String) arg);
				}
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

	/**
	 * Shows or hides each password field according to its checkbox, keeping the cursor position.
	 */
	private void togglePasswordVisibility() {

		// Each field's cursor start is saved before its input type changes and put back
		// afterwards, so switching visibility keeps the caret where it was.
		int oldIndex = oldPasswordInput.getSelectionStart();
		if (oldPasswordCheck.isChecked()) {
			// A checked box shows the text; an unchecked box uses a masked text type.
			oldPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			oldPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		oldPasswordInput.setSelection(oldIndex);

		int newIndex = newPasswordInput.getSelectionStart();
		if (newPasswordCheck.isChecked()) {
			newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		newPasswordInput.setSelection(newIndex);

		int enterIndex = enterPasswordInput.getSelectionStart();
		if (enterPasswordCheck.isChecked()) {
			enterPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			enterPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		enterPasswordInput.setSelection(enterIndex);
	}
}
