/*
 * Lists backed-up browser bookmarks that the base list class parses from JSON. getArrayName and
 * getSubArrayName name the "browser" array and its "bookmark" sub-array, createBean supplies one
 * BrowserBookmarkBean per entry, and updateList sorts the items newest first. Loading starts in
 * setupView, which hands a JsonLoadTask to MelleniaAPI.runTask.
 */
package com.mellenia.android.backup.ui.bookmark;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 书签列表类。
 */
public class BookmarkBackupListFragment extends BaseJsonListFragment {
	
	@Override
	protected void setupView() {
		super.setupView();
		
		MelleniaAPI.runTask(new JsonLoadTask());
	}

	@Override
	public void onItemClick(int position, IBackupBean data) {
		// Opens the detail activity with first argument 2, type 5 and request code 1026; the
		// device and online lists pass 0 and 1 as the first argument instead.
		BackupDetailFragActivity.startForResult(getActivity(), 2, 5, data, 1026);
	}
	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean data) {
		BaseBackupItemView.bindBookmarkItem(mContext, holder, data, searchKeyword, true);
		// Clears any long-click listener, so a long press on this list does nothing.
		holder.itemLayout.setOnLongClickListener(null);
	}

	@Override
	public void onSelectContextMenu(int index) {}

	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_browser");
	}
	
	/**
	 * 按日期从新到旧排序。
	 */
	public static class DateComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			BrowserBookmarkBean cb1 = (BrowserBookmarkBean) o1;
			BrowserBookmarkBean cb2 = (BrowserBookmarkBean) o2;
			
			if (cb1.getDate() < cb2.getDate()) {
				return 1;
			} else if (cb1.getDate() > cb2.getDate()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public String getArrayName() {
		return "browser";
	}

	@Override
	public String getSubArrayName() {
		return "bookmark";
	}

	@Override
	public IBackupBean createBean() {
		return new BrowserBookmarkBean();
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {}

	@Override
	public void updateList() {
		// Sorts the shared items list in place. DateComparator casts every item to
		// BrowserBookmarkBean.
		Collections.sort(items, new DateComparator());
	}
}
