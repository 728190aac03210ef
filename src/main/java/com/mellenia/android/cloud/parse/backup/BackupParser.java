/*
 * All the page parsers share parsePage, which reads the page envelope and then passes each
 * result_list object to an ItemReader that builds one bean. The alarm, bookmark, search and call
 * log readers use readBean, which lets the bean fill itself and then sets the server id. The app
 * reader sets its fields by hand instead.
 */
package com.mellenia.android.cloud.parse.backup;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of the cloud app and alarm pages. Every cloud page parser here keeps the
 * BackupJsonParser2 contract: null only for empty input, otherwise a list that keeps what was read
 * before a failure; the page bean gets count and page before the items are read.
 */
public class BackupParser {

	/**
	 * Builds one bean from a result_list item.
	 */
	interface ItemReader {
		IBackupBean read(JSONObject obj) throws JSONException;
	}

	/**
	 * Null or empty text returns null; once text is present a list is always returned, even if
	 * nothing could be read.
	 */
	static List<IBackupBean> parsePage(final String pageString, final PageNumberBean pageNum, final ItemReader reader) {
		List<IBackupBean> result = null;
		if (TextUtils.isEmpty(pageString) == false) {
			result = new ArrayList<IBackupBean>();
			try {
				JSONObject json = new JSONObject(pageString);
				// count and page are stored before result_list is touched, so a bad item still
				// leaves the page numbers set.
				pageNum.setTotalPage(json.getInt("count"));
				pageNum.setCurrentPage(json.getInt("page"));
				JSONArray array = json.getJSONArray("result_list");
				for (int i = 0, len = array.length(); i < len; ++i) {
					// A failing item ends the loop: items before it stay in the list and later
					// ones are dropped. A null pageNum throws at setTotalPage and yields an empty
					// list.
					result.add(reader.read(array.getJSONObject(i)));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The bean filled by toBean from the item, then given the server id.
	 */
	static IBackupBean readBean(IBackupBean bean, JSONObject obj) throws JSONException {
		// The id is set after toBean, so the item's "id" wins over anything toBean stored, and an
		// item without an id throws.
		bean.toBean(obj);
		bean.setId(obj.getLong("id"));
		return bean;
	}

	/**
	 * A page of app records: id, name, packages, version, file_size, icon_path.
	 */
	public static List<IBackupBean> parse(final String pageString, final PageNumberBean pageNum) {
		return parsePage(pageString, pageNum, new ItemReader() {
			@Override
			public IBackupBean read(JSONObject obj) throws JSONException {
				AppsBean bean = new AppsBean();
				// Only id is required here; the opt reads give "" or 0 for missing fields.
				bean.setId(obj.getLong("id"));
				bean.setName(obj.optString("name"));
				bean.setPackages(obj.optString("packages"));
				bean.setVersion(obj.optString("version"));
				bean.setFileSize(obj.optLong("file_size"));
				bean.setIconPath(obj.optString("icon_path"));
				return bean;
			}
		});
	}

	/**
	 * A page of cloud alarms.
	 */
	public static List<IBackupBean> parseBackupList(final String pageString, final PageNumberBean pageNum) {
		return parsePage(pageString, pageNum, new ItemReader() {
			@Override
			public IBackupBean read(JSONObject obj) throws JSONException {
				return readBean(new AlarmBean(), obj);
			}
		});
	}
}
