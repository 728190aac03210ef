package com.mellenia.android.sync.list;

import android.content.Context;
import android.database.Cursor;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.contact.ContactGroupDao;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.parse.backup.BackupQueryHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Writes the cloud contact groups into the device: each group whose title the device lacks is
 * inserted, as RestoreTask does before the contacts.
 */
public class ContactGroupLoader extends SyncLoader {

	public ContactGroupLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new ContactGroupDao(), tag);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "title";
	}

	public void loadPage(int page) {
		CloudContactApi.getGroupList(pageCallback());
	}

	@Override
	public void onPageResult(String content) {
		items = BackupQueryHelper.parseGroupList(content, pageInfo);
		// Titles already on the device are dropped from the page, so the walk inserts the rest.
		Set<String> titles = new HashSet<String>();
		Cursor local = dao.query(context, null);
		if (local != null) {
			for (local.moveToFirst(); !local.isAfterLast(); local.moveToNext()) {
				IBackupBean bean = dao.readBean(context, local);
				if (bean != null)
					titles.add(bean.getBTitle());
			}
			local.close();
		}
		if (items != null) {
			for (Iterator<IBackupBean> it = items.iterator(); it.hasNext(); ) {
				if (titles.contains(it.next().getBTitle()))
					it.remove();
			}
		}
		syncNext();
	}
}
