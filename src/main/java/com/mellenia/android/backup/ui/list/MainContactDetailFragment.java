/*
 * Reads the summary rows from the backup file parsed as JSON instead of from the providers: a
 * top-level "calllog" array, "conv" and "sms" under "message", and "bookmark" under "browser".
 * Each read method parses the file anew, and readArray turns each element into the requested bean
 * type.
 */
package com.mellenia.android.backup.ui.list;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.utils.FormatUtils;

/**
 * Main contacts summary of the local backup file: the same cards as the phone's summary, read
 * from the file's calllog, message and browser parts. An empty or unreadable file shows no data.
 */
public class MainContactDetailFragment extends MainContactDefaultFragment {

	@Override
	protected void setupData(Bundle savedInstanceState) {
		backupType = 2;
	}

	@Override
	protected List<IBackupBean> readCalllogs() {
		return readArray(readFile().optJSONArray("calllog"), CalllogBean.class);
	}

	@Override
	protected List<IBackupBean> readConversations() {
		JSONObject message = readFile().optJSONObject("message");
		// A missing "message" object gives a null array, so readArray returns an empty list and
		// the card shows no data.
		return readArray(message == null ? null : message.optJSONArray("conv"), ConversationBean.class);
	}

	@Override
	protected List<IBackupBean> readMessages() {
		JSONObject message = readFile().optJSONObject("message");
		return readArray(message == null ? null : message.optJSONArray("sms"), MessageBean.class);
	}

	@Override
	protected List<IBackupBean> readBookmarks() {
		JSONObject browser = readFile().optJSONObject("browser");
		return readArray(browser == null ? null : browser.optJSONArray("bookmark"), BrowserBookmarkBean.class);
	}

	private JSONObject readFile() {
		BackupConfig config = BackupConfig.getInstance();
		// The file is read on every call, so loadMessageData reads it twice, once for
		// conversations and once for messages.
		String content = FileUtils.readFile(config.getPath() + config.getPrefix() + FormatUtils.getFileExtension(0));
		try {
			// Empty content or invalid JSON gives an empty object, so every opt lookup on it
			// returns null.
			return TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private List<IBackupBean> readArray(JSONArray array, Class<? extends IBackupBean> type) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				// newInstance needs an accessible no-argument constructor; a failure there is
				// caught like a bad element.
				IBackupBean bean = type.newInstance();
				bean.toBean(array.getJSONObject(i));
				list.add(bean);
			} catch (Exception e) {
				// A bad element is left out, as the other file readers do.
			}
		}
		return list;
	}
}
