/*
 * Keeps a paged, login-gated backup list in step with the server. Setup wires search and the
 * message view's retry and login buttons, and loads the current page only when a user is already
 * signed in. onResume tries an automatic login from the last stored login, and a manual login goes
 * through UserLoginActivity and comes back through onActivityResult. One httpListener handles
 * every result and tells them apart by task id: a login success stores the user and reloads, and a
 * page success merges parseResponse output into items and decides whether load-more is offered.
 */
package com.mellenia.android.backup.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;
import com.mellenia.android.user.db.UserLoginBean;
import com.mellenia.android.user.db.UserLoginDb;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.List;

public abstract class BaseBackupListFragment extends BackupListFragment {
	
	/**
	 * When true, a first-page load that yields rows moves the list selection to the last row.
	 */
	protected boolean scrollToEnd = false;

	@Override
	protected void setupView() {
		super.setupView();
		
		searchHeaderView.setListener(searchListener);
		
		messageView.setMsgListener(loadingClickListener);
		
		// Pull-to-load stays off until a page response shows that more pages remain.
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
		// With no signed-in user nothing is requested here, and onResume chooses between automatic
		// login and the no-login message.
		if(userInfo != null) { onRefreshPage(mPage.getCurrentPage()); }

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		BaseApplication app = BaseApplication.getApplication();
		
		UserLoginBean lastLogin = UserLoginDb.getLastLogin();
		// Automatic login runs only when a stored login exists, nobody is signed in and that login
		// was not marked as logged out. Its result arrives as task 257, which loads the page.
		if(lastLogin != null && app.getUserInfo() == null && !lastLogin.isLogout()) {
			UserCenterAPI.userLogin(new CommonHttpHandler(mContext, Integer.valueOf(257), null, httpListener),lastLogin.getUserName(),lastLogin.getPassword());
		} else if(app.getUserInfo() == null) {
			messageView.onCheckNoLoginMsgView();
			mListView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode) {
		case 1025:
			BaseApplication app = BaseApplication.getApplication();
			if(app.getUserInfo() == null) {
				messageView.onCheckNoLoginMsgView();
				mListView.setVisibility(View.INVISIBLE);
			} else if(resultCode == Activity.RESULT_OK) {
				// After a successful login, a list that already has rows asks for the page after
				// the current one, and an empty list asks for the current page again. For example,
				// 20 rows on page 1 requests page 2.
				onRefreshPage(items.size() > 0 ? mPage.getCurrentPage() + 1 : mPage.getCurrentPage());
			}
			break;
		}
	}
	
	private LoadingMessageView.OnClickListener loadingClickListener = new LoadingMessageView.OnClickListener() {

		@Override
		public void onClick() {
			// Retry advances a page only when rows are already shown, so an empty list re-requests
			// the page that failed.
			int nextPage = items.size() > 0 ? mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
			onRefreshPage(nextPage);
		}

		@Override
		public void onLogin() {
			startLogin();
		}
	};
	
	private void startLogin() {
		
		BaseApplication app = BaseApplication.getApplication();
		// Opens the login screen only when no user is signed in, and its result returns to
		// onActivityResult under request code 1025.
		if(app.getUserInfo() == null) {
			Intent intent = new Intent(mContext,UserLoginActivity.class);
			startActivityForResult(intent, 1025);
		}
	}
	
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {

		@Override
		public void onSearch(String keyword) {	
			searchKeyword = keyword;
			// A new or cleared keyword restarts at page 1, so the response replaces the rows
			// instead of appending to them.
			mPage.setCurrentPage(1);
			
			onRefreshPage(mPage.getCurrentPage());
		}
		@Override
		public void onClose() {
			searchKeyword = null;
			mPage.setCurrentPage(1);
			
			onRefreshPage(mPage.getCurrentPage());
		}
	};
	
	/**
	 * Also shows the loading view, and tags the request as task 258 so httpListener treats it as a
	 * page result.
	 */
	protected CommonHttpHandler newRequestHandler(int page){
		messageView.onShowLoadView();
		return new CommonHttpHandler(mContext, false, Integer.valueOf(258), Integer.valueOf(page), httpListener);
	}
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object taskId, Object cookie, String data) {
			
			// 257: automatic login, 258: page request
			switch(((Integer)taskId).intValue()) {
			case 257:
				UserInfoBean userInfo = UserCenterParseAPI.userLogin(data);
				BaseApplication.getApplication().setUserInfo(userInfo);
				onRefreshPage(mPage.getCurrentPage());
				break;
			case 258:
				List<IBackupBean> items = parseResponse(data);
				if(items != null){
					// Page 1 or lower replaces the rows, and later pages append. For example, page
					// 2 adds its rows after the 20 already shown.
					if(mPage.getCurrentPage()<=1) {
						BaseBackupListFragment.this.items.clear();
					}
					BaseBackupListFragment.this.items.addAll(items);
					adapter.notifyDataSetChanged();
					
					if(scrollToEnd && mPage.getCurrentPage() <= 1 && BaseBackupListFragment.this.items.size() > 0) {
						mListView.setSelection(BaseBackupListFragment.this.items.size() - 1);
					}
				}
				
				messageView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				
				// The count shown is for the rows in this response, not the running total.
				countView.showCount(items != null ? items.size() : 0);
				
				if(BaseBackupListFragment.this.items == null || BaseBackupListFragment.this.items.size() <= 0) {
					mListView.setVisibility(View.INVISIBLE);
					
					messageView.onShowNotDataMsgView();
				} 
				
				// Load-more stays available only while the current page is below the total page
				// count.
				if(mPage.getCurrentPage() >= mPage.getTotalPage()) { mPRListView.setMode(PullToRefreshBase.Mode.DISABLED); }
				else { mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); }
				
				break;
			}
		}
		@Override
		public void onHttpFailed(Object taskId, Object cookie, int code, String data) {
			
			switch(((Integer)taskId).intValue()) {
			case 257:
				messageView.onCheckNoLoginMsgView();
				mListView.setVisibility(View.INVISIBLE);
				break;
			case 258:
				
				UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
				// With no signed-in user, a failed page shows the login prompt. Otherwise it shows
				// the network error and hides the list.
				if(userInfo == null) { 
					messageView.onCheckNoLoginMsgView();
				} else {
					messageView.onShowNetErrorMsgView();
					mListView.setVisibility(View.INVISIBLE);
				}
				break;
			}
			
		}
	};

	public abstract List<IBackupBean> parseResponse(String data);
	
	protected void updateLoadMoreFooter(BaseBackupItemView.ViewHolder viewHolder,int position) {
		
		// The end footer appears only on the last row of the last page, and only when that page is
		// above 1. With 3 total pages, current page 3 and 45 rows, only position 44 shows it.
		if(mPage.getCurrentPage() > 1 && mPage.getCurrentPage() == mPage.getTotalPage() && items.size() - 1 == position) {
			viewHolder.endLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.endLayout.setVisibility(View.GONE);
		}
	}
}
