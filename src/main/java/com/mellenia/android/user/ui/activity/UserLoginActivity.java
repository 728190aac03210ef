/*
 * Shows a login form that starts with the last used name from UserLoginDb, checks that both fields
 * are filled and sends UserCenterAPI.userLogin through a CommonHttpHandler whose answer reaches
 * httpResultListener tagged with API_USER_LOGIN. A parsed user goes to the static onLoginSuccess,
 * which the register screen also calls, so both paths store the user, save the credentials, send
 * the broadcast and finish with RESULT_OK. The userName and password fields hold what was sent, so
 * the success callback saves exactly those values and not whatever the inputs hold by then.
 * Registration is started for a result, and its RESULT_OK ends this screen too.
 */
package com.mellenia.android.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.util.ToastUtil;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.user.db.UserLoginBean;
import com.mellenia.android.user.db.UserLoginDb;

/**
 * 用户登录. RESULT_OK after a login (here or through registration), RESULT_CANCELED on back.
 */
public class UserLoginActivity extends BaseMResActivity {

	/**
	 * Tag handed to CommonHttpHandler and switched on in onHttpSuccess; it only has to differ from
	 * this activity's other request tags.
	 */
	private static final int API_USER_LOGIN	= 257;
	/**
	 * Request code of the register screen, matched in onActivityResult.
	 */
	private static final int REQ_REGISTER	= 1;
	
	private HeadTitleView headTitleView = null;
	private EditText userNameInput = null;
	private EditText passwordInput = null;
	private CheckBox passwordCheck = null;
	
	/**
	 * Set on each login tap and read later by the success callback, so a login saves the values it
	 * actually sent.
	 */
	private String userName = null;
	private String password = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_login"));
		
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		userNameInput = (EditText) findViewById(getResId("user_name"));
		passwordInput = (EditText) findViewById(getResId("password"));
		passwordCheck = (CheckBox) findViewById(getResId("chb_pwd"));
		
		headTitleView.setTitle(getResString("user_login"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(mBackListener);
		
		findViewById(getResId("btn_login")).setOnClickListener(loginClickListener);
		findViewById(getResId("btn_register")).setOnClickListener(registerClickListener);
		passwordCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePasswordVisibility();
			}
		});
		// Applies the checkbox's starting state, so the field's masking agrees with the box from
		// the start.
		togglePasswordVisibility();
		
		// 上次登录的用户名
		UserLoginBean last = UserLoginDb.getLastLogin();
		// With no stored login, or one with an empty name, the form stays blank and focus stays
		// where the layout puts it; otherwise focus moves to the password, the only field left to
		// type.
		if (last != null && !TextUtils.isEmpty(last.getUserName())) {
			userNameInput.setText(last.getUserName());
			passwordInput.requestFocus();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A registration logs the user in, so this screen is done as well.
		if (requestCode == REQ_REGISTER && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The name is trimmed but the password is not, so spaces inside or around a password
			// count.
			userName = userNameInput.getText().toString().trim();
			password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				ToastUtil.show(UserLoginActivity.this, getResString("user_name_no_input"), Toast.LENGTH_SHORT);
				userNameInput.requestFocus();
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil.show(UserLoginActivity.this, getResString("user_password_no_input"), Toast.LENGTH_SHORT);
				passwordInput.requestFocus();
			} else {
				// Every tap with both fields filled sends a new request.
				UserCenterAPI.userLogin(new CommonHttpHandler(UserLoginActivity.this, true, true, API_USER_LOGIN, null, httpResultListener), userName, password);
			}
		}
	};
	
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(UserLoginActivity.this, UserRegisterActivity.class), REQ_REGISTER);
		}
	};
	
	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			switch ((Integer) what) {
			case API_USER_LOGIN:
				UserInfoBean user = UserCenterParseAPI.userLogin(result);
				// A null parse result leaves the screen open with nothing saved.
				if (user != null) {
					onLoginSuccess(UserLoginActivity.this, user, userName, password);
				}
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			// CommonHttpHandler shows the server's error; the screen stays for another try.
		}
	};
	
	/**
	 * Keeps the user, saves the credentials for the automatic login, tells the app and closes
	 * the screen with RESULT_OK. Shared with the register screen.
	 */
	static void onLoginSuccess(Activity activity, UserInfoBean user, String userName, String password) {
		// The user is set before the broadcast goes out, so it is already in BaseApplication when
		// the broadcast is sent.
		BaseApplication.getApplication().setUserInfo(user);
		UserLoginDb.saveLogin(userName, password);
		activity.sendBroadcast(new Intent("com.mellenia.android.core.userlogin.succ.action"));
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	private void togglePasswordVisibility() {
		// The cursor position is read before the input type changes and set again afterwards, so
		// it stays where it was and is not left wherever setInputType puts it.
		int index = passwordInput.getSelectionStart();
		if (passwordCheck.isChecked()) {
			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		passwordInput.setSelection(index);
	}
}
