/*
 * Shows one detail page for a backed-up item in a single-page ViewPager, with the header, tab
 * group and loading view hidden. The launching intent's "type" picks a family of detail fragments:
 * contacts, call logs, messages, calendar, bookmarks or merged contacts. Its "index" picks one
 * fragment within that family, and its "object" extra is handed to that fragment as the "object"
 * argument. The pager adapter records the page being shown, so that activity results can be
 * forwarded to it. The static start helpers build the launching intent with these three extras.
 */
package com.mellenia.android.backup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mellenia.android.backup.ui.bookmark.BookmarkDetailFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailLocalFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailOnlineFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailReadOnlyFragment;
import com.mellenia.android.backup.ui.calendar.CalendarDbDetailFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventDetailBaseFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventDetailFragment;
import com.mellenia.android.backup.ui.calendar.CalendarFileDetailFragment;
import com.mellenia.android.backup.ui.calllog.CalllogBackupDetailFragment;
import com.mellenia.android.backup.ui.calllog.CalllogDetailFragment;
import com.mellenia.android.backup.ui.contact.ContactDetailFragment;
import com.mellenia.android.backup.ui.contact.ContactEditFragment;
import com.mellenia.android.backup.ui.contact.ContactViewFragment;
import com.mellenia.android.backup.ui.contact.LocalContactDetailFragment;
import com.mellenia.android.backup.ui.contact.LocalContactMergeFragment;
import com.mellenia.android.backup.ui.contact.ServerContactMergeFragment;
import com.mellenia.android.backup.ui.conversation.MmsDetailFragment;
import com.mellenia.android.backup.ui.conversation.SmsDetailFragment;
import com.mellenia.android.backup.ui.conversation.ThreadMessageDetailFragment;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.io.Serializable;

/**
 * 备份详细信息页面。
 */
public class BackupDetailFragActivity extends BaseMResFragActivity
{
	/**
	 * These views come from the shared list layout; this screen hides the header, tabs and loading
	 * view and uses only the pager.
	 */
	private HeadTitleView	titleView			= null;
	private RadioGroup	    tabGroup			= null;
	private ViewPager		viewPager			= null;
	private DetailPagerAdapter adapter = null;
	private LoadingMessageView loadingView		= null;

	/**
	 * Set by the adapter's setPrimaryItem, so it is null until the pager has shown its page;
	 * results that arrive before that are dropped.
	 */
	private BaseV4Fragment	currentFragment		= null;

	/**
	 * Launch values are read once in onCreate; the defaults 0 and 1 open the local contact detail
	 * page when the intent lacks them.
	 */
	private int				index				= 0;
	private int				type				= 1;
	/**
	 * Null when the intent carried no "object" extra; it is still put into the fragment arguments
	 * as it is.
	 */
	private Serializable	extraObject			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(getResLayout("activity_backup_list_tab"));

		titleView = (HeadTitleView)findViewById(getResId("head_title_view"));
		tabGroup = (RadioGroup)findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView)findViewById(getResId("load_msg_view"));
		viewPager = (ViewPager)findViewById(getResId("viewpager"));
		
		titleView.setVisibility(View.GONE);
		tabGroup.setVisibility(View.GONE);
		
		loadingView.setVisibility(View.GONE);

		// The extras must be read before setupPager, because the adapter builds its fragment from
		// these fields.
		Intent intent = getIntent();
		if (intent!=null) {
			index = intent.getIntExtra("index", 0);
			type = intent.getIntExtra("type", 1);
			extraObject = intent.getSerializableExtra("object");
		}

		setupPager();
	}

	private void setupPager()
	{
		viewPager.setVisibility(View.VISIBLE);
		
		adapter = new DetailPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the low 16 bits are passed on, because the support FragmentActivity packs the
		// requesting fragment's position into the upper bits; for example, 0x10005 reaches the
		// fragment as 5.
		if (currentFragment != null) {
			currentFragment.onActivityResult(0xffff & requestCode, resultCode, data);
		}
	}

	/**
	 * Single-page adapter whose one fragment is chosen from the activity's type and index fields,
	 * not from the pager position.
	 */
	private class DetailPagerAdapter extends FragmentStatePagerAdapter
	{
		public DetailPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * 按页面类型和启动时传入的索引创建详细信息页面。
		 */
		public BaseV4Fragment createFragment(int index)
		{
			BaseV4Fragment fragment = null;

			// The position parameter is shadowed: every branch passes the activity's launch index,
			// so the content depends only on the intent. For example, type 3 with index 2 yields
			// SmsDetailFragment.
			switch (type) {
			case 1:
				fragment = createType1Fragment(BackupDetailFragActivity.this.index);
				break;

			case 2:
				fragment = createType2Fragment(BackupDetailFragActivity.this.index);
				break;

			case 3:
				fragment = createType3Fragment(BackupDetailFragActivity.this.index);
				break;

			case 4:
				fragment = createType4Fragment(BackupDetailFragActivity.this.index);
				break;

			case 5:
				fragment = createType5Fragment(BackupDetailFragActivity.this.index);
				break;

			case 6:
				fragment = createType6Fragment(BackupDetailFragActivity.this.index);
				break;

			case 7:
				fragment = createType7Fragment(BackupDetailFragActivity.this.index);
				break;

			case 10:
				fragment = createType10Fragment(BackupDetailFragActivity.this.index);
				break;

			default:
				break;
			}

			// A new Bundle is built on each creation, so a recreated page again receives the
			// intent's object under "object".
			Bundle bundle = new Bundle();
			bundle.putSerializable("object", extraObject);
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public Fragment getItem(int index) {
			return createFragment(index);
		}

		@Override
		public int getCount() {
			// Exactly one page, so getItem is only ever asked for position 0.
			return 1;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Called whenever the visible page settles; the stored reference is what
			// onActivityResult forwards to.
			currentFragment = (BaseV4Fragment)object;
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * 联系人的详细信息。
	 * @param index
	 */
	private BaseV4Fragment createType1Fragment(int index)
	{
		// Index 1 edits and index 2 views; every other value, including the default 0, falls back
		// to the local contact detail.
		ContactDetailFragment result = null;

		switch (index) {
		case 1:
			result = new ContactEditFragment();
			break;

		case 2:
			result = new ContactViewFragment();
			break;

		default:
			result = new LocalContactDetailFragment();
			break;
		}

		return result;
	}

	/**
	 * 通话记录的详细信息
	 * @param index
	 */
	private BaseV4Fragment createType2Fragment(int index)
	{
		// Index 1 uses the CalllogDetailFragment from the fragment.list.calllog package, while the
		// default case uses the imported class of the same simple name from the calllog package.
		BaseV4ContextMenuPageFragment result = null;

		switch (index) {
		case 1:
			result = new com.mellenia.android.backup.ui.fragment.list.calllog.CalllogDetailFragment();
			break;

		case 2:
			result = new CalllogBackupDetailFragment();
			break;

		default:
			result = new CalllogDetailFragment();
			break;
		}

		return result;
	}

	/**
	 * 对话和消息的详细信息
	 * @param index
	 */
	private BaseV4Fragment createType3Fragment(int index)
	{
		// Index 1 shows a whole thread and 2 a single SMS; any other value shows an MMS.
		BaseV4ContextMenuPageFragment result = null;

		switch (index) {
		case 1:
			result = new ThreadMessageDetailFragment();
			break;

		case 2:
			result = new SmsDetailFragment();
			break;

		default:
			result = new MmsDetailFragment();
			break;
		}

		return result;
	}

	/**
	 * 事件和日历。
	 * @param index
	 */
	private BaseV4Fragment createType4Fragment(int index)
	{
		// Index 1 shows an event, 2 a calendar file, and any other value a calendar from the
		// database.
		CalendarEventDetailBaseFragment result = null;

		switch (index) {
		case 1:
			result = new CalendarEventDetailFragment();
			break;

		case 2:
			result = new CalendarFileDetailFragment();
			break;

		default:
			result = new CalendarDbDetailFragment();
			break;
		}

		return result;
	}

	/**
	 * 浏览器书签列表
	 * @param index
	 */
	private BaseV4Fragment createType5Fragment(int index)
	{
		// Index 1 is the online bookmark detail and 2 the read-only one; any other value shows the
		// local one.
		BookmarkDetailFragment result = null;

		switch (index) {
		case 1:
			result = new BookmarkDetailOnlineFragment();
			break;

		case 2:
			result = new BookmarkDetailReadOnlyFragment();
			break;

		default:
			result = new BookmarkDetailLocalFragment();
			break;
		}

		return result;
	}

	/**
	 * 此类型没有详细信息页面。
	 * @param index
	 */
	private BaseV4Fragment createType6Fragment(int index)
	{
		return null;
	}

	/**
	 * 此类型没有详细信息页面。
	 * @param index
	 */
	private BaseV4Fragment createType7Fragment(int index)
	{
		return null;
	}

	/**
	 * 通信录的详细信息。
	 * @param index
	 */
	private BaseV4Fragment createType10Fragment(int index)
	{
		// Index 1 merges server contacts and 2 reuses the contact view also used by type 1 index
		// 2; any other value merges local contacts.
		BaseV4ContextMenuFragment result = null;

		switch (index) {
		case 1:
			result = new ServerContactMergeFragment();
			break;

		case 2:
			result = new ContactViewFragment();
			break;

		default:
			result = new LocalContactMergeFragment();
			break;
		}

		return result;
	}

	/**
	 * 启动带有结果返回启动的activity。
	 * @param activity
	 * @param index
	 * @param type
	 * @param object
	 * @param requestCode
	 */
	public static void startForResult(Activity activity, int index, int type, Serializable object, int requestCode)
	{
		// The three extras written here are the ones onCreate reads; the object must be
		// Serializable because it travels inside the Intent.
		Intent intent = new Intent(activity, BackupDetailFragActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("type", type);
		intent.putExtra("object", object);

		// The requestCode comes back to the caller's onActivityResult when this activity finishes.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动activity。
	 * @param context
	 * @param index
	 * @param type
	 * @param object
	 */
	public static void start(Activity context, int index, int type, Serializable object)
	{
		// Writes the same extras as startForResult, but no result is delivered back to the caller.
		Intent intent = new Intent(context, BackupDetailFragActivity.class);

		intent.putExtra("index", index);
		intent.putExtra("type", type);
		intent.putExtra("object", object);

		context.startActivity(intent);
	}
}
