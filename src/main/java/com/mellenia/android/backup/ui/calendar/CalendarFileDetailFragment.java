/*
 * Shows an event read from the local backup file and fills in its calendar from the same file.
 * After the base class draws the event, setupView starts LoadCalendarFileTask and hides the more
 * button, since showMoreMenu offers nothing here. The task parses the file's "calendar" array,
 * keeps the entry whose id equals the event's calendar id, and posts 0x1 so the base handler
 * redraws.
 */
package com.mellenia.android.backup.ui.calendar;

import android.text.TextUtils;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.utils.FormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFileDetailFragment extends CalendarEventDetailBaseFragment {

	@Override
	protected void setupView() {
		super.setupView();
		MelleniaAPI.runTask(new LoadCalendarFileTask());
		// This must follow super.setupView, which makes this button visible.
		headTitleView.setButtonRight(null, View.GONE);
	}
	
	@Override
	public void showMoreMenu() {
		
	}
	
	private class LoadCalendarFileTask implements Runnable {

		@Override
		public void run() {
			String path = BackupConfig.getInstance().getPath();
			// The file name joins the configured path and prefix with the extension for type 0.
			String jsonString = FileUtils.readFile(path + BackupConfig.getInstance().getPrefix() + FormatUtils.getFileExtension(0));
			if(!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject object = new JSONObject(jsonString);
					JSONArray items = object.getJSONArray("calendar");
					int size = items.length();
					JSONObject item = null;
					for(int i = 0; i < size; i ++) {
						item = items.getJSONObject(i);
						
						CalendarBean calendarBean = new CalendarBean();
						calendarBean.toBean(item);
						if(calendarBean.getId() == eventBean.getCalendarId()) {
							CalendarFileDetailFragment.this.calendarBean = calendarBean;
							break;
						}
					}

					// Posted after the scan even when nothing matched. An empty file or a JSON
					// error posts nothing, so the calendar row stays as first bound.
					handler.sendEmptyMessage(0x1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
}
