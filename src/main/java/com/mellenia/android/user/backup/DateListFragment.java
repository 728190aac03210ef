/*
 * Shows a paged list of dates with per-date counts from the user center, topped by a total-count
 * header once that count is known. setupView wires the adapter and listeners, then, when a user is
 * logged in, sends two requests that share httpListener: the list request (type 257, page number
 * as argument) and the total-count request (type 258). The list branch fills dateList and sets the
 * pull mode. The count branch adds the header at most once and sets countEnded, which the list
 * branch reads so that rows stay unclickable until the count request has ended. Tapping a row
 * opens UserAdFragActivity for that date, and the login round trip goes through requireLogin and
 * onActivityResult with request code 1025.
 */
package com.mellenia.android.user.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4PageFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;
import com.mellenia.android.user.ui.activity.UserAdFragActivity;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descrip 日期列表
 *
 */
public class DateListFragment extends BaseV4PageFragment implements MelleniaAPIUtils.Defs {

	// update View
	private HeadTitleView		headView		= null;
	private SearchHeaderView	searchHeader	= null;
	private LoadingMessageView	loadingView		= null;
	/**
	 * Stays null until a count request succeeds with a total above zero; being non-null afterwards
	 * keeps a second count reply from adding another header.
	 */
	private LinearLayout headerLayout = null;
	/**
	 * Set only when a count request (258) ends, by success or failure, and never reset; the list
	 * branch leaves clicks on only once it is true.
	 */
	private boolean countEnded = false;
	private DateAdapter			adapter			= null;
	/**
	 * Created in setupData; the listeners use it without a null check, so setupData must run
	 * before any click or HTTP callback arrives.
	 */
	private List<DateCountBean> dateList		= null;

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
			// If rows are already shown, the next page after the current one is asked for;
			// otherwise the current page is retried. Example: current page 2 with rows loaded
			// requests 3, while an empty list on page 1 requests page 1 again.
			int page = 
				dateList.size() > 0 ?
					mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
			// 刷新数据
			onRefreshPage(page);
		}
	};

	/**
	 * 列表项点击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list's header rows (headerLayout once the count is in) come before the data.
			DateCountBean dateCount = dateList.get(position - mListView.getHeaderViewsCount());
			// 打开该日期的详情界面
			Intent intent = new Intent(mContext, UserAdFragActivity.class);
			intent.putExtra("type", 1);
			// The DateCountBean is passed under the key "object", the same key DeviceListFragment
			// and UserListFragment read from their arguments with getSerializable.
			intent.putExtra("object", dateCount);
			startActivity(intent);
		}
		
	};
	
	/**
	 * @Descrip 结果监听
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestType, Object requestArgs,
				String result) {
			// requestType is the Integer given to CommonHttpHandler: 257 for the date list and 258
			// for the total count; any other value falls through the switch untouched.
			switch ((Integer) requestType) {
			case 257:
				// mPage is handed to the parser, and the page checks below read it after this
				// call, so the current and total page values come from this reply.
				List<DateCountBean> dates = UserCenterParseAPI.getDateGroupList(result, mPage);
				if (dates != null) {
					// Page 1 or lower replaces the list and later pages append to it. Example: a
					// 10-row page 1 leaves 10 rows, and a 10-row page 2 then makes 20.
					if (mPage.getCurrentPage() <= 1) {
						dateList.clear();
					}
					dateList.addAll(dates);
					adapter.notifyDataSetChanged();
				}
				// 关闭加载信息
				loadingView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				// The list request and the count request run together and may finish in either
				// order. Until the count request ends, clicks stay off.
				if (!countEnded) {
					// 屏蔽点击
					mListView.setEnabled(false);
				}
				// An empty list after this reply hides the list and shows the no-data message in
				// its place.
				if (dateList == null || dateList.size() <= 0) {
					mListView.setVisibility(View.INVISIBLE);
					loadingView.onShowNotDataMsgView();
				}
				// Pull-from-end loading stays on only while pages remain. Example: page 2 of 3
				// allows pulling for more, and page 3 of 3 turns pulling off.
				if (mPage.getCurrentPage() >= mPage.getTotalPage()) {
					mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				break;
			case 258:
				int totalCount = UserCenterParseAPI.getTotalCount(result);
				// A total of zero or less builds no header, and the null check stops a repeated
				// count reply from stacking headers.
				if (totalCount > 0 && headerLayout == null) {
					// 没有不显示
					String formatTitle = getRString("admin_user_count_format");
					headerLayout = new LinearLayout(mContext);
					headerLayout.setGravity(Gravity.CENTER);
					
					int padding = DisplayUtil.dip2px(mContext, 4);
					headerLayout.setPadding(0, padding, 0, padding);
					
					TextView titleText = new TextView(mContext);
					headerLayout.addView(titleText);
					
					titleText.setTextColor(mContext.getResources().getColor(getResColor("app_font_color")));
					titleText.setSingleLine();
					
					// The resource string "admin_user_count_format" is used as a String.format
					// pattern that receives the total as its single argument.
					titleText.setText(String.format(formatTitle, totalCount));
					
					// Passing false for isSelectable makes the header unclickable, but it still
					// takes position 0, which the item-click listener subtracts.
					mListView.addHeaderView(headerLayout, null, false);
				}
				// 允许点击
				countEnded = true;
				// Clicks are turned on even if the list request has not returned yet.
				mListView.setEnabled(true);
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object requestType, Object requestArgs,
				int responseCode, String result) {
			// A failed count request builds no header; clicks are allowed without it.
			switch ((Integer) requestType) {
			// With no logged-in user the loading view offers login, whose onLogin callback leads
			// to requireLogin; otherwise a network error is shown and the list hidden.
			case 257:
				// 获取数据失败，检查是否登录
				if (BaseApplication.getApplication().getUserInfo() == null) {
					loadingView.onCheckNoLoginMsgView();
				} else {
					loadingView.onShowNetErrorMsgView();
					mListView.setVisibility(View.INVISIBLE);
				}
				break;
			case 258:
				countEnded = true;
				mListView.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * 元素对象
	 */
	protected class DateAdapter extends BaseAdapter {

		public DateCountBean getDateItem(int position) {
			return dateList.get(position);
		}
		
		@Override
		public int getCount() {
			// The null guard gives a count of 0 if the list widget queries the adapter before
			// setupData has created dateList.
			return 
				dateList != null ? dateList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getDateItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			// A recycled row is reused; the instanceof check below leaves any row that is not an
			// ItemLeftTextRightContentView without text.
			if (convertView == null) {
				contentView = new ItemLeftTextRightContentView(mContext);
			} else {
				contentView = convertView;
			}

			DateCountBean dateCount = dateList.get(position);
			// The date is shown as year-month-day on the left and the count as plain digits on the
			// right.
			String dateStr = DateUtils.getStringByFormat(dateCount.date, DateUtils.dateFormatYMD);
			
			// 显示日期和数量
			if (contentView instanceof ItemLeftTextRightContentView) {
				((ItemLeftTextRightContentView)contentView).setText(dateStr, String.valueOf(dateCount.count));
			}
			
			return contentView;
		}

	}

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		dateList = new ArrayList<DateCountBean>();
	}

	@Override
	protected void setupView() {
		headView      = (HeadTitleView)     getRView(mView, "head_title_view");
		searchHeader  = (SearchHeaderView)  getRView(mView, "sv_search");
		loadingView   = (LoadingMessageView)getRView(mView, "load_msg_view");

		// 隐藏标题
		headView.setVisibility(View.GONE);
		searchHeader.setVisibility(View.GONE);

		adapter = new DateAdapter();
		// The adapter goes on the pull-to-refresh wrapper, while the selector, divider and click
		// listener go on mListView.
		mPRListView.setAdapter(adapter);
		mListView.setSelector(getRDraw("list_item_press"));
		mListView.setDivider(getRDraw("ic_devider_level"));
		// 添加列表选择事件监听
		mListView.setOnItemClickListener(itemClickListener);
		loadingView.setMsgListener(loadMsgListener);
		
		// 屏蔽列表刷新
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// While logged out neither request is sent here; a successful login routes through
		// onActivityResult, which sends both.
		if (BaseApplication.getApplication().getUserInfo() != null) {
			// 刷新第一页
			onRefreshPage(mPage.getCurrentPage());
			// 获取用户总数
			UserCenterAPI.getTotalCount(new CommonHttpHandler(mContext, false, 
					 258, null, 
					 httpListener));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 登录返回
		case 1025:
			// Returning from login still logged out shows the login prompt and hides the list.
			if (BaseApplication.getApplication().getUserInfo() == null) {
				loadingView.onCheckNoLoginMsgView();
				mListView.setVisibility(View.INVISIBLE);
			} else {
				// Only RESULT_OK reloads; any other result code leaves the screen as it was.
				if (resultCode == android.app.Activity.RESULT_OK) {
					int page = 
						dateList.size() > 0 ?
								mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
					// 重新获取数据
					onRefreshPage(page);
					// The count was not asked for while logged out.
					UserCenterAPI.getTotalCount(new CommonHttpHandler(mContext, false, 258, null, httpListener));
				}
			}
			break;
		}
	}

	@Override
	protected void onRefreshPage(int refreshPage) {
		// 打开加载提示信息
		loadingView.onShowLoadView();
		// 获取数据
		UserCenterAPI.getDateGroupList(new CommonHttpHandler(mContext, false, 
										 	  257, refreshPage, 
										 	  httpListener), refreshPage);
	}
	
	// ------------------------
	// private method
	// ------------------------
	
	/**
	 * 发送登录请求
	 */
	private void requireLogin(int what) {
		// Does nothing when a user is already logged in; the request code passed in (1025 here)
		// routes the login result to onActivityResult.
		if (BaseApplication.getApplication().getUserInfo() == null) {
			// 跳转到登录界面
			Intent loginIntent = new Intent(mContext, UserLoginActivity.class);
			startActivityForResult(loginIntent, what);
		}
	}
}
