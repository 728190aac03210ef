/*
 * Hosts the four-tab home screen of the backup app. onCreate sets up configuration and the share
 * receiver, then opens the splash screen with request code 0. Only when the splash returns does
 * onActivityResult check the server info. It then either shows a message view instead of the
 * pager, or builds the ViewPager and starts the core service. Tab buttons and pages are kept in
 * step through selectTab, and the page the adapter marks primary is kept in currentFragment.
 */
package com.mellenia.android.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.android.module.log.LoggerConfig;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.backup.bean.message.MessageManager;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.config.BackupInitializer;
import com.mellenia.android.backup.ui.home.CloudBackupFragment;
import com.mellenia.android.backup.ui.home.DiscoverFragment;
import com.mellenia.android.backup.ui.home.LocalBackupFragment;
import com.mellenia.android.backup.ui.home.UserCenterFragment;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.api.CloudApiBase;
import com.mellenia.android.core.service.CoreService;
import com.mellenia.android.jni.JLAuth;
import com.mellenia.android.ui.activity.SplashActivity;
import com.mellenia.android.ui.util.ShareUtils;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

public class BackupMainFragActivity extends BaseMResFragActivity implements MelleniaAPIUtils.Defs{
	
	private HeadTitleView headTitleView = null;
	private RadioGroup tabGroup = null;
	private ViewPager viewPager = null;
	private MainPagerAdapter pagerAdapter = null;
	private LoadingMessageView loadingMsgView = null;
	/**
	 * Set by the adapter's setPrimaryItem and null until the pager is built, so every reader
	 * checks it first.
	 */
	private BaseV4Fragment currentFragment = null;
	/** 要记录的Tab Id */
	private List<Integer> tabIds = null;
	/** 上次点击返回键的时间 */
	private long lastBackPressTime = 0l;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_main_tab"));
		
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		tabGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingMsgView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
		viewPager = (ViewPager) findViewById(getResId("viewpager"));
		
		headTitleView.setTitle(getResString("app_name"));
		headTitleView.setButtonLeft(null, View.INVISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		
		// List order is page order: the button at index i maps to page i, which selectTab relies
		// on in both directions.
		tabIds = new ArrayList<Integer>();
		tabIds.add(getResId("rb_tab_cloud"));
		tabIds.add(getResId("rb_tab_local"));
		tabIds.add(getResId("rb_tab_discover"));
		tabIds.add(getResId("rb_tab_mcenter"));
		
		// Set up before anything else runs, since shareReceiver reads
		// BackupConfig.getInstance().getPath().
		BackupConfig.initialize(getApplicationContext());
		BackupInitializer.init(getApplicationContext());
		MessageManager.init(getApplicationContext());
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mellenia.android.app.backup.share.action");
		// Only senders holding the named permission reach shareReceiver; onDestroy unregisters it,
		// so the two calls must stay paired.
		registerReceiver(shareReceiver, filter, "com.mellenia.android.permission.SHARE", null);
		CloudApiBase.init(JLAuth.token(), 1L, JLAuth.appKey());
		// Its return, whatever the result code, is what builds the tabs in onActivityResult case
		// 0.
		startActivityForResult(new Intent(getApplicationContext(), SplashActivity.class), 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.release();
		BitmapCache.unInit();
		unregisterReceiver(shareReceiver);
	}
	
	@Override
	public void onBackPressed() {
		// Two presses within 3000 ms exit. lastBackPressTime starts at 0, so the first press
		// always shows the hint. Presses at t and t+2000 exit, but a second press at t+4000 only
		// shows the hint again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 3000) {
			String tipMsg = getRString("exit_app");
			Toast.makeText(BackupMainFragActivity.this, tipMsg, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:{
			ServerInfoBean sinfo = BaseApplication.getApplication().getServerInfo();
			// When server info is null, both checks are skipped and the tabs are built. A status
			// of 1 hides the pager and returns before any tab or service is set up.
			if(sinfo != null && sinfo.getStatus() == 1){
				loadingMsgView.onShowUpgradeMsgView();
				viewPager.setVisibility(View.GONE);
				return;
			}
			// Any version above 1 shows the low-version view, whose click goes to
			// msgClickListener.
			if (sinfo != null && sinfo.getVersion() > 1) {
				loadingMsgView.onShowVersionLowMsgView();
				viewPager.setVisibility(View.GONE);
				loadingMsgView.setMsgListener(msgClickListener);
				return;
			}
			loadingMsgView.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			initViewPager();
			if(!LoggerConfig.DEBUG)
				BaseApplication.pushDevice();
			Intent coreIntent = new Intent(getBaseContext(), CoreService.class);
			coreIntent.setAction("com.mellenia.android.core.userlogin.action");
			startService(coreIntent);
		}break;
		default:{
			if (currentFragment != null) {
				// The support library puts a fragment's index in the upper 16 bits of request
				// codes started from fragments. Masking with 0xffff gives back the code the
				// fragment used, e.g. 0x10005 becomes 5.
				currentFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
			}
		}break;
		}
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(){
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Selecting page 0 by hand checks the first tab. It runs before the check listeners below
		// are attached, so that check does not call back into selectTab.
		pageChangeListener.onPageSelected(0);
		
		for(Integer tabId : tabIds){
			((RadioButton)findViewById(tabId)).setOnCheckedChangeListener(tabCheckListener);
		}
	}
	
	/**
	 * 选在要切换到的Tab
	 * @param tabId Tab Id
	 * @param position 为-1时滑动ViewPager，否则为Tab索引
	 */
	private void selectTab(int tabId, int position){
		// A position of 0 or more comes from a page change, and the tab id is taken from tabIds at
		// that index. A negative position comes from a tab click: the given id is kept and the
		// pager moves to its index. A position past the list leaves tabId as -1, so no button ends
		// up checked.
		int size = tabIds.size();
		if (position >= 0 && size > position) {
			tabId = tabIds.get(position);
		}
		for(int i = 0; i < size; i++){
			View v = findViewById(tabIds.get(i));
			if(v instanceof RadioButton){
				boolean checked = tabIds.get(i) == tabId;
				((RadioButton)v).setChecked(checked);
				if(checked && position < 0){
					viewPager.setCurrentItem(i);
				}
			}
		}
	}
	
	private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignoring unchecks stops the click and page-change paths from calling each other in a
			// loop.
			if(isChecked)
				selectTab(buttonView.getId(), -1);
		}
	};
	
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(-1, position);
		}
		
	};
	
	private class MainPagerAdapter extends FragmentStatePagerAdapter{

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}
		
		/**
		 * Builds a new fragment for each index in tabIds order; any index outside 0 to 3 gets
		 * another LocalBackupFragment.
		 */
		public BaseV4Fragment createFragment(int position){
			BaseV4Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new CloudBackupFragment();
				break;
			case 1: 
				fragment = new LocalBackupFragment();
				break;
			case 2: 
				fragment = new DiscoverFragment();
				break;
			case 3:
				fragment = new UserCenterFragment();
				break;
			default:
				fragment = new LocalBackupFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per child of the tab RadioGroup, so a button added there adds a page.
			return (tabGroup != null) ? tabGroup.getChildCount() : 0;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The cast requires every page to be a BaseV4Fragment, which createFragment ensures.
			currentFragment = (BaseV4Fragment)object;
			super.setPrimaryItem(container, position, object);
		}
	}
	
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			CloudCountBean bean = (CloudCountBean)intent.getSerializableExtra("object");
			if(bean != null){
				// Acts only while the cloud backup page is shown. It captures the ll_main view
				// into share_backup.jpg under the backup path. If that succeeds, it shares the
				// image with text built from the contact, call log and message counts. If the
				// capture fails, nothing is shared.
				if(currentFragment instanceof CloudBackupFragment){
					String content = String.format(getRString("backup_share_total_format"), String.valueOf(bean.getContact()),
							String.valueOf(bean.getCalllog()),String.valueOf(bean.getMessage()));
					String path = BackupConfig.getInstance().getPath() + "share_backup.jpg";
					View view = findViewById(getResId("ll_main"));
					if(view != null && ShareUtils.captureView(view, path)){
						ArrayList<String> imagePaths = new ArrayList<String>();
						imagePaths.add(path);
						ShareUtils.shareImage(context, content, imagePaths);
					}
				}
			}
		}
	};
	
	/**
	 * 提示框点击事件
	 */
	private LoadingMessageView.OnClickListener msgClickListener = new LoadingMessageView.OnClickListener() {
		
		@Override
		public void onLogin() {
			
		}
		
		@Override
		public void onClick() {
			String packageName =  getPackageName();
			ShareUtils.openMarketDetail(getBaseContext(), packageName);
		}

	};
}
