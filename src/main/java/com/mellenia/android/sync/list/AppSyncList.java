package com.mellenia.android.sync.list;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.utils.ApkUtils;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudApi;
import com.mellenia.android.cloud.parse.backup.BackupParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app sync class. The installed user apps form the local list; every cloud page is read first
 * into a set of packages, then each local app not in it is sent: its icon is uploaded as a PNG
 * file and the record goes up with the stored icon path.
 */
public class AppSyncList extends PagedListLoader {

	private List<AppsBean> apps = new ArrayList<AppsBean>();

	private int current = 0;

	private Set<String> cloudPackages = new HashSet<String>();

	public AppSyncList(Context context, ListConfig config, String finder) {
		super(context, config, null, finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		apps.clear();
		current = 0;
		cloudPackages.clear();
		List<ApplicationInfo> installed = ApkUtils.listInstalledApps(context);
		for (int i = 0, count = installed != null ? installed.size() : 0; i < count; i++) {
			if (ApkUtils.isUserApp(installed.get(i))) {
				AppsBean app = ApkUtils.toAppsBean(context, installed.get(i));
				if (app != null)
					apps.add(app);
			}
		}
		totalCount = apps.size();
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "packages";
	}

	public void loadPage(int page) {
		CloudApi.loadPage(pageCallback(), null, page);
	}

	public void saveApp(IBackupBean bean) {
		final AppsBean app = (AppsBean) bean;
		byte[] icon = app.getIcon();
		File file = new File(context.getCacheDir(), app.getPackages() + ".png");
		if (icon == null || icon.length <= 0 || !writeFile(file, icon)) {
			CloudApi.addApp(addCallback(app), app, null);
			return;
		}
		FileMgrAPI.uploadContactIcon(new CommonHttpHandler(context, false, Integer.valueOf(259), file, new CommonHttpHandler.HttpResultListener() {
			@Override
			public void onHttpSuccess(Object what, Object arg, String result) {
				((File) arg).delete();
				CloudApi.addApp(addCallback(app), app, FileMgrParseAPI.uploadContactIcon(result));
			}

			@Override
			public void onHttpFailed(Object what, Object arg, int errCode, String result) {
				((File) arg).delete();
				CloudApi.addApp(addCallback(app), app, null);
			}
		}), file.getAbsolutePath());
	}

	@Override
	public void onPageResult(String content) {
		items = BackupParser.parse(content, pageInfo);
		for (int i = 0, count = items != null ? items.size() : 0; i < count; i++)
			cloudPackages.add(((AppsBean) items.get(i)).getPackages());
		items = null;
		if (pageInfo.getCurrentPage() < pageInfo.getTotalPage())
			loadPage(pageInfo.getCurrentPage() + 1);
		else
			syncNext();
	}

	@Override
	public void syncNext() {
		AppsBean local = (AppsBean) readCurrent();
		while (local != null && cloudPackages.contains(local.getPackages())) {
			syncedCount++;
			reporter.onProgress(tag, local.getBTitle(), syncedCount, totalCount);
			skipCurrent();
			local = (AppsBean) readCurrent();
		}
		if (local == null) {
			showEmpty(true);
			return;
		}
		syncedCount++;
		reporter.onProgress(tag, local.getBTitle(), syncedCount, totalCount);
		saveApp(local);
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
