/*
 * One activity class serves several account screens, chosen by the type extra. Types 2 and 3 show
 * activity_user_account, with rows shown or hidden for the account or the settings view. Types 4
 * to 6 host one edit fragment in a single-page ViewPager. The account page opens the edit pages as
 * new instances of this activity with REQ_EDIT; when one returns RESULT_OK, it refreshes its rows
 * and passes RESULT_OK on. Results that arrive while an edit fragment is current go to that
 * fragment instead.
 */
package com.mellenia.android.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.activity.FeedbackFragActivity;
import com.mellenia.android.ui.fragment.AboutFragment;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.user.db.UserLoginDb;
import com.mellenia.android.user.ui.account.UpdateEmailFragment;
import com.mellenia.android.user.ui.account.UpdateMobileFragment;
import com.mellenia.android.user.ui.account.UpdatePasswordFragment;

/**
 * 帐户页面. Extra "type": 2 account (logged in), 3 settings (feedback, about, admin),
 * 4 change password, 5 e-mail, 6 mobile (one page each, with its own header).
 */
public class UserAccountFragActivity extends BaseMResFragActivity implements MelleniaAPIUtils.Defs {

	public static final int TYPE_ACCOUNT	= 2;
	public static final int TYPE_SETTING	= 3;
	public static final int TYPE_PASSWORD	= 4;
	public static final int TYPE_EMAIL		= 5;
	public static final int TYPE_MOBILE		= 6;
	
	private static final int REQ_EDIT		= 1;
	
	/**
	 * Set from the intent in onCreate; unknown or missing values end up as TYPE_SETTING.
	 */
	private int fragmentType = -1;
	
	/**
	 * 当前容器 (types 4 to 6)
	 */
	private BaseV4Fragment currentFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentType = getIntent().getIntExtra("type", -1);
		
		switch (fragmentType) {
		case TYPE_PASSWORD:
		case TYPE_EMAIL:
		case TYPE_MOBILE:
			setupPager();
			break;
		case TYPE_ACCOUNT:
			// The account page only makes sense with a user.
			if (BaseApplication.getApplication().getUserInfo() == null) {
				// Without a user, the activity closes before any layout is set.
				finish();
				return;
			}
			setupPage();
			break;
		default:
			// Any other value, including the -1 default for a missing extra, opens the settings
			// page.
			fragmentType = TYPE_SETTING;
			setupPage();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentFragment != null) {
			// When a fragment asks for a result, the support FragmentActivity puts its index plus
			// one in the upper 16 bits. For example, request 1 from fragment 0 arrives as 65537,
			// and & 0xFFFF gives 1 back. super is not called in this branch.
			currentFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_EDIT && resultCode == Activity.RESULT_OK) {
			// An edited value changes the shown rows and the caller's header.
			updateAccountRows();
			setResult(Activity.RESULT_OK);
		}
	}
	
	/**
	 * Types 2 and 3: the rows of activity_user_account.
	 */
	private void setupPage() {
		setContentView(getResLayout("activity_user_account"));
		
		HeadTitleView headTitle = (HeadTitleView) findViewById(getResId("head_title_view"));
		headTitle.setTitle(getResString(fragmentType == TYPE_ACCOUNT ? "user_account" : "setting"));
		headTitle.setButtonLeft(null, View.VISIBLE);
		headTitle.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitle.setListener(mBackListener);
		
		// Both pages share the same layout; the loop shows the account rows and hides the settings
		// rows, or the other way round.
		boolean account = fragmentType == TYPE_ACCOUNT;
		String[] accountRows = { "iv_icon", "sl_user_name", "sl_nickname", "sl_email", "sl_mobile", "sl_password", "btn_logout" };
		for (String name : accountRows) {
			findViewById(getResId(name)).setVisibility(account ? View.VISIBLE : View.GONE);
		}
		findViewById(getResId("sl_feedback")).setVisibility(account ? View.GONE : View.VISIBLE);
		findViewById(getResId("sl_about")).setVisibility(account ? View.GONE : View.VISIBLE);
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		// The admin row appears only on the settings page, and only when the logged-in user's id
		// equals ADMIN_USER_ID.
		boolean admin = !account && user != null && user.getUserId() == ADMIN_USER_ID;
		findViewById(getResId("sl_admin")).setVisibility(admin ? View.VISIBLE : View.GONE);
		
		if (account) {
			setRow("sl_password", "user_update_password", openClickListener);
			findViewById(getResId("btn_logout")).setOnClickListener(logoutClickListener);
			updateAccountRows();
		} else {
			setRow("sl_feedback", "about_feedback", openClickListener);
			setRow("sl_about", "about", openClickListener);
			setRow("sl_admin", "admin", openClickListener);
		}
	}
	
	private void updateAccountRows() {
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		// Does nothing on the settings page or after logout, so it can be called after any
		// REQ_EDIT result.
		if (fragmentType != TYPE_ACCOUNT || user == null) {
			return;
		}
		AvatarUpdateView.onShowUser(this, (ImageView) findViewById(getResId("iv_icon")), user.getSex(), user.getAvatar());
		// User name and nickname get no listener, so among these rows only e-mail and mobile open
		// an edit page.
		setValueRow("sl_user_name", "user_account_name", user.getUserName(), null);
		setValueRow("sl_nickname", "user_nickname", user.getNickName(), null);
		setValueRow("sl_email", "user_email", user.getEmail(), openClickListener);
		setValueRow("sl_mobile", "user_mobile", user.getMobile(), openClickListener);
	}
	
	/**
	 * A row with only its label.
	 */
	private void setRow(String id, String label, View.OnClickListener listener) {
		ItemLeftTextContentView row = (ItemLeftTextContentView) findViewById(getResId(id));
		row.setText(getRString(label), null);
		row.setOnClickListener(listener);
	}
	
	/**
	 * A row with its label and value; an empty value shows user_no_write.
	 */
	private void setValueRow(String id, String label, String value, View.OnClickListener listener) {
		ItemLeftTextContentView row = (ItemLeftTextContentView) findViewById(getResId(id));
		row.setText(getRString(label), !TextUtils.isEmpty(value) ? value : getRString("user_no_write"));
		// A null listener leaves any click listener set earlier in place.
		if (listener != null) {
			row.setOnClickListener(listener);
		}
	}
	
	private View.OnClickListener openClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Ids are resolved by name on each click and compared in turn; a view that matches
			// none of them does nothing.
			if (id == getResId("sl_email")) {
				openPage(TYPE_EMAIL);
			} else if (id == getResId("sl_mobile")) {
				openPage(TYPE_MOBILE);
			} else if (id == getResId("sl_password")) {
				openPage(TYPE_PASSWORD);
			} else if (id == getResId("sl_feedback")) {
				startActivity(new Intent(UserAccountFragActivity.this, FeedbackFragActivity.class));
			} else if (id == getResId("sl_about")) {
				AboutFragment.launch(UserAccountFragActivity.this);
			} else if (id == getResId("sl_admin")) {
				Intent intent = new Intent(UserAccountFragActivity.this, UserAdFragActivity.class);
				// Type 0 opens the admin tabs.
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Logs out: forgets the user, marks the saved login as logged out so no automatic login
	 * brings it back, and closes with RESULT_OK.
	 */
	private View.OnClickListener logoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfoBean user = BaseApplication.getApplication().getUserInfo();
			// The user is read before it is cleared, so its name can still be passed to
			// UserLoginDb.logout.
			BaseApplication.getApplication().setUserInfo(null);
			if (user != null) {
				UserLoginDb.logout(user.getUserName());
			}
			setResult(Activity.RESULT_OK);
			finish();
		}
	};
	
	private void openPage(int type) {
		Intent intent = new Intent(this, UserAccountFragActivity.class);
		intent.putExtra("type", type);
		// Each edit page is a new instance of this activity; its RESULT_OK comes back to
		// onActivityResult under REQ_EDIT.
		startActivityForResult(intent, REQ_EDIT);
	}
	
	/**
	 * Types 4 to 6: one page in activity_main, the UserFragActivity way.
	 */
	private void setupPager() {
		setContentView(getResLayout("activity_main"));
		// activity_main is reused, so its header, tab scroller and load message are hidden and
		// only the pager shows.
		findViewById(getResId("head_title_view")).setVisibility(View.GONE);
		findViewById(getResId("hScrollView")).setVisibility(View.GONE);
		findViewById(getResId("load_msg_view")).setVisibility(View.GONE);
		
		ViewPager pager = (ViewPager) findViewById(getResId("viewpager"));
		pager.setVisibility(View.VISIBLE);
		pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
	}
	
	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (fragmentType) {
			case TYPE_PASSWORD:
				return new UpdatePasswordFragment();
			case TYPE_EMAIL:
				return new UpdateEmailFragment();
			// Only types 4 to 6 reach this adapter, so the default case serves TYPE_MOBILE.
			default:
				return new UpdateMobileFragment();
			}
		}
		
		@Override
		public int getCount() {
			// Always one page; the pager only hosts the fragment.
			return 1;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Records the shown fragment so that onActivityResult forwards results to it.
			currentFragment = (BaseV4Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
	}
}
