/*
 * Writes the cloud contacts into the device in two stages. loadFirst requests the cloud group
 * list, and groupListener builds groupIds by matching each titled device group to the cloud id the
 * list gives for that title, then requests the first contact page. parsePage rewrites each
 * contact's group row ids through groupIds, and the contacts are then ordered and compared by
 * display name as text.
 */
package com.mellenia.android.sync.list;

import android.annotation.SuppressLint;
import android.content.Context;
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

	/** The group map comes first; groupListener then loads the first page. */
	@Override
	protected void loadFirst() {
		CloudContactApi.getGroupList(new CommonHttpHandler(context, false, Integer.valueOf(257), null, groupListener));
	}

	public String getSortField() {
		return "display_name";
	}

	public void loadPage(int page) {
		CloudContactApi.getContactBackupList(pageCallback(), -1L, page);
	}

	/** The page's contacts, their cloud group ids replaced by the device ones. */
	@Override
	protected List<IBackupBean> parsePage(String content) {
		List<IBackupBean> contacts = BackupQueryHelper.parseContactList(content, pageInfo);
		for (int i = 0, count = contacts != null ? contacts.size() : 0; i < count; i++) {
			List<IBackupBean> groups = ((IBContactBean) contacts.get(i)).getGroupList();
			for (int j = 0, size = groups != null ? groups.size() : 0; j < size; j++) {
				// Example: cloud group 40 whose title matches device group 7 becomes 7; a group id
				// with no entry keeps its cloud value.
				Long localId = groupIds.get(((ContactGroupBean) groups.get(j)).getRowId());
				if (localId != null)
					((ContactGroupBean) groups.get(j)).setRowId(localId);
			}
		}
		return contacts;
	}

	@Override
	protected boolean textSort() {
		// Names are text, so the ranges keep their bound in lastTitle and compareKeys uses
		// String.compareTo.
		return true;
	}

	@Override
	protected Object sortKey(IBackupBean bean) {
		// A contact with no name sorts as the empty string, first in the order.
		return bean.getBTitle() == null ? "" : bean.getBTitle();
	}

	@Override
	protected int compareRows(IBackupBean cloud, IBackupBean local) {
		((IBContactBean) cloud).sortComparator();
		((IBContactBean) local).sortComparator();
		// sortComparator has already run on both contacts when the superclass compares them.
		return super.compareRows(cloud, local);
	}

	private CommonHttpHandler.HttpResultListener groupListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			// A cancel here ends the loader before any contact page is requested.
			if (cancelled) {
				showEmpty(true);
				return;
			}
			Map<String, Long> cloudIds = BackupQueryHelper.parseGroupIdMap(result);
			// A null map leaves groupIds empty; the pages still load, with every group keeping its
			// cloud id.
			if (cloudIds != null) {
				for (IBackupBean bean : readAll(new ContactGroupDao())) {
					// Device groups with an empty or null title are not mapped, even when the
					// cloud list has such a title.
					if (!TextUtils.isEmpty(bean.getBTitle()) && cloudIds.containsKey(bean.getBTitle()))
						groupIds.put(cloudIds.get(bean.getBTitle()), bean.getId());
				}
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
