/*
 * Copies the APK of each app in a given list into a backup directory and reports progress through
 * a ProgressTracker. setup must run before run, because it stores the listener, the target
 * directory and the app list. run walks the list in order and hands each app to ApkUtils.copyApk.
 * The copy is given an AppProgressListener, which maps that app's own progress into its slice of
 * the overall 0–1000 progress scale.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.ui.utils.ApkUtils;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.sync.list.ProgressTracker;

import java.util.List;

/**
 * 备份应用
 */
public class AppBackupTask extends BaseRunnable implements Runnable {

	/** 进度回调 **/
	private ProgressTracker progressHelper = null;

	private List<AppsBean> apps = null;

	private String backupDir = null;

	/**
	 * Loaded once in the constructor and used as the progress title for every report.
	 */
	private String appLabel = null;

	public AppBackupTask(Context context) {
		super(context);
		progressHelper = new ProgressTracker();
		appLabel = MRes.getResString(context, "backup_app");
	}

	/**
	 * 初始化
	 */
	public void setup(ProgressTracker.ProgressListener listener, String backupDir, List<AppsBean> apps) {
		state = 1;// 已开始
		progressHelper.setListener(listener);
		this.backupDir = backupDir;
		this.apps = apps;
	}

	/**
	 * 执行
	 */
	public void run() {
		// 参数处理
		if (context == null || TextUtils.isEmpty(backupDir)) {
			// Even with nothing to do, complete is still called, so the listener always hears that
			// the task ended.
			progressHelper.complete();
			return;
		}
		if (apps == null || apps.size() <= 0) {
			progressHelper.complete();
			return;
		}

		state = 2;// 运行中

		int total = 0;
		if (apps != null) {
			total = apps.size();
		}
		progressHelper.setStep(0, total);
		progressHelper.setProgress(appLabel, appLabel, 0);
		// state is checked only between apps, so a stop lets the current copyApk call run to its
		// end.
		for (int i = 0; i < total && state != 0; i++) {
			AppsBean appsBean = apps.get(i);

			// Steps are 1-based, so the first app is reported as step 1 of total.
			progressHelper.setStep(i + 1, total);
			// Progress at the start of each app is its index scaled to 1000, e.g. i=1 of 4 apps
			// gives 250.
			progressHelper.setProgress(appLabel, appsBean.getBTitle(), (int) ((float) i / total * 1000));
			ApkUtils.copyApk(new AppProgressListener(i + 1, total), backupDir, appsBean);
		}

		state = 3;// 已完成
		progressHelper.complete();
	}

	/**
	 * 应用备份进度回调
	 */
	private class AppProgressListener implements ApkUtils.ProgressListener {

		private int index = 0;

		private int total = 0;

		public AppProgressListener(int index, int total) {
			this.index = index;
			this.total = total;
		}

		@Override
		public void onProgress(AppsBean item, float progress) {
			// Maps this app's progress into its slice of 1000. For example, index 2 of 4 at
			// progress 0.5 gives 125 + 250 = 375, and progress 1.0 lands on 500, the end of the
			// slice.
			int position = (int) (1000.0F / total * progress + (index - 1) * 1000 / total);
			progressHelper.setProgress(appLabel, item.getBTitle(), position);
		}

	}
}
