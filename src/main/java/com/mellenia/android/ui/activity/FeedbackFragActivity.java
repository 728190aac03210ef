/*
 * Hosts two list pages in a ViewPager and keeps them in step with radio-button tabs. tabIds maps a
 * page index to the id of its radio button. Swiping calls updateTabs(-1, position), which checks
 * the matching tab. Checking a tab calls updateTabs(id, -1), which moves the pager. setPrimaryItem
 * records the visible fragment so that activity results are passed to it. The right title button
 * opens login when no user is stored, and otherwise opens the feedback form.
 */
package com.mellenia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.fragment.FeedbackFragment;
import com.mellenia.android.ui.fragment.ListFragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 FeedbackFragActivity 用于显示反馈列表
 */
public class FeedbackFragActivity extends BaseMResFragActivity implements MelleniaAPIUtils.Defs {

	/**
	 * 标题栏
	 */
	private HeadTitleView titleView = null;
	/**
	 * 标签组
	 */
	private RadioGroup tabGroup = null;
	/**
	 * 容器
	 */
	private ViewPager pager = null;
	/**
	 * 页面适配器
	 */
	private TabPagerAdapter pagerAdapter = null;
	/**
	 * 加载信息提示对象
	 */
	private LoadingMessageView loadingView = null;
	/**
	 * 当前容器
	 */
	private BaseV4Fragment currentFragment = null;
	/**
	 * 页面标签对象
	 */
	private List<Integer> tabIds = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_my_list_top_tab"));
		
		titleView = (HeadTitleView)findViewById(getResId("head_title_view"));
		tabGroup = (RadioGroup)findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView)findViewById(getResId("load_msg_view"));
		pager = (ViewPager)findViewById(getResId("viewpager"));

		titleView.setTitle(getResString("about_feedback"));
		titleView.setButtonLeft(null, View.VISIBLE);
		titleView.setTextRight(getRString("add_new"), View.VISIBLE);
		titleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		titleView.setListener(titleListener);
		
		// 隐藏提示
		loadingView.setVisibility(View.GONE);
		
		// The order of ids must match the page positions in createFragment: index 0 is the "my"
		// list and index 1 is the full list.
		tabIds = new ArrayList<Integer>();
		// 对应ViewPager中的页面顺序
		tabIds.add(getResId("rb_tab_my"));
		tabIds.add(getResId("rb_tab_list"));
		
		// 设置页面切换
		initPager();
	}
	
	/**
	 * 初始化容器
	 */
	private void initPager(){
		pager.setVisibility(View.VISIBLE);
		pager.setOnPageChangeListener(pageChangeListener);
		
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		// After the adapter is set, a check listener is attached to each tab. Then
		// onPageSelected(0) is called directly so the first tab starts checked, because the pager
		// does not report its starting page.
		pager.setAdapter(pagerAdapter);
		
		// 设置标签监听
		for(Integer id : tabIds){
			((RadioButton)findViewById(id)).setOnCheckedChangeListener(tabCheckListener);
		}
		// 强制更新标签
		pageChangeListener.onPageSelected(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(currentFragment != null){
			// Only the low 16 bits are passed on, which is the code a fragment used when it
			// started an activity through the support activity; for example 0x10005 becomes 5.
			// When a current fragment exists, super is not called.
			currentFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 更新标签
	 * @param checkedId 被选中的标签
	 * @param position 被选中的页面位置
	 */
	private void updateTabs(int checkedId, int position){
		// A valid position replaces checkedId. For example, position 1 checks tabIds.get(1). With
		// position -1, checkedId is kept and the checked tab also moves the pager to its index.
		int childCount = tabIds.size();
		if(position >= 0 && childCount > position){
			checkedId = tabIds.get(position);
		}
		for(int i = 0; i < childCount; i++){
			Integer tabId = tabIds.get(i);
			View child = findViewById(tabId);
			if(child instanceof RadioButton){
				// checkedId is an int, so the Integer from tabIds is unboxed and compared by
				// value, not by reference.
				boolean isChecked = tabIds.get(i) == checkedId;
				((RadioButton)child).setChecked(isChecked);
				// 如果是通过标签改变，同步容器位置
				if(isChecked && position < 0) pager.setCurrentItem(i);
			}
		}
	}
	
	/**
	 * 创建容器
	 * @param position 标签位置
	 * @return 新的容器
	 */
	private BaseV4Fragment createFragment(int position){
		// Positions other than 0 and 1 return null.
		BaseV4Fragment fragment = null;
		Bundle args = new Bundle();
		switch (position) {
		case 0:
			// 我的列表
			fragment = new ListFragment();
			// Only page 0 gets the "my_list" flag. Page 1 is a ListFragment with no arguments.
			args.putBoolean("my_list", true);
			fragment.setArguments(args);
			break;
		case 1:
			// 反馈列表
			fragment = new ListFragment();
			break;
		default:
			break;
		}
		return fragment;
	}
	
	/**
	 * 事件 标题栏按钮监听
	 */
	private HeadTitleView.OnHeadTitleListener titleListener = new HeadTitleView.OnHeadTitleListener() {
		
		@Override
		public void onClickTitle() {}
		
		@Override
		public void onClickLeft() {
			finish();
		}
		
		@Override
		public void onClickRight() {
			// With no stored user, the login screen opens and the feedback form is skipped.
			if(BaseApplication.getApplication().getUserInfo() == null){
				Intent intent = new Intent(getBaseContext(), UserLoginActivity.class);
				startActivity(intent);
				return;
			}
			FeedbackFragment.startFeedback(FeedbackFragActivity.this, null);
		}
	};
	
	// -------------------------------------------------------//
	// -------------------- Tab Section ----------------------//
	// -------------------------------------------------------//
	/**
	 * 事件 标签选中状态改变监听
	 */
	private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecked events, including those from setChecked(false) in updateTabs, are ignored,
			// so each tab change is handled once.
			if(isChecked){
				updateTabs(buttonView.getId(), -1);
			}
		}
	};
	
	/**
	 * 事件 页面切换监听
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// 同步更新标签
			updateTabs(-1, position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	/**
	 * 类 TabPagerAdapter 用于页面切换控制
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter{

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public BaseV4Fragment getFragment(int position){
			return createFragment(position);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}
		
		@Override
		public int getCount() {
			// The page count is the number of children of the tab group. It must equal tabIds'
			// size and the cases in createFragment, otherwise getItem gets null.
			return tabGroup.getChildCount();
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// This records the page shown now, which onActivityResult uses as its forwarding
			// target.
			currentFragment = (BaseV4Fragment)object;
			super.setPrimaryItem(container, position, object);
		}
		
	}
	
}
