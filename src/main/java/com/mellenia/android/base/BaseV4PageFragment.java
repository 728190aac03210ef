/*
 * Finds the pull-to-refresh list in the view that the base fragment builds and hooks both pull
 * directions to one handler. Each pull becomes a request for the next page while mPage shows that
 * more pages remain. Subclasses implement onRefreshPage to load a page; the base only reads mPage,
 * so loading further pages depends on mPage being kept current. The work is posted to the main
 * looper, so it runs after the pull callback returns.
 */
package com.mellenia.android.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;

/**
 * 分页列表Fragment的基类 (v4)
 * 布局中id为listview的PullToRefreshListView在拉动时请求下一页.
 */
public abstract class BaseV4PageFragment extends BaseV4Fragment {
	
	/** 页面控制*/
	protected PageNumberBean mPage = new PageNumberBean();
	
	protected PullToRefreshListView mPRListView = null;
	protected ListView mListView = null;
	
	/**
	 * Bound to the main looper whatever thread builds the fragment, so the posted work always runs
	 * on the UI thread.
	 */
	private Handler mRefreshHandler = new Handler(Looper.getMainLooper());
	
	public BaseV4PageFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The view is kept across onCreateView calls, so the list is bound only once.
		if (mPRListView == null && view != null) {
			// If the view found for this id is not a PullToRefreshListView, mPRListView and
			// mListView stay null and pulls never reach the handler.
			final View listView = view.findViewById(getResId("listview"));
			if (listView instanceof PullToRefreshListView) {
				mPRListView = (PullToRefreshListView) listView;
				mPRListView.setOnRefreshListener(mListRefreshListener);
				mListView = mPRListView.getRefreshableView();
			}
		}
		return view;
	}
	
	/**
	 * 加载指定页
	 */
	protected abstract void onRefreshPage(int page);
	
	/**
	 * Both pull directions ask for the next page while pages remain, then end the refresh
	 * animation. Both steps run on the main thread after the pull callback returns.
	 */
	private void onPullRefresh() {
		mRefreshHandler.post(new Runnable() {
			@Override
			public void run() {
				// For example, page 2 of 3 loads page 3, while page 3 of 3 loads nothing. A
				// pull-down also asks for the next page, not page 1.
				if (mPage != null && mPage.getCurrentPage() < mPage.getTotalPage()) {
					onRefreshPage(mPage.getCurrentPage() + 1);
				}
				if (mPRListView != null) {
					// Called even when no page loads, so the refresh indicator always stops.
					mPRListView.onRefreshComplete();
				}
			}
		});
	}
	
	private OnRefreshListener2<ListView> mListRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			onPullRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onPullRefresh();
		}
	};
}
