/*
 * Shows a paged list of users, filtered to one date when a DateCountBean arrives in the fragment
 * arguments under "object", or across all dates when it does not. setupData creates userList and
 * reads the date, and setupView wires the views and asks for the current page when a user is
 * logged in. onRefreshPage sends the date and page as request type 257, and httpListener fills
 * userList, updates the per-page count view and sets the pull mode. Each row shows user name, user
 * id, update time and an avatar filled in by a single AvatarUpdateView that the adapter holds. The
 * login round trip goes through requireLogin and onActivityResult with code 1025.
 */
package com.mellenia.android.user.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4PageFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.PullRefreshCountView;
import com.mellenia.android.ui.view.SearchHeaderView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descrip 用户列表
 *
 */
public class UserListFragment extends BaseV4PageFragment implements MelleniaAPIUtils.Defs {

	// update View
	private HeadTitleView		headView		= null;
	private SearchHeaderView	searchHeader	= null;
	private LoadingMessageView	loadingView		= null;
	private PullRefreshCountView pullCountView  = null;
	private UserAdapter			adapter			= null;
	private List<UserInfoBean>  userList		= null;
	// 所选日期，为空时显示全部
	private DateCountBean		dateCount		= null;

	/**
	 * 加载信息监听
	 */
	private LoadingMessageView.OnClickListener loadMsgListener = new LoadingMessageView.OnClickListener() {
		@Override
		public void onLogin() {
			// 登录请求
			requireLogin(1025);
		}
		
		@Override
		public void onClick() {
			// A non-empty list asks for the page after the current one; an empty list retries the
			// current page. Example: current page 3 with rows requests page 4.
			int page = 
					userList.size() > 0 ?
					mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
			// 刷新数据
			onRefreshPage(page);
		}
	};

	/**
	 * @Descrip 结果监听
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestType, Object requestArgs,
				String result) {
			switch ((Integer) requestType) {
			case 257:
				// mPage is passed to the parser, and the paging checks below read its current and
				// total page after this call.
				List<UserInfoBean> users = UserCenterParseAPI.getUserList(result, mPage);
				if (users != null) {
					// Page 1 or lower replaces the rows; later pages are added after the existing
					// ones.
					if (mPage.getCurrentPage() <= 1) {
						userList.clear();
					}
					userList.addAll(users);
					adapter.notifyDataSetChanged();
					// 刷新用户数量显示
					pullCountView.showCount(users.size());
				}
				// 关闭加载信息
				loadingView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				// No users after this reply hides the list and shows the no-data message in its
				// place.
				if (userList == null || userList.size() <= 0) {
					mListView.setVisibility(View.INVISIBLE);
					loadingView.onShowNotDataMsgView();
				}
				// Pull-from-end loading stays on while pages remain and turns off on the last
				// page.
				if (mPage.getCurrentPage() >= mPage.getTotalPage()) {
					mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object requestType, Object requestArgs,
				int responseCode, String result) {
			switch ((Integer) requestType) {
			// With no logged-in user the login prompt is shown; otherwise a network error, with
			// the list hidden.
			case 257:
				// 获取用户数据失败，检查是否登录
				if (BaseApplication.getApplication().getUserInfo() == null) {
					loadingView.onCheckNoLoginMsgView();
				} else {
					loadingView.onShowNetErrorMsgView();
					mListView.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 元素对象
	 */
	protected class UserAdapter extends BaseAdapter {

		/**
		 * One avatar loader is shared by all rows, and it is built in the constructor with this
		 * adapter as its argument.
		 */
		private AvatarUpdateView avatarView = null;
		
		public UserAdapter() {
			avatarView = new AvatarUpdateView(this);
		}
		
		public UserInfoBean getUser(int position) {
			return userList.get(position);
		}
		
		@Override
		public int getCount() {
			// The null guard returns 0 if the list queries the adapter before setupData has run.
			return 
					userList != null ? userList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row layout is inflated only for a new row; its views are kept in a ViewHolder
			// set as the tag and read back for recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = getRLayout("list_item_normal");
				holder.icon        = (ImageView) getRView(convertView, "iv_icon");
				holder.title       = (TextView)  getRView(convertView, "tv_line1");
				holder.subtitle    = (TextView)  getRView(convertView, "tv_line1s");
				holder.detail      = (TextView)  getRView(convertView, "tv_line2");
				holder.rightText   = (TextView)  getRView(convertView, "tv_right");
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView
						.getTag();
			}

			UserInfoBean user = userList.get(position);
			// A date filter shows only the time of day, because all rows share that date; without
			// one the full date and time are shown.
			String dateStr = 
				dateCount != null ? 
						DateUtils.getStringByFormat(user.getUpdateDate(), 
												    DateUtils.dateFormatHMS) :
					    DateUtils.getStringByFormat(user.getUpdateDate(), 
											        DateUtils.dateFormatYMDHMS);
			holder.title.setText(user.getUserName());
			// The user id is shown as text in the right-hand view.
			holder.rightText.setText(String.valueOf(user.getUserId()));
			holder.detail.setText(dateStr);
			
			// Visibility is reset on each bind so recycled rows match this layout: subtitle
			// hidden, right text shown.
			holder.subtitle.setVisibility(View.GONE);
			holder.rightText.setVisibility(View.VISIBLE);
			holder.detail.setSingleLine();
			
			// The icon view, sex and avatar value are handed to the shared loader for each bound
			// row.
			avatarView.onUserIcon(mContext, holder.icon, user.getSex(), user.getAvatar());
			
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView  title;
			TextView  subtitle;
			TextView  detail;
			TextView  rightText;
		}
	}

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		userList = new ArrayList<UserInfoBean>();
		
		Bundle data = getArguments();
		// getArguments must not be null; if "object" is absent, dateCount stays null and all dates
		// are listed.
		dateCount = (DateCountBean) data.getSerializable("object");
	}

	@Override
	protected void setupView() {
		headView      = (HeadTitleView)     getRView(mView, "head_title_view");
		searchHeader  = (SearchHeaderView)  getRView(mView, "sv_search");
		loadingView   = (LoadingMessageView)getRView(mView, "load_msg_view");
		pullCountView = (PullRefreshCountView)getRView(mView, "pull_count_view"); 

		// 隐藏标题
		headView.setVisibility(View.GONE);
		searchHeader.setVisibility(View.GONE);

		adapter = new UserAdapter();
		mPRListView.setAdapter(adapter);
		mListView.setSelector(getRDraw("list_item_press"));
		mListView.setDivider(getRDraw("ic_devider_level"));
		
		loadingView.setMsgListener(loadMsgListener);
		
		// 屏蔽列表刷新
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// No request is sent while logged out; a login through the loading view's prompt triggers
		// one from onActivityResult.
		if (BaseApplication.getApplication().getUserInfo() != null) {
			// 刷新第一页
			onRefreshPage(mPage.getCurrentPage());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// 登录返回
		case 1025:
			if (BaseApplication.getApplication().getUserInfo() == null) {
				loadingView.onCheckNoLoginMsgView();
				mListView.setVisibility(View.INVISIBLE);
			} else {
				// Only RESULT_OK reloads, choosing the page the same way as the loading view's
				// onClick.
				if (resultCode == android.app.Activity.RESULT_OK) {
					int page = 
							userList.size() > 0 ?
								mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
					// 重新获取数据
					onRefreshPage(page);
				}
			}
			break;
		}
	}

	@Override
	protected void onRefreshPage(int refreshPage) {
		// 打开加载提示信息
		loadingView.onShowLoadView();
		
		// When no date is selected, -1 goes to DateUtils, and the string it returns is what the
		// user list request receives.
		String dateStr = DateUtils.getStringByFormat(null == dateCount ? -1 : dateCount.date, DateUtils.dateFormatYMD);
		// 获取数据
		UserCenterAPI.getUserList(new CommonHttpHandler(mContext, false, 
										 	  257, refreshPage, 
										 	  httpListener), dateStr, refreshPage);
	}
	
	/**
	 * 发送登录请求
	 */
	private void requireLogin(int what) {
		// Starts the login screen only when no user is logged in; its result comes back to
		// onActivityResult under the given request code.
		if (BaseApplication.getApplication().getUserInfo() == null) {
			// 跳转到登录界面
			Intent loginIntent = new Intent(mContext, UserLoginActivity.class);
			startActivityForResult(loginIntent, what);
		}
	}
	
}
