/*
 * Lists backed-up calendar events from the cloud a page at a time, filtered by one calendar or by
 * all, with actions in selection mode. Each refresh asks for the calendar list until one reply
 * succeeds. That reply builds calendarNames as "all", then each calendar title, then "cancel", and
 * the picker index maps back into calendars by subtracting one. Deleting runs through a confirm
 * dialog, SelectedIdsTask, onIdsLoaded, a bulk server delete with code 260, and finally
 * DeleteSelectedTask. Page handling, item views and selection state come from
 * BaseBackupListFragment.
 */
package com.mellenia.android.backup.ui.calendar;

import android.os.Bundle;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.parse.backup.BackupJsonParser;
import com.mellenia.android.cloud.api.CloudCalendarApi;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarEventListFragment extends BaseBackupListFragment {
	
	/**
	 * Calendars in reply order; calendar i sits at calendarNames index i+1.
	 */
	private List<IBackupBean> calendars = null;
	private ArrayList<String> calendarNames = null;
	/**
	 * -1 means no calendar filter and is sent as-is to getCalendarEvents.
	 */
	private long selectedCalendarId = -1;
	
	/**
	 * Set on the first successful list reply, even one that parses to null, and after that the
	 * list is not requested again.
	 */
	private boolean calendarsLoaded = false;
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		calendarNames = new ArrayList<String>();
    }
	
	@Override
	protected void setupView() {
		super.setupView();
        controlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
    }
	
	@Override
    protected void onRefreshPage(int page) {
		// Both requests go out together, so the event page is fetched with the current filter
		// without waiting for the calendar list.
		if(!calendarsLoaded) {
			CloudCalendarApi.getCalendarList(
					new CommonHttpHandler(mContext, false, 261, null, calendarsListener), 
					null);
		}
		
		CloudCalendarApi.getCalendarEvents(newRequestHandler(page), 
				selectedCalendarId, searchKeyword, page);
    }

	@Override
    public List<IBackupBean> parseResponse(String body) {
        return BackupJsonParser.parseEventList(body, mPage);
    }
	
	@Override
    public void onItemClick(int position, IBackupBean bean) {
        if (!isEditCheck()) {
        	// The detail screen opens only outside selection mode.
        	BackupDetailFragActivity.startForResult(getActivity(), 1, 4, bean, 1026);
        }
    }

	@Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindCalendarItem(mContext, holder, bean, searchKeyword);
	    
	    // The arrow is hidden in selection mode.
	    holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
	    updateLoadMoreFooter(holder, position);
	}
	
	/**
	 * Returns the live field, not a copy, so it reflects the latest calendar reply.
	 */
	public ArrayList<String> getCalendarNames() {
		return calendarNames;
	}

	@Override
	public void onSelectContextMenu(int index) {
		// With calendars A and B, the names are [all, A, B, cancel]. Index 0 clears the filter,
		// index 2 picks calendars.get(1), which is B, and index 3 is cancel and changes nothing. A
		// size of 2 or less means no calendar was loaded, so every tap is ignored.
		long calendarId = -1;
		if(calendarNames.size() > 2) {	// 最少有 全部 选项和 取消 选项
			if(index < calendarNames.size() - 1) {	// 点击的不是取消
				if(index == 0) {	// 点击的是全部
					calendarId = -1;
				} else {
					// Index 1 maps to calendars[0] because "all" takes index 0.
					calendarId = calendars.get(index-1).getId();
				}
				
				// Reloads only when the filter actually changes, resetting paging before the new
				// request.
				if (selectedCalendarId != calendarId) {
					selectedCalendarId = calendarId;
					messageView.onShowLoadView();
					mPage.reset();
					onRefreshPage(mPage.getCurrentPage());
				}
			}
		}
	}
	
	private CommonHttpHandler.HttpResultListener calendarsListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestCode, Object requestObject, String value) {
			switch ((Integer) requestCode) {
			case 261:
				// The names are cleared first so that a repeat reply replaces them rather than
				// appending; a null parse leaves them empty.
				calendarNames.clear();
				calendars = BackupJsonParser.parseCalendarList(value, null);
				calendarsLoaded = true;
				if (calendars != null) {
					calendarNames.add(getRString("all"));
					for (IBackupBean bean : calendars) {
						calendarNames.add(bean.getBTitle());
					}
					calendarNames.add(getRString("cancel"));
				}
				break;
			}
		}

		@Override
		public void onHttpFailed(Object requestCode, Object requestObject, int errorType, String errorMessage) {
			switch ((Integer) requestCode) {
			case 261:
				break;
			}
		}

	};

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
		CloudCalendarApi.deleteCalendarEvents(
				new CommonHttpHandler(mContext, 260, null, deleteListener), 
				ids);
	}
	
	private CommonHttpHandler.HttpResultListener deleteListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestCode, Object requestObject, String value) {
			switch ((Integer) requestCode) {
			case 260:
				// Adds the number of selected items to deletedCount, then runs DeleteSelectedTask.
				deletedCount += selectedItems.size();
				MelleniaAPI.runTask(new DeleteSelectedTask());
				break;
			}
		}

		@Override
		public void onHttpFailed(Object requestCode, Object requestObject, int errorType, String errorMessage) {
			switch ((Integer) requestCode) {
			// On failure the selection is kept, the count is refreshed and the loading view is
			// hidden.
			case 260:
				updateSelectionCount();
				messageView.onHideView();
				break;
			}
		}

	};
	
	/**
	 * Acts only on the first entry the selectedItems map yields. It searches items for the bean
	 * with that id and opens it, and the outer break stops after that one entry whether or not a
	 * match was found.
	 */
	private void openSelectedEvent() {
		for(Map.Entry<Long, IBackupBean> entry : selectedItems.entrySet()) {
			for(IBackupBean bean : items) {
				if(entry.getKey() == bean.getId()) {
					CalllogActions.openCalendarEvent(mContext, (CalendarEventBean)bean);	// 查看事件详细
					break;
				}
			}
			break;
		}
	}
	
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {

        @Override
        public void onClick(int type) {
            switch (type) {
                case ALL_SELECT:
                	// The loading view stays up while SelectAllTask runs.
                	messageView.onShowLoadView();
					MelleniaAPI.runTask(new SelectAllTask());
					break;
				// The SHARE button opens the first selected event in the calendar view.
				case SHARE:
					openSelectedEvent();
					break;
                case DELETE:
                	// The confirm text is built from the number of selected items.
                	String contentText = FormatUtils.getDeleteConfirmText(mContext, selectedItems.size());
                	ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {

						@Override
						public void onConfirm() {
							messageView.onShowLoadView();
							MelleniaAPI.runTask(new SelectedIdsTask());
						}
                		
                	});
                	
                	dialog.show();
                	dialog.setMessage(contentText);
                    break;
                case ALL_CANCEL:
                    // Clears the selection and redraws the rows so that checkboxes and the count
                    // update.
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                    updateSelectionCount();
                    break;
                default:
                    break;
            }
        }
    };

}
