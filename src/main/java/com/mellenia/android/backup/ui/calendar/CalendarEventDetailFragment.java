/*
 * Shows an event stored in the cloud backup and deletes it there. After the base class draws the
 * event, setupView requests the event's calendar with request code 257. httpListener parses the
 * reply into calendarBean and posts 0x1, and the base handler redraws. Confirming delete from the
 * more menu sends request 258 carrying the event. On success the activity closes with RESULT_OK
 * and the deleted id under "delete".
 */
package com.mellenia.android.backup.ui.calendar;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.parse.backup.BackupJsonParser;
import com.mellenia.android.cloud.api.CloudCalendarApi;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

import java.util.ArrayList;

public class CalendarEventDetailFragment extends CalendarEventDetailBaseFragment implements MelleniaAPIUtils.Defs {

	
	@Override
	protected void setupView() {
		super.setupView();

		CloudCalendarApi.getCalendar(new CommonHttpHandler(mContext, 257, eventBean.getCalendarId(), httpListener), eventBean.getCalendarId());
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
		switch (index) {
		case 0:
			String contentText = getRString("confirm_delete_data");
			ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {

				@Override
				public void onConfirm() {
					// The event itself is passed as the request object so that the success
					// callback can read its id.
					CloudCalendarApi.deleteCalendarEvent(new CommonHttpHandler(mContext, false, 258, eventBean, httpListener), eventBean.getId());
				}
				
			});
			
			dialog.show();
			dialog.setMessage(contentText);
			break;
		}
	}
	

	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestCode, Object requestObject, String value) {
			switch ((Integer) requestCode) {
			case 257:
				calendarBean = BackupJsonParser.parseCalendar(value);
				handler.sendEmptyMessage(0x1);
				break;
			case 258:
				// This local variable shadows the field and holds the object that was handed to
				// the 258 request.
				CalendarEventBean eventBean = (CalendarEventBean)requestObject;
				
				Intent intent = new Intent();
				intent.putExtra("delete", eventBean.getId());
				if(getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				break;
			}
		}

		// Failures are ignored: a failed calendar fetch leaves the calendar row as first bound,
		// and a failed delete keeps the screen open.
		@Override
		public void onHttpFailed(Object requestCode, Object requestObject, int errorType, String errorMessage) {
		}

	};
}
