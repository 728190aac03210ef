/*
 * Header view that inflates its layout in every constructor and draws itself from the app-wide
 * user in BaseApplication each time updateView runs. While no user is set, the login layout shows
 * and the user layout hides; once a user exists, the avatar, the name and one contact line are
 * shown instead. All clicks go through one shared handler to a UserListener set by the host, and
 * what a tap on the icon means depends on whether a user is set at that moment.
 */
package com.mellenia.android.user.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.BaseResLinearLayout;

/**
 * 个人中心头部: login and register buttons while logged out, avatar, name and contact line while
 * logged in.
 */
public class UserMyCenterView extends BaseResLinearLayout {

	public interface UserListener {
		/**
		 * onImage is reached only from the icon while a user is logged in; a tap on the icon while
		 * logged out calls onLogin.
		 */
		void onRegister();
		void onLogin();
		void onImage();
		void onUserSetting();
	}
	
	private ImageView		mIcon			= null;
	private TextView		mName			= null;
	private TextView		mMessage		= null;
	private View			mLoginLayout	= null;
	private View			mUserLayout		= null;
	private UserListener	mListener		= null;
	
	public UserMyCenterView(Context context) {
		super(context);
		initView();
	}
	
	public UserMyCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public UserMyCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		// The layout is added at full width and its own height.
		addView(getRLayout("view_user_my_center"), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mIcon = (ImageView) getRView("iv_icon");
		mName = (TextView) getRView("tv_name");
		mMessage = (TextView) getRView("tv_msg");
		mLoginLayout = getRView("ll_login");
		mUserLayout = getRView("ll_user");
		
		// All four views share one click handler that tells them apart by id.
		mIcon.setOnClickListener(mClickListener);
		getRView("btn_login").setOnClickListener(mClickListener);
		getRView("btn_register").setOnClickListener(mClickListener);
		getRView("iv_setting").setOnClickListener(mClickListener);
		
		// The host refreshes only while a user exists, so the logged-out state is drawn here.
		updateView();
	}
	
	public void setListener(UserListener listener) {
		mListener = listener;
	}
	
	/**
	 * Draws the state of BaseApplication.getUserInfo().
	 */
	public void updateView() {
		// Reads the current user on every call, so the host must call this again after the user
		// changes.
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		if (user == null) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mUserLayout.setVisibility(View.GONE);
			// Logged out, the icon gets the default avatar with no sex and no avatar URL.
			AvatarUpdateView.onShowUser(getContext(), mIcon, 0, null);
			mName.setText(getRString("user_login_exception"));
			mMessage.setVisibility(View.GONE);
		} else {
			mLoginLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			AvatarUpdateView.onShowUser(getContext(), mIcon, user.getSex(), user.getAvatar());
			// The nickname is shown when present, otherwise the user name.
			mName.setText(!TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : user.getUserName());
			// The email is preferred over the mobile number; with both empty the line is hidden,
			// and a null becomes an empty text.
			String message = !TextUtils.isEmpty(user.getEmail()) ? user.getEmail() : user.getMobile();
			mMessage.setText(message != null ? message : "");
			mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		}
	}
	
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks do nothing until a listener is set.
			if (mListener == null) {
				return;
			}
			// The login state is read at click time and not taken from what was drawn, so a view
			// that was not refreshed still routes the icon tap by the actual user.
			boolean loggedIn = BaseApplication.getApplication().getUserInfo() != null;
			int id = v.getId();
			if (id == getResId("btn_login")) {
				mListener.onLogin();
			} else if (id == getResId("btn_register")) {
				mListener.onRegister();
			} else if (id == getResId("iv_setting")) {
				mListener.onUserSetting();
			} else if (v == mIcon) {
				if (loggedIn) {
					mListener.onImage();
				} else {
					mListener.onLogin();
				}
			}
		}
	};
}
