/*
 * Supplies SyncLoader with only the cloud contact groups the device lacks, filtered by title in
 * parsePage, with title as the sort field.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.contact.ContactGroupDao;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.parse.backup.BackupQueryHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Writes the cloud contact groups into the device: each group whose title the device lacks is
 * inserted, as RestoreTask does before the contacts.
 */
public class ContactGroupLoader extends SyncLoader {

	public ContactGroupLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new ContactGroupDao(), tag);
	}

	public String getSortField() {
		return "title";
	}

	public void loadPage(int page) {
		// The page number is not sent, so every page request fetches the same group list.
		CloudContactApi.getGroupList(pageCallback());
	}

	/** The page's groups without the titles already on the device, so the walk inserts the rest. */
	@Override
	protected List<IBackupBean> parsePage(String content) {
		List<IBackupBean> groups = BackupQueryHelper.parseGroupList(content, pageInfo);
		// The device groups are read again on each call, so the filter sees the device as it is at
		// that moment.
		Set<String> titles = new HashSet<String>();
		for (IBackupBean bean : readAll(dao))
			titles.add(bean.getBTitle());
		if (groups != null) {
			for (Iterator<IBackupBean> it = groups.iterator(); it.hasNext(); ) {
				// Titles compare exactly; two cloud groups with the same missing title both stay
				// in the list.
				if (titles.contains(it.next().getBTitle()))
					it.remove();
			}
		}
		return groups;
	}
}
