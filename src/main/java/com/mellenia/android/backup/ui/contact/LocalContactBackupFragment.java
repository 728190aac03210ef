/*
 * Shows contacts from a local JSON backup. setupView starts JsonLoadTask, and the overrides supply
 * the cache key, the "contact" array names, a new ContactBean for each entry and sorting by
 * ContactComparator.
 */
package com.mellenia.android.backup.ui.contact;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.comparator.ContactComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;

public class LocalContactBackupFragment extends BaseJsonListFragment {

	@Override
	protected void setupView() {
		super.setupView();
		MelleniaAPI.runTask(new JsonLoadTask());
	}

	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_contact");
	}

	@Override
	public String getArrayName() {
		return "contact";
	}

	@Override
	public String getSubArrayName() {
		return "contact";
	}

	@Override
	public IBackupBean createBean() {
		return new ContactBean();
	}

	@Override
	public void updateList() {
		// Sorts items in place with ContactComparator each time updateList is called.
		Collections.sort(items, new ContactComparator());
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// There is no selection-mode check here, and bindItemView clears the long-click listener
		// on each row.
		BackupDetailFragActivity.startForResult(getActivity(), 2, 1, bean, 1026);
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindContactItem(mContext, holder, bean, searchKeyword, true);
		holder.itemLayout.setOnLongClickListener(null);
	}

	@Override
	public void onSelectContextMenu(int position) {
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
	}
}
