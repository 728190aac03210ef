/*
 * Uploads the installed user apps the cloud lacks, walking an in-memory list of AppsBean instead
 * of a provider cursor. readLocal fills the list and gives the count, while openLocal, readCurrent
 * and skipCurrent take the place of the cursor steps, so KeySetSyncList's walk compares each app's
 * package with the cloud keys. Each app to send has its icon bytes written to a cache file, which
 * is uploaded and deleted before the app record goes up.
 */
package com.mellenia.android.sync.list;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.utils.ApkUtils;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudAppApi;
import com.mellenia.android.cloud.parse.backup.BackupParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app sync class: the walk of KeySetSyncList on the package, over the installed user apps.
 * An app is sent with its icon uploaded first as a PNG file, the record going up with the stored
 * icon path.
 */
public class AppSyncList extends KeySetSyncList {

	/**
	 * Filled by readLocal and indexed by current; the walk ends when current reaches its size.
	 */
	private List<AppsBean> apps = new ArrayList<AppsBean>();

	private int current = 0;

	public AppSyncList(Context context, ListConfig config, String finder) {
		super(context, config, null, finder);
	}

	/** Lists the installed user apps, the local rows of the walk. */
	@Override
	protected int readLocal() {
		apps.clear();
		List<ApplicationInfo> installed = ApkUtils.listInstalledApps(context);
		// A null list from ApkUtils counts as no apps; non-user apps and apps ApkUtils cannot turn
		// into a bean are left out, so the total counts only the kept ones.
		for (int i = 0, count = installed != null ? installed.size() : 0; i < count; i++) {
			if (ApkUtils.isUserApp(installed.get(i))) {
				AppsBean app = ApkUtils.toAppsBean(context, installed.get(i));
				if (app != null)
					apps.add(app);
			}
		}
		return apps.size();
	}

	@Override
	protected void openLocal() {
		current = 0;
	}

	public String getSortField() {
		return "packages";
	}

	public void loadPage(int page) {
		CloudAppApi.loadPage(pageCallback(), null, page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		return BackupParser.parse(content, pageInfo);
	}

	@Override
	protected String key(IBackupBean bean) {
		return ((AppsBean) bean).getPackages();
	}

	@Override
	protected void save(IBackupBean bean) {
		final AppsBean app = (AppsBean) bean;
		byte[] icon = app.getIcon();
		File file = new File(context.getCacheDir(), app.getPackages() + ".png");
		// With no icon bytes, or when the cache file cannot be written, the app is sent without an
		// icon path.
		if (icon == null || icon.length <= 0 || !writeFile(file, icon)) {
			CloudAppApi.addApp(addCallback(app), app, null);
			return;
		}
		// The file is the handler's arg, so both outcomes delete it from the cache; a failed
		// upload still sends the app, only without the icon path.
		FileMgrAPI.uploadContactIcon(new CommonHttpHandler(context, false, Integer.valueOf(259), file, new CommonHttpHandler.HttpResultListener() {
			@Override
			public void onHttpSuccess(Object what, Object arg, String result) {
				((File) arg).delete();
				CloudAppApi.addApp(addCallback(app), app, FileMgrParseAPI.uploadContactIcon(result));
			}

			@Override
			public void onHttpFailed(Object what, Object arg, int errCode, String result) {
				((File) arg).delete();
				CloudAppApi.addApp(addCallback(app), app, null);
			}
		}), file.getAbsolutePath());
	}

	@Override
	protected IBackupBean readCurrent() {
		return current < apps.size() ? apps.get(current) : null;
	}

	@Override
	protected void skipCurrent() {
		current++;
	}

	private static boolean writeFile(File file, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
