/*
 * Base fragment that inflates its view only once and hands the same view back whenever the view is
 * recreated. Once the activity exists it runs setupData and then setupView. Subclasses supply
 * those three abstract steps, and mView is where initBackView looks for the back control.
 */
package com.mellenia.android.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.ui.listener.BackListener;

public abstract class BaseV4Fragment extends BaseMResV4Fragment {
	protected boolean mHasView = false;// 用来标识是否已经加载过视图
	protected View mView = null;// 视图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ActivityManager", "BaseFragment onCreate:" + getClass().getName());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// On a later onCreateView the cached view is first removed from its old parent, because a
		// view that still has a parent cannot be added to a new container. mHasView then marks it
		// as reused.
		if (mView != null) {
			ViewGroup vg = (ViewGroup) mView.getParent();
			if (vg != null) {
				vg.removeView(mView);// 要实现切换时不要重新加载，必须要把mView从它父对象ViewGroup中移掉，才可重新再利用。
			}
			mHasView = true;
		} else {
			mView = setupContentView(inflater, container, savedInstanceState);
		}

		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Data is set up before setupView so the controls can be filled from it.
		setupData(savedInstanceState);
		setupView();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * 取得页面顺序索引
	 * 
	 * @return 参数中的index，默认为0
	 */
	public int getShownIndex() {
		// A missing "index" key gives 0.
		return getArguments().getInt("index", 0);
	}
	
	/**
	 * Default back action finishes the host activity, and does nothing while the fragment is
	 * detached.
	 */
	protected BackListener mBackListener = new BackListener() {
		
		@Override
		public void onClick() {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	};
	
	/**
	 * Needs mView, so it must run after onCreateView. If the layout has the back view, a click
	 * pops the fragment back stack rather than calling mBackListener.
	 */
	protected void initBackView(boolean isShown) {
		View backView = mView.findViewById(getResId("iv_back"));
		if (backView != null) {
			backView.setVisibility(isShown ? View.VISIBLE : View.GONE);
			backView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
		}
	}

	/**
	 * 取得Layout对应的View, 不能在此setContentView
	 */
	protected abstract View setupContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	
	/**取得保存的信息</br>
	 */
	protected abstract void setupData(Bundle savedInstanceState);
	
	/**获取控件，初如化数据类信息</br>
	 */
	protected abstract void setupView();
}
