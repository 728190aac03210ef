/*
 * Shows one fragment in a single-page ViewPager and hides the title bar, tab scroller and loading
 * view. The fragment is chosen by the int extra "type": 0 About, 1 Web, 2 String, 3 List, 4
 * Feedback. Types 1, 2 and 4 pass the caller's "object" extra on to the fragment under the same
 * key. setPrimaryItem records the fragment so activity results can be passed to it.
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
import android.widget.HorizontalScrollView;

import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.fragment.AboutFragment;
import com.mellenia.android.ui.fragment.FeedbackFragment;
import com.mellenia.android.ui.fragment.ListFragment;
import com.mellenia.android.ui.fragment.StringFragment;
import com.mellenia.android.ui.fragment.WebFragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

/**
 * 类 UserFragActivity 用于按类型显示单个页面
 */
public class UserFragActivity extends BaseMResFragActivity {

	/**
	 * 标题栏
	 */
	private HeadTitleView headTitle = null;
	/**
	 * 标签组
	 */
	private HorizontalScrollView scrollView = null;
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
	 * 容器类型
	 */
	private int fragmentType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_main"));
		
		headTitle = (HeadTitleView)findViewById(getResId("head_title_view"));
		scrollView = (HorizontalScrollView)findViewById(getResId("hScrollView"));
		loadingView = (LoadingMessageView)findViewById(getResId("load_msg_view"));
		pager = (ViewPager)findViewById(getResId("viewpager"));

		headTitle.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	
		Intent intent = getIntent();
		if(intent != null){
			// A missing "type" gives -1, and then createFragment returns null.
			fragmentType = intent.getIntExtra("type", -1);
		}
		
		// 设置页面切换
		setupPager();
	}
	
	/**
	 * 初始化容器
	 */
	private void setupPager(){
		pager.setVisibility(View.VISIBLE);
		
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(currentFragment != null){
			// The low 16 bits are kept, as in the fragment request codes; for example 0x10005
			// becomes 5. When a fragment is shown, super is not called.
			currentFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 创建容器
	 * @return 新的容器
	 */
	private BaseV4Fragment createFragment(){
		BaseV4Fragment fragment = null;
		Bundle args = new Bundle();
		// Web and Feedback receive a Serializable "object", String receives a String "object", and
		// About and List get no arguments.
		switch (fragmentType) {
		case 0:
			// 关于
			fragment = new AboutFragment();
			break;
		case 1:
			// Web页
			fragment = new WebFragment();
			args.putSerializable("object", getIntent().getSerializableExtra("object"));
			fragment.setArguments(args);
			break;
		case 2:
			// 字符页
			fragment = new StringFragment();
			args.putString("object", getIntent().getStringExtra("object"));
			fragment.setArguments(args);
			break;
		case 3:
			// 列表
			fragment = new ListFragment();
			break;
		case 4:
			// 反馈
			fragment = new FeedbackFragment();
			args.putSerializable("object", getIntent().getSerializableExtra("object"));
			fragment.setArguments(args);
			break;
		default:
			break;
		}
		return fragment;
	}
	
	/**
	 * 类 TabPagerAdapter 用于页面切换控制
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter{

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public BaseV4Fragment getFragment(int position){
			// position is ignored because there is only one page.
			return createFragment();
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}
		
		@Override
		public int getCount() {
			// A fixed count of 1 means getItem is only asked for position 0.
			return 1;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// This records the shown fragment, which onActivityResult forwards results to.
			currentFragment = (BaseV4Fragment)object;
			super.setPrimaryItem(container, position, object);
		}
	}
}
