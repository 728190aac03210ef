/*
 * Shows an event from the device's local calendar store and lets the user delete it there.
 * setupView first draws the event through the base class, then passes LoadCalendarDbTask to
 * MelleniaAPI.runTask. That task looks up the event's calendar row, stores it in calendarBean and
 * posts message 0x1, and the base handler then redraws with the calendar name. The more menu
 * offers delete and cancel. A confirmed delete removes the event row through CalendarEventDao and
 * closes the activity with RESULT_OK.
 */
package com.mellenia.android.backup.ui.calendar;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.db.BaseBackupDao;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CalendarEventDao;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

import java.util.ArrayList;

public class CalendarDbDetailFragment extends CalendarEventDetailBaseFragment {

	@Override
	protected void setupView() {
		super.setupView();
		MelleniaAPI.runTask(new LoadCalendarDbTask());
	}

	@Override
	public void showMoreMenu() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getRString("delete"));
		list.add(getRString("cancel"));
		onStartContextMenu(list);
	}

	@Override
	public void onSelectContextMenu(int index) {
		// Index 0 is "delete" and index 1 is "cancel"; cancel and any other index match no case
		// and do nothing.
		switch (index) {
		case 0:
			String contentText = getRString("confirm_delete_data");
			ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {

				@Override
				public void onConfirm() {
					BaseBackupDao backup = new CalendarEventDao();
	                Uri uri = backup.getUri(mContext, eventBean.getId());
	                // The activity is finished only when the delete call reports success;
	                // otherwise the screen stays open.
	                if(backup.delete(mContext, uri)) {
	                	
	                	if(getActivity() != null) {
	                		getActivity().setResult(Activity.RESULT_OK);
	                		getActivity().finish();
	                	}
	                }
				}
				
			});
			
			dialog.show();
			dialog.setMessage(contentText);
			break;
		}
	}
	
	private class LoadCalendarDbTask implements Runnable {

		@Override
		public void run() {
			StringBuffer idBuffer = new StringBuffer();
			// Builds a selection such as "_id == 12" for calendar id 12, so only that calendar's
			// row matches.
			idBuffer.append("_id").append(" == ").append(eventBean.getCalendarId());

			CalendarBackup backup = new CalendarBackup();
			Cursor cursor = backup.query(mContext, idBuffer.toString());
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					calendarBean = backup.readCalendar(mContext, cursor);
				}

				cursor.close();
			}
			// This is sent even when no row matched, so the redraw then runs with calendarBean
			// unchanged.
			handler.sendEmptyMessage(0x1);
		}
		
	}
	
}
