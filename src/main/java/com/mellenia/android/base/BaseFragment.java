/*
 * Abstract base for android.app fragments that fixes the setup order. onCreateView inflates the
 * layout once through setupContentView and reuses it later, wires up pull-to-refresh views found
 * under the ids "gridview" and "listview", and injects resources. onActivityCreated then injects
 * views and calls setupData before setupView. Paging runs through mPage: a pull in either
 * direction starts an AsyncTask which, when a later page exists, posts that page number to a
 * Handler that calls the subclass's onRefreshPage. The injector comes from BaseApplication, so the
 * host activity's application must be a BaseApplication.
 */
package com.mellenia.android.base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.annotation.Injector;
import com.android.common.MRes;
import com.android.module.bitmap.BitmapCacheMgr;
import com.android.module.bitmap.BitmapCacheWork;
import com.mellenia.android.api.bean.IResultBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.mellenia.android.pulltorefresh.library.PullToRefreshGridView;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;
import com.mellenia.android.ui.listener.BackListener;

import java.util.List;

/** APP所有Fragment的基类
 * 功能:
 * 1. 定义了初始化Fragment的具体步骤
 * 2. 以及部分通用函数动作
 */
public abstract class BaseFragment extends Fragment {
	
	/** 是否有界面*/
	protected boolean mHasView = false;
	
	/** actvity 入口*/
	protected Context mContext = null;
	
	/** 界面View*/
	protected View mView = null;
	
	/** 界面通用View*/
	protected GridView mGridView = null;
	protected ListView mListView = null;
	/**
	 * These stay null unless the layout has a pull-to-refresh view under "gridview" or "listview";
	 * mGridView and mListView are the scrollable views inside them.
	 */
	protected PullToRefreshGridView mPRGridView = null;
	protected PullToRefreshListView mPRListView = null;
	
	/** 页面控制*/
	protected PageNumberBean mPage = new PageNumberBean();
	
	/** 对BitmapCacheWork变量的独立管理，统一从BitmapCacheMgr中获取*/
	protected BitmapCacheWork mImageFetcher = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ActivityManager", "BaseFragment onCreate:" + getClass().getName());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Refreshed on every call, before the reuse check, so a fragment whose view is kept still
		// picks up the current activity as its context.
		mContext = getActivity();
		mImageFetcher = BitmapCacheMgr.Instance().getBitmapCache();
		
		/** 是否需要重新加载界面*/
		if(null != mView){
			mHasView = true;
			return mView;
		}
		
		mView = setupContentView(inflater, container, savedInstanceState);
		
		/** 适配各种View*/
		final View gridView = mView.findViewById(MRes.getId(mContext, "id", "gridview"));
		// instanceof already rejects null; a plain GridView with this id is ignored and mGridView
		// stays null.
		if(null != gridView && gridView instanceof PullToRefreshGridView) {
			mPRGridView =  (PullToRefreshGridView)gridView;
			mPRGridView.setOnRefreshListener(mGridRefreshListener);
			mGridView = mPRGridView.getRefreshableView();
		}
		
		final View listView = mView.findViewById(MRes.getId(mContext, "id", "listview"));
		if(null != listView && listView instanceof PullToRefreshListView){
			mPRListView = (PullToRefreshListView)listView;
			mPRListView.setOnRefreshListener(mListRefreshListener);
			mListView = mPRListView.getRefreshableView();
		}
		
		// View injection is deferred to onActivityCreated, after this view has been returned to
		// the framework.
		initInjector(BaseFragment.this);
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are injected first so that setupData and then setupView can use them.
		initViewInjector(BaseFragment.this);
		setupData(savedInstanceState);
		setupView();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Reads "index" from the arguments with a default of 0; requires arguments to have been set,
	 * since getArguments() is otherwise null.
	 */
	public int getShownIndex() {
		  return getArguments().getInt("index", 0);
	}
	
	/**
	 * Reloads the page number currently stored in mPage.
	 */
	public void onRefreshPage(){
		onRefreshPage(mPage.getCurrentPage());
	}
	
	/** 
	 * 初始化界面
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	protected abstract View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	/** 
	 * 初始化view
	 */
	protected abstract void setupView();
	
	/** 
	 * 初始化数据
	 * @param savedInstanceState
	 */
	protected abstract void setupData(Bundle savedInstanceState);
	
	/** 
	 * 初始化类型页面
	 * @param pageNumber
	 */
	protected abstract void onRefreshPage(int pageNumber);
	
	/**
	 * 初始化类型资源变量
	 */
	private void initInjector(Fragment fragment){
		// The cast requires the host activity's application to be a BaseApplication or a subclass
		// of it.
		final Injector injector = ((BaseApplication)fragment.getActivity().getApplication()).getInjector();
		injector.injectResource(fragment);
	}
	
	/**
	 * 初始化View变量
	 */
	private void initViewInjector(Fragment fragment){
		final Injector injector = ((BaseApplication)fragment.getActivity().getApplication()).getInjector();
		injector.injectView(fragment);
	}
	
	/** 
	 * 隐藏返回按钮
	 * @param isVisiable
	 */
	protected void initBackView(boolean isVisiable) {
		// Looks up "iv_back" inside mView, so it must be called after onCreateView; layouts
		// without that id are left unchanged. The click pops the fragment back stack instead of
		// finishing the activity.
		final View goback = mView.findViewById(MRes.getId(mContext, "id", "iv_back"));
		if(null != goback) {
			goback.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
			goback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}

			});
		}
	}
	
	/**
	 * 切换
	 * @param fragment
	 * @param args
	 * @param containerId
	 * @param isShowBack
	 */
	protected void replaceFragment(Fragment fragment, Bundle args, int containerId, boolean isShowBack){
		// A null fragment is ignored. With isShowBack set, the replacement goes on the back stack,
		// so Back returns to the previous fragment. commit is scheduled, not run immediately.
		if(null != fragment){
			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			if(null != args){
				fragment.setArguments(args);
			}
			if(isShowBack){
				transaction.addToBackStack(null);
			}
			transaction.replace(containerId, fragment);
			transaction.commit();
		}
	}
	
	/** 异步读取缓存文件
	 * @param imageUrl
	 * @param imageView
	 */
	protected void loadFormCache(String imageUrl, ImageView imageView){
		// Null or empty URLs are skipped. This reads the field directly, so it relies on
		// onCreateView having set mImageFetcher; getImageFetcher is the lazy alternative.
		if(!TextUtils.isEmpty(imageUrl)){
			mImageFetcher.loadFormCache(imageUrl, imageView);
		}
	}
	
	protected BitmapCacheWork getImageFetcher(){
		// Lazy fallback for callers that run before onCreateView has set the field.
		if(null == mImageFetcher){
			mImageFetcher = BitmapCacheMgr.Instance().getBitmapCache();
		}
		return mImageFetcher;
	}
	
	 /**
     * Back按钮的监听事件
     */
    protected BackListener mBackListener = new BackListener() {

		@Override
        public void onClick() {
            // getActivity() returns null once the fragment is detached, so the click then does
            // nothing.
            if(null != getActivity()){
            	getActivity().finish();
            }
        }
        
    };
    
    /** 下拉列表控制*/
    private OnRefreshListener2<GridView> mGridRefreshListener = new OnRefreshListener2<GridView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			
			// Both pull directions do the same thing: try to load the next page.
			new GetDataGridRefreshTask().execute();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			
			new GetDataGridRefreshTask().execute();
		}
	};
	
	private OnRefreshListener2<ListView> mListRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			new GetDataListRefreshTask().execute();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			new GetDataListRefreshTask().execute();
		}
	};
	
	/** Grid拉动控制*/
	private class GetDataGridRefreshTask extends AsyncTask<Void, Void, List<IResultBean>> {

		@Override
		protected List<IResultBean> doInBackground(Void... params) {			
			// Runs off the main thread, so it only posts a message and onRefreshPage runs on the
			// Handler's thread. Example: current page 2 of 5 posts arg1 = 3; page 5 of 5 posts
			// nothing and only the spinner is closed.
			if(null != mPage && mPage.getCurrentPage() < mPage.getTotalPage()){
				Message message = mRefreshHandler.obtainMessage(MSG_REFRESH_PAGE);
				message.arg1 = mPage.getCurrentPage() + 1;
				mRefreshHandler.sendMessage(message);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<IResultBean> result) {
			// Ends the pull spinner whether or not a page was requested; only the grid listener
			// starts this task, and that listener is attached only after mPRGridView is set.
			mPRGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	private class GetDataListRefreshTask extends AsyncTask<Void, Void, List<IResultBean>> {

		@Override
		protected List<IResultBean> doInBackground(Void... params) {
			if(null != mPage && mPage.getCurrentPage() < mPage.getTotalPage()){
				Message message = mRefreshHandler.obtainMessage(MSG_REFRESH_PAGE);
				message.arg1 = mPage.getCurrentPage() + 1;
				mRefreshHandler.sendMessage(message);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<IResultBean> result) {
			// The list counterpart of the grid task; mPRListView is set before its listener is
			// attached.
			mPRListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The only message the handler reacts to; arg1 carries the page number to load.
	 */
	private static final int MSG_REFRESH_PAGE = 0;	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment.
	 */
	private Handler mRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_REFRESH_PAGE:{
				onRefreshPage(msg.arg1);
			}
			break;
			default:
				break;
			}
		}
	};
}
