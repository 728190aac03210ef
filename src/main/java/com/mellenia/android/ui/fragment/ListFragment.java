/*
 * Shows a paged list of feedback items, either the signed-in user's own or all of them, and keeps
 * that list in step with add and edit broadcasts. setupView builds the adapter and registers
 * feedbackReceiver. When a user is signed in, it then asks onRefreshPage for the current page.
 * Every request carries type 257, which httpListener matches to replace or append rows and to turn
 * pulling from the end on or off. The loading view's retry and login actions, the login result and
 * the broadcast all change the same feedbackList that FeedbackAdapter draws.
 */
package com.mellenia.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserFeedbackAPI;
import com.mellenia.android.api.bean.UserFeedbackBean;
import com.mellenia.android.api.parse.UserFeedbackParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4PageFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈列表. Argument "my_list" true lists the user's own feedback, otherwise all feedback.
 */
public class ListFragment extends BaseV4PageFragment implements MelleniaAPIUtils.Defs {

	/**
	 * feedbackReceiver reads the "type" and "object" extras from broadcasts with this action; it
	 * is registered in setupView and unregistered in onDestroyView.
	 */
	private static final String ACTION_FEEDBACK = "com.mellenia.android.ui.feedback.action";
	
	private HeadTitleView		headView		= null;
	private SearchHeaderView	searchHeader	= null;
	private LoadingMessageView	loadingView		= null;
	private FeedbackAdapter		adapter			= null;
	/**
	 * Created once in setupData and kept when the view is rebuilt; the adapter, the receiver and
	 * the HTTP listener all read and change this one list.
	 */
	private List<UserFeedbackBean> feedbackList	= null;
	/**
	 * Set from the "my_list" argument; it decides which API onRefreshPage calls.
	 */
	private boolean				myList			= false;
	/**
	 * Limits registerReceiver to one call per view; onDestroyView clears it so the next setupView
	 * registers again.
	 */
	private boolean				registered		= false;

	public ListFragment() {
		super();
	}
	
	/**
	 * 加载信息监听
	 */
	private LoadingMessageView.OnClickListener loadMsgListener = new LoadingMessageView.OnClickListener() {
		@Override
		public void onLogin() {
			// Request code 1025 is matched in onActivityResult; requireLogin opens nothing when a
			// user is already signed in.
			requireLogin(1025);
		}
		
		@Override
		public void onClick() {
			// Retry: with rows already shown this asks for the following page, otherwise for the
			// same page again.
			onRefreshPage(nextPage());
		}
	};
	
	/**
	 * 列表项点击监听, opens the feedback page.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition skips the list's header rows.
			Object item = parent.getItemAtPosition(position);
			// A position whose item is not a UserFeedbackBean, such as a null item, opens nothing.
			if (item instanceof UserFeedbackBean) {
				FeedbackFragment.startFeedback(getActivity(), (UserFeedbackBean) item);
			}
		}
	};
	
	/**
	 * 反馈新增/修改广播: "add" puts the bean at the top, "edit" replaces the row with the same id.
	 */
	private BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			UserFeedbackBean bean = (UserFeedbackBean) intent.getSerializableExtra("object");
			// Broadcasts with no bean, or arriving before setupData created the list, are dropped.
			if (bean == null || feedbackList == null) {
				return;
			}
			if ("add".equals(type)) {
				// Inserted at index 0 so a new item shows first, ahead of all loaded pages.
				feedbackList.add(0, bean);
			} else if ("edit".equals(type)) {
				for (int i = 0; i < feedbackList.size(); i++) {
					// Only the first row with the same id is replaced; an id not in the list
					// leaves it unchanged, though the adapter is still notified.
					if (feedbackList.get(i).getId() == bean.getId()) {
						feedbackList.set(i, bean);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
			// An empty list keeps its message; the first added row swaps the empty or error
			// message for the list.
			if (feedbackList.size() > 0) {
				loadingView.onHideView();
				mListView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 结果监听
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestType, Object requestArgs, String result) {
			// 257 is the request type set in onRefreshPage; other types are ignored.
			switch ((Integer) requestType) {
			case 257:
				// mPage is handed to the parser and then read below for the current and total
				// page.
				List<UserFeedbackBean> items = UserFeedbackParseAPI.getList(result, mPage);
				if (items != null) {
					// Page 1 or lower replaces the rows, so a reload does not duplicate them; page
					// 2 onward appends.
					if (mPage.getCurrentPage() <= 1) {
						feedbackList.clear();
					}
					feedbackList.addAll(items);
					adapter.notifyDataSetChanged();
				}
				// Runs even when parsing gave null, so the old rows stay and only the loading view
				// is hidden.
				loadingView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				// No rows at all after this response shows the empty message in place of the list.
				if (feedbackList.size() <= 0) {
					mListView.setVisibility(View.INVISIBLE);
					loadingView.onShowNotDataMsgView();
				}
				// E.g. current 3 of total 3 turns pulling off; current 1 of total 3 allows pulling
				// from the end for more.
				if (mPage.getCurrentPage() >= mPage.getTotalPage()) {
					mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object requestType, Object requestArgs, int responseCode, String result) {
			switch ((Integer) requestType) {
			case 257:
				// A failure with no signed-in user shows the login prompt instead of a network
				// error.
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
	protected class FeedbackAdapter extends BaseAdapter {

		/**
		 * Built with this adapter, so a finished avatar download redraws the list.
		 */
		private AvatarUpdateView avatarView = null;
		
		public FeedbackAdapter() {
			avatarView = new AvatarUpdateView(this);
		}
		
		@Override
		public int getCount() {
			// Returns 0 before setupData has created the list.
			return feedbackList != null ? feedbackList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return feedbackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids shift when a row is inserted at the top.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates list_item_normal once and keeps its child views in a ViewHolder
			// tag; recycled rows reuse them.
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
				holder = (ViewHolder) convertView.getTag();
			}

			UserFeedbackBean feedback = feedbackList.get(position);
			holder.title.setText(feedback.title);
			holder.detail.setText(feedback.content);
			// Long content is cut to one line in the list.
			holder.detail.setSingleLine();
			holder.rightText.setText(DateUtils.getStringByFormat(feedback.update_date, DateUtils.dateFormatYMD));
			holder.rightText.setVisibility(View.VISIBLE);
			
			// Items without a user hide the name line and get the default avatar for sex 0, with
			// no download.
			if (feedback.user != null) {
				holder.subtitle.setText(feedback.user.getNickName());
				holder.subtitle.setVisibility(View.VISIBLE);
				avatarView.onUserIcon(mContext, holder.icon, feedback.user.getSex(), feedback.user.getAvatar());
			} else {
				holder.subtitle.setVisibility(View.GONE);
				avatarView.onUserIcon(mContext, holder.icon, 0, null);
			}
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
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment adds the view to container itself.
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Kept when already present, so rows survive a view rebuild.
		if (feedbackList == null) {
			feedbackList = new ArrayList<UserFeedbackBean>();
		}
		Bundle args = getArguments();
		// No arguments means the full list.
		myList = args != null && args.getBoolean("my_list", false);
	}

	@Override
	protected void setupView() {
		headView      = (HeadTitleView)     getRView(mView, "head_title_view");
		searchHeader  = (SearchHeaderView)  getRView(mView, "sv_search");
		loadingView   = (LoadingMessageView)getRView(mView, "load_msg_view");

		// 隐藏标题
		headView.setVisibility(View.GONE);
		searchHeader.setVisibility(View.GONE);

		adapter = new FeedbackAdapter();
		mPRListView.setAdapter(adapter);
		mListView.setSelector(getRDraw("list_item_press"));
		mListView.setDivider(getRDraw("ic_devider_level"));
		mListView.setOnItemClickListener(itemClickListener);
		loadingView.setMsgListener(loadMsgListener);
		// Pulling stays off until the first response tells whether more pages exist.
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		if (!registered) {
			mContext.registerReceiver(feedbackReceiver, new IntentFilter(ACTION_FEEDBACK));
			registered = true;
		}
		
		// Only a signed-in user loads data; otherwise the login prompt shows and the list is
		// hidden.
		if (BaseApplication.getApplication().getUserInfo() != null) {
			onRefreshPage(mPage.getCurrentPage());
		} else {
			loadingView.onCheckNoLoginMsgView();
			mListView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in setupView, so the receiver stops along with the view it
		// updates.
		if (registered) {
			mContext.unregisterReceiver(feedbackReceiver);
			registered = false;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 登录返回
		case 1025:
			// Still no user after the login screen: keep the prompt.
			if (BaseApplication.getApplication().getUserInfo() == null) {
				loadingView.onCheckNoLoginMsgView();
				mListView.setVisibility(View.INVISIBLE);
			} else if (resultCode == android.app.Activity.RESULT_OK) {
				// After a successful login the list loads; with nothing shown yet, nextPage gives
				// the current page.
				onRefreshPage(nextPage());
			}
			break;
		}
	}

	@Override
	protected void onRefreshPage(int refreshPage) {
		loadingView.onShowLoadView();
		// Type 257 ties the response to the cases in httpListener.
		CommonHttpHandler handler = new CommonHttpHandler(mContext, false, 257, refreshPage, httpListener);
		if (myList) {
			UserFeedbackAPI.getMyList(handler, refreshPage);
		} else {
			UserFeedbackAPI.getList(handler, refreshPage);
		}
	}
	
	/**
	 * The next page when rows are shown, otherwise the current page again.
	 */
	private int nextPage() {
		// E.g. page 2 with rows shown gives 3; with an empty list it gives 2 again.
		return feedbackList.size() > 0 ? mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
	}
	
	/**
	 * 发送登录请求
	 */
	private void requireLogin(int what) {
		// Opens the login screen only when no user is signed in; its result returns through
		// onActivityResult under the same code.
		if (BaseApplication.getApplication().getUserInfo() == null) {
			Intent loginIntent = new Intent(mContext, UserLoginActivity.class);
			startActivityForResult(loginIntent, what);
		}
	}
}
