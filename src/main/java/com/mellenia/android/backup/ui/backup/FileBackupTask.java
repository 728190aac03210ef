/*
 * Extends the staged progress base with helpers for tasks that serialize their data as JSON and
 * write it to backupPath. Subclasses build a JSONObject with putArray, putObject and addBean, then
 * pass the resulting string to writeToFile. writeToFile reports a start and an end message around
 * the file write.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写备份文件
 */
public abstract class FileBackupTask extends BackupTaskBase {

	/** 备份路径 **/
	protected String backupPath = null;

	public FileBackupTask(Context context) {
		super(context);
	}

	/**
	 * 写入到文件
	 */
	public void writeToFile(String backupString) {
		// An empty string writes nothing and sends no progress.
		if (!TextUtils.isEmpty(backupString)) {
			// The value works out to 1000, the full scale, whenever totalCount is nonzero; both
			// messages show the bar at its end.
			int progress = totalCount * 1000 / totalCount;
			String subtitle = MRes.getResString(context, "backup_write_file_start");
			progressReporter.setProgress("", subtitle, progress);
			// backupPath must already be set by the subclass.
			FileUtils.writeFile(backupPath, backupString);
			subtitle = MRes.getResString(context, "backup_write_file_end");
			progressReporter.setProgress("", subtitle, progress);
		}
	}

	/**
	 * 加入列表
	 */
	protected void putArray(JSONObject json, String key, JSONArray jsonArray) {
		// A null target, empty key or null array is skipped silently, leaving json unchanged.
		if (json == null) {
			return;
		}
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (jsonArray == null) {
			return;
		}

		try {
			json.put(key, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加入对象
	 */
	protected void putObject(JSONObject json, String key, JSONObject jsonObject) {
		if (json == null) {
			return;
		}
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (jsonObject == null) {
			return;
		}

		try {
			json.put(key, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加入到列表
	 */
	protected void addBean(JSONArray list, IBackupBean item) {
		if (list == null) {
			return;
		}
		if (item == null) {
			return;
		}

		// Each item is appended at the end of the array, so the order of the items is the order of
		// the calls.
		list.put(item.toJsonObject());
	}

}
