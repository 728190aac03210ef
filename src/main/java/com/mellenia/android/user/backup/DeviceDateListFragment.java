/*
 * Lists the user's cloud data grouped by date, one row per date showing its item count, loaded
 * page by page. setupView sets up the list and, when a user is logged in, requests mPage's current
 * page. onRefreshPage sends each request, and httpListener adds the parsed page to dateGroups. It
 * clears the list first for page 1 or below and allows pulling from the end while more pages
 * remain. Without a login the message view offers a login button that opens UserLoginActivity, and
 * a successful result reloads the list. Tapping a row opens UserAdFragActivity with that date
 * group.
 */
package com.mellenia.android.user.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDeviceAPI;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.parse.UserDeviceParseAPI;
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
 * 按日期分组的数据列表
 * 
 */
public class DeviceDateListFragment extends BaseV4PageFragment implements MelleniaAPIUtils.Defs
{
	
	private final static int API_GET_DATE_GROUP_LIST = 0x0101;
	/**
	 * Request code for UserLoginActivity, checked again in onActivityResult.
	 */
	private final static int REQUEST_LOGIN_CODE = 0x0401;
	
	private HeadTitleView headTitleView = null;
	private SearchHeaderView searchView = null;
	private LoadingMessageView loadMsgView = null;
	
	private DeviceDateAdapter dateAdapter = null;
	/**
	 * Shared by the adapter, the row click handler and the page logic; only httpListener adds to
	 * it.
	 */
	private List<DateCountBean> dateGroups = null;

	public DeviceDateListFragment()
	{
		
	}

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState)
	{
		
		dateGroups = new ArrayList<DateCountBean>();
	}

	@Override
	protected void setupView()
	{

		headTitleView = (HeadTitleView)getRView(mView, "head_title_view");
		searchView = (SearchHeaderView)getRView(mView, "sv_search");
		loadMsgView = (LoadingMessageView)getRView(mView, "load_msg_view");
		
		// The title bar and search bar in this shared list layout are both hidden.
		headTitleView.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		
		dateAdapter = new DeviceDateAdapter();
		mPRListView.setAdapter(dateAdapter);
		mListView.setSelector(getRDraw("list_item_press"));
		mListView.setDivider(getRDraw("ic_devider_level"));
		mListView.setOnItemClickListener(itemClickListener);
		loadMsgView.setMsgListener(messageListener);
		// Pulling stays off until a reply shows that more pages exist.
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// 已登录时加载数据
		if(BaseApplication.getApplication().getUserInfo() != null)
		{
        	// Without a logged-in user no request is sent here.
        	onRefreshPage(mPage.getCurrentPage());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		case REQUEST_LOGIN_CODE:
			// Still no user after the login screen: show the login prompt and hide the list.
			if(BaseApplication.getApplication().getUserInfo() == null)
			{
				loadMsgView.onCheckNoLoginMsgView();
			    mListView.setVisibility(View.INVISIBLE);
			}
			else if(resultCode == Activity.RESULT_OK)
			{
                // With rows already loaded this asks for the page after mPage's current one;
                // otherwise it repeats the current page. For example, current page 1 with rows
                // requests 2, and without rows requests 1. Result codes other than RESULT_OK do
                // nothing.
                int startPage = dateGroups.size() > 0 ? mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
               onRefreshPage(startPage);
			}
			break;
		}
	}
	
	/**
	 * 点击日期列表项事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// List positions run one ahead of dateGroups, so position 1 maps to index 0.
			DateCountBean groupBean = dateGroups.get(position - 1);
			Intent intent = new Intent(mContext, UserAdFragActivity.class);
			intent.putExtra("type", 2);
			// The bean is passed whole as the "object" extra, and "type" is set to 2 alongside it.
			intent.putExtra("object", groupBean);
			startActivity(intent);
		}
		
	};

	@Override
    protected void onRefreshPage(int page)
    {
		// The loading view shows before every request and is hidden in onHttpSuccess.
		loadMsgView.onShowLoadView();
		// The page number goes both into the request and into the handler's data slot.
		UserDeviceAPI.getDateGroupList(new CommonHttpHandler(mContext, false, API_GET_DATE_GROUP_LIST, page, httpListener), page);
    }
	
	private void requireLogin(int requestCode)
	{
		// Does nothing when a user is already logged in.
		if (BaseApplication.getApplication().getUserInfo() == null)
		{
			Intent intent = new Intent(mContext, UserLoginActivity.class);
			startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * 点击重新加载或登录
	 */
	private LoadingMessageView.OnClickListener messageListener = new LoadingMessageView.OnClickListener()
	{

		@Override
		public void onClick()
		{
            // A retry uses the same page rule as the login result: the next page if rows exist,
            // otherwise the current one.
            int startPage = dateGroups.size() > 0 ? mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
           onRefreshPage(startPage);
		}

		@Override
		public void onLogin()
		{
            requireLogin(REQUEST_LOGIN_CODE);
		}
		
	};
	
	/**
	 * 日期列表适配器
	 * 
	 *
	 */
	protected class DeviceDateAdapter extends BaseAdapter
	{

		@Override
		public Object getItem(int position)
		{
			return getDateItem(position);
		}

		@Override
		public int getCount()
		{
			// Guards against dateGroups not having been created yet.
			return dateGroups != null ? dateGroups.size() : 0;
		}
		
		public DateCountBean getDateItem(int position)
		{
			return dateGroups.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// Recycled rows are reused; new rows are ItemLeftTextRightContentView built in code
			// rather than inflated.
			if (convertView == null)
			{
				view = new ItemLeftTextRightContentView(mContext);
			}
			
			DateCountBean group = dateGroups.get(position);
			
			// The date is shown in DateUtils' year-month-day format, with the count on the right.
			String date = DateUtils.getStringByFormat(group.date, DateUtils.dateFormatYMD);
			
			if(view instanceof ItemLeftTextRightContentView)
			{
				((ItemLeftTextRightContentView)view).setText(date, String.valueOf(group.count));
			}
			
			return view;
		}

	}
	
	/**网络请求结果回调*/
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener()
	{

		@Override
		public void onHttpSuccess(Object id, Object data, String result)
		{
			
			switch((Integer)id)
			{
			// 查询云端数据列表
			case API_GET_DATE_GROUP_LIST:
				// The parser receives mPage along with the reply, and the page checks below read
				// mPage after this call.
				List<DateCountBean> dateList = UserDeviceParseAPI.getDateGroupList(result, mPage);
				// A null list leaves dateGroups unchanged, but the loading view is still hidden
				// below.
				if (dateList != null)
				{
					// Page 1 or below replaces the whole list; later pages are appended.
					if (mPage.getCurrentPage() <= 1)
					{
						dateGroups.clear();
					}
					dateGroups.addAll(dateList);
					dateAdapter.notifyDataSetChanged();
				}
				
				loadMsgView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				
				// With no rows at all the list is hidden and the no-data message replaces it.
				if ((dateGroups == null) || (dateGroups.size() <= 0))
				{
					mListView.setVisibility(View.INVISIBLE);
					loadMsgView.onShowNotDataMsgView();
				}

				// Example: page 2 of 3 enables pulling from the end; page 3 of 3 turns pulling
				// off.
				if (mPage.getCurrentPage() >= mPage.getTotalPage())
				{
					mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				else
				{
					mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}

				break;
			}
		}

		@Override
		public void onHttpFailed(Object id, Object data, int code, String errorMsg)
		{

			switch((Integer)id)
			{
			case API_GET_DATE_GROUP_LIST:
				// A missing user gets the login prompt and the list keeps its visibility;
				// otherwise the network error shows and the list is hidden.
				if (BaseApplication.getApplication().getUserInfo() == null)
				{
					loadMsgView.onCheckNoLoginMsgView();
				}
				else
				{
					loadMsgView.onShowNetErrorMsgView();
					mListView.setVisibility(View.INVISIBLE);
				}
				break;
				
			}
		}

	};

}
