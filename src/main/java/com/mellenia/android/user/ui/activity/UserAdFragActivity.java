/*
 * Admin screen with two modes, chosen by the type extra. Types 1 and 2 reuse activity_main with a
 * date title and one page listing users or devices for the DateCountBean passed in. Any other type
 * shows activity_admin_top_tab, whose three radio tabs are kept in step with a three-page
 * ViewPager. tabIds is null in the single-page mode, and that null decides both the page count and
 * whether the tab listeners are set.
 */
package com.mellenia.android.user.ui.activity;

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

import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.user.backup.CloudCountFragment;
import com.mellenia.android.user.backup.DateListFragment;
import com.mellenia.android.user.backup.DeviceDateListFragment;
import com.mellenia.android.user.backup.DeviceListFragment;
import com.mellenia.android.user.backup.UserListFragment;

/**
 * 管理员页面. Extra "type": 1 users of a day, 2 devices of a day (both with the DateCountBean
 * under "object"); 0 or none: tabs for users per day, devices per day and cloud counts.
 */
public class UserAdFragActivity extends BaseMResFragActivity {

	private HeadTitleView headTitle = null;
	private ViewPager pager = null;
	private int[] tabIds = null;
	private int fragmentType = 0;
	
	/**
	 * 当前容器
	 */
	private BaseV4Fragment currentFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 is the default when no extra is given, which selects the tab mode.
		fragmentType = getIntent().getIntExtra("type", 0);
		
		if (fragmentType == 1 || fragmentType == 2) {
			setContentView(getResLayout("activity_main"));
			findViewById(getResId("hScrollView")).setVisibility(View.GONE);
			DateCountBean dateCount = (DateCountBean) getIntent().getSerializableExtra("object");
			headTitle = (HeadTitleView) findViewById(getResId("head_title_view"));
			// A missing object extra gives an empty title instead of failing.
			headTitle.setTitle(dateCount != null ? DateUtils.getStringByFormat(dateCount.date, DateUtils.dateFormatYMD) : "");
		} else {
			setContentView(getResLayout("activity_admin_top_tab"));
			headTitle = (HeadTitleView) findViewById(getResId("head_title_view"));
			headTitle.setTitle(getResString("admin"));
			tabIds = new int[] { getResId("rb_tab_user"), getResId("rb_tab_device"), getResId("rb_tab_cloud") };
		}
		// Both layouts share this header set-up once headTitle has been found.
		headTitle.setVisibility(View.VISIBLE);
		headTitle.setButtonLeft(null, View.VISIBLE);
		headTitle.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitle.setListener(mBackListener);
		findViewById(getResId("load_msg_view")).setVisibility(View.GONE);
		
		pager = (ViewPager) findViewById(getResId("viewpager"));
		pager.setVisibility(View.VISIBLE);
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		if (tabIds != null) {
			pager.setOnPageChangeListener(pageChangeListener);
			for (int id : tabIds) {
				((RadioButton) findViewById(id)).setOnCheckedChangeListener(tabCheckListener);
			}
			// Checks the first tab at start so it matches page 0.
			updateTabs(0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentFragment != null) {
			// Strips the fragment index the support FragmentActivity keeps in the upper 16 bits.
			currentFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private BaseV4Fragment createFragment(int position) {
		BaseV4Fragment fragment = null;
		if (fragmentType == 1 || fragmentType == 2) {
			fragment = fragmentType == 1 ? new UserListFragment() : new DeviceListFragment();
			Bundle args = new Bundle();
			// The list fragment receives the same DateCountBean under the same key.
			args.putSerializable("object", getIntent().getSerializableExtra("object"));
			fragment.setArguments(args);
		} else if (position == 0) {
			fragment = new DateListFragment();
		} else if (position == 1) {
			fragment = new DeviceDateListFragment();
		} else {
			// Any position past 1 gives the cloud counts; with three tabs that is only position 2.
			fragment = new CloudCountFragment();
		}
		return fragment;
	}
	
	/**
	 * Checks the tab of the page and unchecks the others.
	 */
	private void updateTabs(int position) {
		// Every tab is set here, so only one stays checked whatever the layout does. A button that
		// changes fires tabCheckListener again, but a button already in the wanted state fires
		// nothing, so the calls stop.
		for (int i = 0; i < tabIds.length; i++) {
			((RadioButton) findViewById(tabIds[i])).setChecked(i == position);
		}
	}
	
	private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks caused by updateTabs arrive with isChecked false and are ignored. A checked
			// tab moves the pager, which fires onPageSelected and updateTabs again for the same
			// position when the page actually changes.
			if (isChecked) {
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == buttonView.getId()) {
						pager.setCurrentItem(i);
						updateTabs(i);
					}
				}
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Swiping keeps the checked tab in step with the page.
			updateTabs(position);
		}
	};
	
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}
		
		@Override
		public int getCount() {
			// Three pages with tabs, one page in the type 1 or 2 mode.
			return tabIds != null ? tabIds.length : 1;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Records the visible page so onActivityResult can forward results to it.
			currentFragment = (BaseV4Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
	}
}
