/*
 * Shows a form with a name, a password and its confirmation, and on submit runs four checks in
 * order: name not empty, password not empty, ValidUtils.checkPassword, confirmation equal. The
 * first failing check shows its toast, focuses its field and sends nothing. When all pass,
 * UserCenterAPI.userRegister is sent; the answer is parsed into a user and handed to
 * UserLoginActivity.onLoginSuccess, which finishes this screen with RESULT_OK, so a login screen
 * that started it for a result closes as well. One checkbox shows or hides both password fields
 * together.
 */
package com.mellenia.android.user.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.ValidUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.util.ToastUtil;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * 用户注册. A successful registration logs the user in and ends with RESULT_OK, like a login.
 */
public class UserRegisterActivity extends BaseMResActivity {

	/**
	 * Same value as the login screen's tag; they do not meet, because each activity's handler
	 * reports only to its own listener.
	 */
	private static final int API_USER_REGISTER	= 257;
	
	private HeadTitleView headTitleView = null;
	private EditText userNameInput = null;
	private EditText passwordInput = null;
	private EditText enterPasswordInput = null;
	private CheckBox passwordCheck = null;
	
	/**
	 * Written only after every check has passed, so the success callback saves validated values.
	 */
	private String userName = null;
	private String password = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_register"));
		
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		userNameInput = (EditText) findViewById(getResId("user_name"));
		passwordInput = (EditText) findViewById(getResId("password"));
		enterPasswordInput = (EditText) findViewById(getResId("enter_password"));
		passwordCheck = (CheckBox) findViewById(getResId("chb_pwd"));
		
		headTitleView.setTitle(getResString("user_register"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(mBackListener);
		
		findViewById(getResId("btn_submit")).setOnClickListener(submitClickListener);
		passwordCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePasswordVisibility();
			}
		});
		togglePasswordVisibility();
	}
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read into locals, so a tap that fails a check leaves the fields from the last sent
			// request untouched.
			String name = userNameInput.getText().toString().trim();
			String newPassword = passwordInput.getText().toString();
			String enterPassword = enterPasswordInput.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.show(UserRegisterActivity.this, getResString("user_name_no_input"), Toast.LENGTH_SHORT);
				userNameInput.requestFocus();
			} else if (TextUtils.isEmpty(newPassword)) {
				ToastUtil.show(UserRegisterActivity.this, getResString("user_password_no_input"), Toast.LENGTH_SHORT);
				passwordInput.requestFocus();
			} else if (!ValidUtils.checkPassword(newPassword)) {
				ToastUtil.show(UserRegisterActivity.this, getResString("user_password_format_error"), Toast.LENGTH_SHORT);
				passwordInput.requestFocus();
			} else if (!newPassword.equals(enterPassword)) {
				ToastUtil.show(UserRegisterActivity.this, getResString("user_two_password_not_same"), Toast.LENGTH_SHORT);
				enterPasswordInput.requestFocus();
			} else {
				userName = name;
				password = newPassword;
				UserCenterAPI.userRegister(new CommonHttpHandler(UserRegisterActivity.this, true, true, API_USER_REGISTER, null, httpResultListener), userName, password);
			}
		}
	};
	
	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			switch ((Integer) what) {
			case API_USER_REGISTER:
				// The register answer is read with getUserInfo, not with the userLogin parser that
				// the login screen uses.
				UserInfoBean user = UserCenterParseAPI.getUserInfo(result);
				if (user != null) {
					UserLoginActivity.onLoginSuccess(UserRegisterActivity.this, user, userName, password);
				}
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			// CommonHttpHandler shows the server's error, e.g. a name already taken.
		}
	};
	
	/**
	 * Shows or hides both password fields, keeping the cursor positions.
	 */
	private void togglePasswordVisibility() {
		// The type is chosen once from the checkbox and then applied to both fields.
		int type = passwordCheck.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
		for (EditText input : new EditText[] { passwordInput, enterPasswordInput }) {
			// Each field keeps its own cursor, read before and set after its input type changes.
			int index = input.getSelectionStart();
			input.setInputType(type);
			input.setSelection(index);
		}
	}
}
