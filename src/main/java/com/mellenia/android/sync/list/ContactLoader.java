package com.mellenia.android.sync.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.db.contact.ContactGroupDao;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.parse.backup.BackupQueryHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the cloud contacts into the device. The cloud group ids are first mapped to the device
 * group ids by title (ContactGroupLoader has inserted the missing groups), then each page is
 * merged by display name as RestoreTask does: a new name is inserted, an equal name is written
 * over when the contacts differ.
 */
@SuppressLint("UseSparseArrays")
public class ContactLoader extends SyncLoader {

	/** cloud group id => device group id **/
	private Map<Long, Long> groupIds = new HashMap<Long, Long>();

	public ContactLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new ContactBackup("display_name ASC"), tag);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		CloudContactApi.getGroupList(new CommonHttpHandler(context, false, Integer.valueOf(257), null, groupListener));
	}

	public String getSortField() {
		return "display_name";
	}

	public void loadPage(int page) {
		CloudContactApi.getContactBackupList(pageCallback(), -1L, page);
	}

	@Override
	public void onPageResult(String content) {
		items = BackupQueryHelper.parseContactList(content, pageInfo);
		int count = items != null ? items.size() : 0;
		for (int i = 0; i < count; i++) {
			List<IBackupBean> groups = ((IBContactBean) items.get(i)).getGroupList();
			for (int j = 0, size = groups != null ? groups.size() : 0; j < size; j++) {
				Long localId = groupIds.get(((ContactGroupBean) groups.get(j)).getRowId());
				if (localId != null)
					((ContactGroupBean) groups.get(j)).setRowId(localId);
			}
		}
		if (count > 0)
			setSortRange(getSortField(), lastTitle, title(items.get(count - 1)));
		syncNext();
	}

	@Override
	protected int compareRows(IBackupBean cloud, IBackupBean local) {
		((IBContactBean) cloud).sortComparator();
		((IBContactBean) local).sortComparator();
		return title(cloud).compareTo(title(local));
	}

	private static String title(IBackupBean bean) {
		return bean.getBTitle() == null ? "" : bean.getBTitle();
	}

	private CommonHttpHandler.HttpResultListener groupListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			if (cancelled) {
				showEmpty(true);
				return;
			}
			Map<String, Long> cloudIds = BackupQueryHelper.parseGroupIdMap(result);
			ContactGroupDao groupDao = new ContactGroupDao();
			Cursor local = groupDao.query(context, null);
			if (local != null) {
				for (local.moveToFirst(); !local.isAfterLast() && cloudIds != null; local.moveToNext()) {
					IBackupBean bean = groupDao.readBean(context, local);
					if (bean != null && !TextUtils.isEmpty(bean.getBTitle()) && cloudIds.containsKey(bean.getBTitle()))
						groupIds.put(cloudIds.get(bean.getBTitle()), bean.getId());
				}
				local.close();
			}
			loadPage(pageInfo.getCurrentPage());
		}

		@Override
		public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			// The loader ends here: without the map the contacts would carry cloud group ids.
			showEmpty(true);
		}
	};
}
