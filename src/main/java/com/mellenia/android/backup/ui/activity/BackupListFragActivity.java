/*
 * Shows a tabbed list of backup data of one kind, chosen by the intent's "type". The header's
 * title, dropdown arrow and right button depend on that type. The tab buttons and the ViewPager
 * are kept in step in both directions through selectTab: checking a button moves the pager, and
 * selecting a page checks the matching button. The adapter builds one list fragment per tab from
 * the type-specific factories and records the visible one as currentFragment. The header actions,
 * edit-mode cancelling and result routing all act on that fragment. The overflow menu and the
 * calendar name picker both open ContextMenuActivity with request code 8, and the chosen position
 * is passed back to the current fragment.
 */
package com.mellenia.android.backup.ui.activity;

import android.app.Activity;
import android.content.Context;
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

import com.mellenia.android.backup.ui.cancel.CancelTitleHelper;
import com.mellenia.android.backup.ui.list.AlarmListPage;
import com.mellenia.android.backup.ui.list.AppListPage;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.list.BackupStatsFragment;
import com.mellenia.android.backup.ui.list.BaseBackupSummaryFragment;
import com.mellenia.android.backup.ui.list.DefaultBackupListPage;
import com.mellenia.android.backup.ui.list.MainContactDefaultFragment;
import com.mellenia.android.backup.ui.list.MainContactDetailFragment;
import com.mellenia.android.backup.ui.list.ProviderListPage;
import com.mellenia.android.backup.ui.apps.AppBackupPage;
import com.mellenia.android.backup.ui.apps.AppInstallPage;
import com.mellenia.android.backup.ui.apps.AppRestorePage;
import com.mellenia.android.backup.ui.backuplist.CallLogBackupListPage;
import com.mellenia.android.backup.ui.backuplist.ContactBackupListPage;
import com.mellenia.android.backup.ui.backuplist.SmsBackupListPage;
import com.mellenia.android.backup.ui.bookmark.BookmarkBackupListFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkOnlineListFragment;
import com.mellenia.android.backup.ui.bookmark.BrowserBookmarkListFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventListFragment;
import com.mellenia.android.backup.ui.fragment.list.calendar.CalendarEventFileFragment;
import com.mellenia.android.backup.ui.fragment.list.calendar.CalendarProviderListFragment;
import com.mellenia.android.backup.ui.calllog.CalllogFileFragment;
import com.mellenia.android.backup.ui.calllog.CalllogListFragment;
import com.mellenia.android.backup.ui.calllog.CalllogListFragment2;
import com.mellenia.android.backup.ui.contact.ContactBackupFragment;
import com.mellenia.android.backup.ui.contact.ContactBackupFragment2;
import com.mellenia.android.backup.ui.contact.ContactCloudFragment;
import com.mellenia.android.backup.ui.contact.LocalContactBackupFragment;
import com.mellenia.android.backup.ui.conversation.ConversationBackupFragment;
import com.mellenia.android.backup.ui.conversation.ConversationListFragment;
import com.mellenia.android.backup.ui.conversation.ConversationSelectFragment;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.activity.ContextMenuActivity;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份列表页面。
 */
public class BackupListFragActivity extends BaseMResFragActivity
{
	private HeadTitleView titleView = null;
	private RadioGroup tabGroup = null;
	private ViewPager viewPager = null;
	private ListPagerAdapter pagerAdapter = null;
	private LoadingMessageView loadingView = null;
	/**
	 * Button ids in tab order: entry i is the button for pager page i. The list stays empty for
	 * type 9, so selectTab then touches no button.
	 */
	private List<Integer> tabIds = null;

	/**
	 * Updated by the adapter's setPrimaryItem on each page change; null until the first page is
	 * shown.
	 */
	private BaseV4ContextMenuPageFragment currentFragment = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
	 * activity.
	 */
	private CancelTitleHelper backupHelper = null;

	/**
	 * Index 0 selects the first tab and type 1 means contacts when the intent lacks these extras.
	 */
	private int index = 0;
	private int type = 1;

	private HeadTitleView.OnHeadTitleListener titleListener = new HeadTitleView.OnHeadTitleListener() {

		@Override
		public void onClickRight() {
			// While a page is in edit mode, the first tap only leaves edit mode; the menu or
			// market action needs a second tap.
			if (!cancelEditCheck()) {
				// For type 7 the right button opens the market list (type 8, tab index 1) instead
				// of a menu. It goes through startFromContext because getBaseContext is not an
				// Activity and needs the new-task flag.
				if (type == 7) {
					startFromContext(getBaseContext(), 1, 8);
				} else
					showContextMenu();
			}
		}

		@Override
		public void onClickTitle() {
			// Only the calendar type gets the dropdown arrow in onCreate, so title taps do nothing
			// for the other types.
			if (type == 4) {
				ArrayList<String> titles = null;
				// Each calendar page type exposes its names through a different getter; any other
				// page leaves titles null and nothing opens.
				if (currentFragment instanceof CalendarProviderListFragment) {
					titles = ((CalendarProviderListFragment) currentFragment).getCalendarTitles();
				} else if (currentFragment instanceof CalendarEventListFragment) {
					titles = ((CalendarEventListFragment) currentFragment).getCalendarNames();
				} else if (currentFragment instanceof CalendarEventFileFragment) {
					titles = ((CalendarEventFileFragment) currentFragment).getTitles();
				}

				if (titles != null && titles.size() > 0) {
					Intent intent = new Intent(getApplicationContext(), ContextMenuActivity.class);
					// Uses the same request code 8 as the overflow menu, so the picked name's
					// position is also delivered to handleContextMenuSelection.
					intent.putExtra("style", 0);
					intent.putStringArrayListExtra("list", titles);

					startActivityForResult(intent, 8);
				}
			}
		}

		@Override
		public void onClickLeft() {
			finish();
		}
	};

	private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking a button fires this listener too; only the newly checked button is acted
			// on.
			if (isChecked) {
				// Index -1 tells selectTab the change came from a button, so it must move the
				// pager to match.
				selectTab(buttonView.getId(), -1);
			}
		}
	};

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Passes the page index so selectTab only updates the buttons; a swipe also takes the
			// newly current page out of edit mode.
			selectTab(-1, index);
			cancelEditCheck();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(getResLayout("activity_backup_list_tab"));

		titleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		tabGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
		viewPager = (ViewPager) findViewById(getResId("viewpager"));

		// The left button is shown with no drawable passed; tapping it finishes the activity
		// through onClickLeft.
		titleView.setButtonLeft(null, View.VISIBLE);
		titleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		titleView.setListener(titleListener);

		backupHelper = new CancelTitleHelper(this, titleView);
		backupHelper.register();

		Intent intent = getIntent();
		if (intent!=null) {
			index = intent.getIntExtra("index", 0);
			type = intent.getIntExtra("type", 1);
		}

		// Types not listed here get no title from this switch; only type 4 also gets the arrow
		// that onClickTitle relies on.
		switch (type) {
			case 1:
				titleView.setTitle(getResString("backup_contact"));
				break;

			case 2:
				titleView.setTitle(getResString("backup_calllog"));
				break;

			case 3:
				titleView.setTitle(getResString("backup_message"));
				break;

			case 4:
				titleView.setTitle(getResString("backup_event"));
				titleView.showArrowDownView();
				break;

			case 5:
				titleView.setTitle(getResString("backup_browser"));
				break;

			case 6:
				titleView.setTitle(getResString("backup_alarm"));
				break;

			case 7:
				titleView.setTitle(getResString("backup_app"));
				break;

			case 8:
				titleView.setTitle(getResString("backup_app_market"));
				break;

			case 9:
				titleView.setTitle(getResString("backup_contact_invalide"));
				break;

			case 101:
				titleView.setTitle(getResString("main_contact_title"));
				break;
		}

		tabIds = new ArrayList<Integer>();

		// The market type has two tabs. The cloud tab is removed and the remaining buttons are
		// relabelled as ranking and newest.
		if (type == 8) {
			tabIds.add(getResId("rb_tab_system"));
			tabIds.add(getResId("rb_tab_local"));

			tabGroup.removeView(getRView("ll_tab_cloud"));
			((RadioButton)getRView("rb_tab_system")).setText(getRString("ranking"));
			((RadioButton)getRView("rb_tab_local")).setText(getRString("newest"));
		}

		else if (type == 9) {
			// Every pager position of type 9 builds the same ContactBackupFragment, so the extra
			// tab views are removed and the group is hidden.
			tabGroup.removeView(getRView("ll_tab_cloud"));
			tabGroup.removeView(getRView("rb_tab_local"));
			tabGroup.setVisibility(View.GONE);
		}

		else {
			// Three tabs map to pages 0, 1 and 2, which hit the factories' default case, case 1
			// and case 2. For type 1 that is ContactBackupFragment2, ContactCloudFragment and
			// LocalContactBackupFragment.
			tabIds.add(getResId("rb_tab_system"));
			tabIds.add(getResId("rb_tab_cloud"));
			tabIds.add(getResId("rb_tab_local"));
		}
		
		// setupPager must run after tabIds is filled, because it attaches listeners to those
		// buttons and selects the initial tab.
		loadingView.setVisibility(View.GONE);
		setupPager();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		backupHelper.unregister();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent data)
	{
		// Request code 8 is this activity's own menu or name picker; every other code is treated
		// as a request made by the page fragment.
		switch (requestCode) {
			case 8:
				if (resultCode == Activity.RESULT_OK) {
					// Defaults to -1 when the extra is missing, and handleContextMenuSelection
					// ignores negative positions.
					int position = data.getIntExtra("index", -1);
					handleContextMenuSelection(position);
				}
				break;

			default:
				if (currentFragment != null) {
					// The mask drops the fragment position that the support FragmentActivity
					// stores in the upper 16 bits; for example, 0x20003 reaches the fragment as 3.
					currentFragment.onActivityResult(0xffff & requestCode, resultCode, data);
				}
				break;
		}
	}

	private void setupPager()
	{
		viewPager.setVisibility(View.VISIBLE);
		// The listener is attached before the adapter is set and before the direct onPageSelected
		// call below relies on it.
		viewPager.setOnPageChangeListener(pageChangeListener);

		pagerAdapter = new ListPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		for (Integer resId : tabIds) {
			((RadioButton)findViewById(resId)).setOnCheckedChangeListener(tabCheckListener);
		}

		// No page-change event has fired yet, so the initial index is applied by calling the
		// listener directly. With index 2 and three tabs, rb_tab_local is checked, and its
		// listener then moves the pager to page 2.
		pageChangeListener.onPageSelected(index);
	}

	/**
	 * 按按钮id或页面索引选中标签；只有按钮触发时才切换页面。
	 */
	private void selectTab(int buttonId, int index)
	{
		// A valid index is turned into its button id. An out-of-range one, such as 3 with three
		// tabs, leaves buttonId at -1, so every button is unchecked and the pager stays put.
		int count = tabIds.size();
		if (index>=0 && count>index) {
			buttonId = tabIds.get(index);
		}

		for (int i=0; i<count; i++) {
			View child = findViewById(tabIds.get(i));
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton)child;

				// At most one button ends up checked: the one whose id equals buttonId.
				boolean checked = tabIds.get(i)==buttonId;
				button.setChecked(checked);

				// Checking a button re-enters this method through tabCheckListener with index -1,
				// which then calls setCurrentItem. For a page-driven call, that is the page
				// already shown.
				if (checked && index<0) {
					viewPager.setCurrentItem(i);
				}
			}
		}
	}

	private void showContextMenu()
	{
		// The menu items come from the current page; nothing opens when no page is shown yet or it
		// offers no items.
		ArrayList<String> list = currentFragment!=null? currentFragment.getContextMenuList() : null;
		if (list != null && list.size() > 0) {
			Intent intent = new Intent(this, ContextMenuActivity.class);
			intent.putStringArrayListExtra("list", list);

			startActivityForResult(intent, 8);
		}
	}

	private void handleContextMenuSelection(int position)
	{
		if (currentFragment!=null) {
			if (position >= 0) {
				currentFragment.onSelectContextMenu(position);
			}
		}
	}

	/**
	 * Returns true only when the current page was in edit mode and has just been taken out of it,
	 * clearing the right text and refreshing the right button.
	 */
	private boolean cancelEditCheck()
	{
		boolean result = false;

		if (currentFragment != null) {
			if (currentFragment.isEditCheck()) {
				currentFragment.setEditCheck(false);
				titleView.setTextRight(null, View.GONE);
				updateRightButton();

				result = true;
			}
		}

		return result;
	}

	private void updateRightButton()
	{
		// Dereferences currentFragment without a check; its callers reach here only after
		// currentFragment has been set. The overflow icon shows when items exist outside edit
		// mode; otherwise the button is hidden, except that type 7 shows the market icon.
		ArrayList<String> list = currentFragment.getContextMenuList();
		if (list!=null && list.size()>0 && !currentFragment.isEditCheck()) {
			titleView.setButtonRight(getRDraw("ic_more"), View.VISIBLE);
		} else {
			titleView.setButtonRight(null, View.GONE);

			if (type == 7) {
				titleView.setButtonRight(getRDraw("ic_discover_market"), View.VISIBLE);
			}
		}
	}

	private class ListPagerAdapter extends FragmentStatePagerAdapter
	{
		public ListPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * The pager position is passed straight through, so page 0 reaches each factory's default
		 * case; a type with no case here yields null.
		 */
		public BaseV4Fragment createFragment(int index)
		{
			BaseV4Fragment result = null;

			switch (type) {
			case 1:
				result = createType1Fragment(index);
				break;

			case 2:
				result = createType2Fragment(index);
				break;

			case 3:
				result = createType3Fragment(index);
				break;

			case 4:
				result = createType4Fragment(index);
				break;

			case 5:
				result = createType5Fragment(index);
				break;

			case 6:
				result = createType6Fragment(index);
				break;

			case 7:
				result = createType7Fragment(index);
				break;

			case 8:
				result = createType8Fragment(index);
				break;

			case 9:
				result = createSingleFragment();
				break;

			case 101:
				result = createType101Fragment(index);
				break;
			}

			return result;
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}

		@Override
		public int getCount() {
			// The page count follows the tab group's children, so views removed in onCreate also
			// shrink the pager.
			return tabGroup!=null? tabGroup.getChildCount() : 0;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The header's right button is refreshed for the newly visible page before the
			// superclass completes the switch.
			currentFragment = (BaseV4ContextMenuPageFragment) object;
			updateRightButton();
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * 联系人的备份页面列表。
	 * @param index
	 */
	private BaseV4Fragment createType1Fragment(int index)
	{
		// Page 1 is the cloud tab and page 2 the local tab; page 0 and any other position use
		// ContactBackupFragment2.
		BaseV4ContextMenuPageFragment result = null;

		switch (index) {
		case 1:
			result = new ContactCloudFragment();
			break;

		case 2:
			result = new LocalContactBackupFragment();
			break;

		default:
			result = new ContactBackupFragment2();
			break;
		}

		return result;
	}

	/**
	 * 通话记录的备份页面列表。
	 * @param index
	 */
	private BaseV4Fragment createType2Fragment(int index)
	{
		// Position 1 lists call logs, 2 call log files, and any other position the second call log
		// list.
		BackupListFragment result = null;

		switch (index) {
		case 1:
			result = new CalllogListFragment();
			break;

		case 2:
			result = new CalllogFileFragment();
			break;

		default:
			result = new CalllogListFragment2();
			break;
		}

		return result;
	}

	/**
	 * 对话和消息的备份页面列表。
	 * @param index
	 */
	private BaseV4Fragment createType3Fragment(int index)
	{
		// Position 1 selects conversations, 2 lists backed-up conversations, and any other
		// position lists the current conversations.
		BaseV4ContextMenuPageFragment result = null;

		switch (index) {
		case 1:
			result = new ConversationSelectFragment();
			break;

		case 2:
			result = new ConversationBackupFragment();
			break;

		default:
			result = new ConversationListFragment();
			break;
		}

		return result;
	}

	/**
	 * 事件和日历的备份列表。
	 * @param index
	 */
	private BaseV4Fragment createType4Fragment(int index)
	{
		// These three classes are the ones onClickTitle checks when collecting calendar names for
		// the picker.
		BaseV4ContextMenuPageFragment result = null;

		switch (index) {
		case 1:
			result = new CalendarEventListFragment();
			break;

		case 2:
			result = new CalendarEventFileFragment();
			break;

		default:
			result = new CalendarProviderListFragment();
			break;
		}

		return result;
	}

	/**
	 * 浏览器书签备份列表
	 * @param index
	 */
	private BaseV4Fragment createType5Fragment(int index)
	{
		BaseV4ContextMenuPageFragment result = null;

		switch (index) {
		case 1:
			result = new BookmarkOnlineListFragment();
			break;

		case 2:
			result = new BookmarkBackupListFragment();
			break;

		default:
			result = new BrowserBookmarkListFragment();
			break;
		}

		return result;
	}

	/**
	 * 闹钟的备份页面列表。
	 * @param index
	 */
	private BaseV4Fragment createType6Fragment(int index)
	{
		// Position 1 is the default backup list, 2 the alarm list, and any other position the
		// provider list.
		BaseV4ContextMenuPageFragment result = null;

		switch (index) {
		case 1:
			result = new DefaultBackupListPage();
			break;

		case 2:
			result = new AlarmListPage();
			break;

		default:
			result = new ProviderListPage();
			break;
		}

		return result;
	}

	/**
	 * 应用的备份页面列表。
	 * @param index
	 */
	private BaseV4Fragment createType7Fragment(int index)
	{
		// Position 1 restores apps, 2 installs them, and any other position backs them up.
		BackupListFragment result = null;

		switch (index) {
		case 1:
			result = new AppRestorePage();
			break;

		case 2:
			result = new AppInstallPage();
			break;

		default:
			result = new AppBackupPage();
			break;
		}

		return result;
	}

	/**
	 * 总联系人信息摘要数据备份。
	 * @param index
	 * @return
	 */
	private BaseV4Fragment createType101Fragment(int index)
	{
		// Position 1 shows backup statistics, 2 the main contact detail, and any other position
		// the default summary.
		BaseBackupSummaryFragment result = null;

		switch (index) {
		case 1:
			result = new BackupStatsFragment();
			break;

		case 2:
			result = new MainContactDetailFragment();
			break;

		default:
			result = new MainContactDefaultFragment();
			break;
		}

		return result;
	}

	/**
	 * 软件市场数据处理
	 * @param index
	 * @return
	 */
	private BaseV4Fragment createType8Fragment(int index)
	{
		// With the two market tabs, page 0 (ranking) hits the default CallLogBackupListPage and
		// page 1 (newest) the SmsBackupListPage; case 2 is not reached by either tab.
		AppListPage result = null;

		switch (index) {
		case 1:
			result = new SmsBackupListPage();
			break;

		case 2:
			result = new ContactBackupListPage();
			break;

		default:
			result = new CallLogBackupListPage();
			break;
		}

		return result;
	}

	/**
	 * 联系人的备份页面列表。
	 */
	private BaseV4Fragment createSingleFragment()
	{
		// A new instance is built for every position requested.
		return new ContactBackupFragment();
	}

	/**
	 * 启动带有结果返回的Intent。
	 * @param activity
	 * @param index
	 * @param type
	 * @param requestCode
	 */
	public static void startForResult(Activity activity, int index, int type, int requestCode)
	{
		Intent intent = new Intent(activity, BackupListFragActivity.class);
		// A negative index is left out, so onCreate falls back to the first tab.
		if (index >= 0) {
			intent.putExtra("index", index);
		}

		intent.putExtra("type", type);

		activity.startActivityForResult(intent, requestCode);
	}

	public static void startFromContext(Context context, int index, int type)
	{
		Intent intent = new Intent(context, BackupListFragActivity.class);
		if (index >= 0) {
			intent.putExtra("index", index);
		}

		intent.putExtra("type", type);
		// Needed because the context passed in may not be an Activity, for example the base
		// context used by the type 7 right button.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}
}
