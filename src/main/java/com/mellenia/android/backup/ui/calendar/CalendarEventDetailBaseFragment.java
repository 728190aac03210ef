/*
 * Base detail screen that fills the event layout from a CalendarEventBean passed in the fragment
 * arguments under "object", plus an optional CalendarBean that subclasses load. setupData reads
 * the event, and setupView looks up the views, wires the title bar and calls bindEventData once.
 * At that point calendarBean is normally still null, so subclasses load it later and send message
 * 0x1 to handler, which calls bindEventData again. bindEventData can therefore run more than once:
 * it sets each row's visibility explicitly and clears the attendee and reminder containers before
 * refilling them. Subclasses supply showMoreMenu for the title bar's right button.
 */
package com.mellenia.android.backup.ui.calendar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.CalendarAttendeesBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalendarRemindersBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.recurrence.RecurrenceFormatter;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public abstract class CalendarEventDetailBaseFragment extends BaseV4ContextMenuFragment {

	protected HeadTitleView headTitleView = null;
	private LinearLayout layoutMain = null;
	private TextView titleView = null;
	private TextView calendarView = null;
	private TextView ownerView = null;

	private View calendarContainer = null;

	/**
	 * Set by subclasses once loaded; while it is null, the calendar row keeps its layout defaults.
	 */
	protected CalendarBean calendarBean = null;
	/**
	 * Every binding step reads this, so setupData must have run before setupView.
	 */
	protected CalendarEventBean eventBean = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_backup_calendar_event_detail"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Missing arguments throw here, while a missing "object" key leaves eventBean null, and
		// bindEventData then draws nothing.
		eventBean = (CalendarEventBean)getArguments().getSerializable("object");
	}

	@Override
	protected void setupView() {
		headTitleView = (HeadTitleView)getRView(mView, "head_title_view");
		layoutMain = (LinearLayout)getRView(mView, "ll_main_layout");

		titleView = (TextView)getRView(mView, "title");
		calendarView = (TextView)getRView(mView, "calendar");
		ownerView = (TextView)getRView(mView, "owner");

		calendarContainer = getRView(mView, "calendar_container");

		headTitleView.setTitle(getResString("backup_event_detail"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(headTitleListener);
		headTitleView.setButtonRight(getRDraw("ic_more"), View.VISIBLE);

		// This first bind runs before any subclass has loaded calendarBean, so the calendar row is
		// filled on the later 0x1 redraw.
		bindEventData();
	}

	/**
	 * The sync account text is only a fallback: once a display name or an owner exists, the
	 * calendar line is replaced by the display name. The owner line is hidden only when the
	 * display name equals the owner, ignoring case. For example, display "Work" with owner "work"
	 * shows one line, while display "Work" with owner "Team" shows both lines. A null display name
	 * with a known owner shows the owner line over an empty calendar line, and when both are null
	 * the whole calendar row is hidden.
	 */
	private void bindCalendarInfo() {
		if(calendarBean != null) {
			calendarView.setText(calendarBean.getSyncAccount());
			if(calendarBean.getDisplayName() != null
					|| calendarBean.getOwnerAccount() != null) {
				if(calendarBean.getDisplayName() == null || !calendarBean.getDisplayName().equalsIgnoreCase(calendarBean.getOwnerAccount())) {
					ownerView.setVisibility(View.VISIBLE);
					ownerView.setText(calendarBean.getOwnerAccount());
				} else {
					ownerView.setVisibility(View.GONE);
				}
				calendarView.setVisibility(View.VISIBLE);
				calendarView.setText(calendarBean.getDisplayName());
			} else {
				calendarContainer.setVisibility(View.GONE);
			}

		}
	}

	protected void bindEventData() {
		if(eventBean != null) {
			bindCalendarInfo();

			String title = eventBean.getBTitle();
			// A null or empty title falls back to the "no title" label.
			if(TextUtils.isEmpty(eventBean.getBTitle())) {
				title = getString(getResString("backup_event_no_title_label"));
			}
			titleView.setText(title);

			// Colors 0 and -1 leave the layout's default title color in place.
			if (eventBean.getColor() != 0
					&& eventBean.getColor() != -1) {
				titleView.setTextColor(eventBean.getColor());
			}
			getRView(mView, "cal_background").setBackgroundColor(0xBBFFFFFF);

			int flags;
			// All-day events are formatted in UTC with weekday, date and year but no clock time.
			// Timed events show date and time in the device zone, in 24-hour form when the device
			// uses it.
			if (eventBean.getAllDay() != 0) {
				flags = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_YEAR;
			} else {
				flags = DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR; 
				if (DateFormat.is24HourFormat(mContext)) {
					flags |= DateUtils.FORMAT_24HOUR;
				}
			}

			String datetimeString = "";
			// A missing or non-positive end shows just the start. Otherwise formatDateRange joins
			// start and end, merging parts they share, such as a common date.
			if (eventBean.getDtend() <= 0){
				datetimeString = DateUtils.formatDateTime(mContext, eventBean.getDtstart(), flags);
			} else { 
				datetimeString = DateUtils.formatDateRange(mContext, eventBean.getDtstart(),
						eventBean.getDtend(), flags);
			}

			if(TextUtils.isEmpty(datetimeString)) {
				getRView(mView, "when").setVisibility(View.GONE);
			} else {
				getRView(mView, "when").setVisibility(View.VISIBLE);
				((TextView)getRView(mView, "when")).setText(datetimeString);
			}

			// The duration string is shown exactly as stored, without reformatting.
			if(TextUtils.isEmpty(eventBean.getDuration())) {
				getRView(mView, "duration").setVisibility(View.GONE);
			} else {
				getRView(mView, "duration").setVisibility(View.VISIBLE);
				((TextView)getRView(mView, "duration")).setText(String.valueOf(eventBean.getDuration()));
			}


			// The reference zone is the device default, or UTC for all-day events so that it
			// matches how their dates were formatted above.
			String displayedTimezone = new Time().timezone;
			if (eventBean.getAllDay() != 0) {
				displayedTimezone = Time.TIMEZONE_UTC;
			}
			// The zone row appears only for timed events whose own zone is set and differs from
			// the reference zone. The label names the reference zone. TimeZone.getTimeZone returns
			// GMT for an unknown id, and in that case the raw id string is shown instead of a
			// display name.
			if (eventBean.getEventTimezone() != null && !displayedTimezone.equals(eventBean.getEventTimezone()) 
					&& eventBean.getAllDay() == 0) {
				TimeZone eventTz = TimeZone.getTimeZone(displayedTimezone);
				String tzDisplay = eventTz == null || eventTz.getID().equals("GMT") ?
						displayedTimezone : eventTz.getDisplayName();

				((TextView)getRView(mView, "timezone")).setText(tzDisplay);
				getRView(mView, "timezone_container").setVisibility(View.VISIBLE);
			} else {
				getRView(mView, "timezone_container").setVisibility(View.GONE);
			}

			if(eventBean.getRrule() != null) {
				RecurrenceFormatter repeatFormatter = new RecurrenceFormatter(mContext);
				repeatFormatter.setRrule(eventBean.getRrule());

				// All-day starts are read in UTC so the formatter sees the same calendar day as
				// the date line above.
				final Time time = new Time();
				if (eventBean.getAllDay() != 0) {
					time.timezone = Time.TIMEZONE_UTC;
				}
				time.set(eventBean.getDtstart());

				repeatFormatter.setStartTime(time);
				String repeatValue = repeatFormatter.getRepeatString();
				// An empty repeat description hides the whole repeat row.
				if(TextUtils.isEmpty(repeatValue)) {
					getRView(mView, "repeat_container").setVisibility(View.GONE);
				} else {
					((TextView)getRView(mView, "repeat")).setText(repeatValue);
					getRView(mView, "repeat_container").setVisibility(View.VISIBLE);
				}
			} else {
				getRView(mView, "repeat_container").setVisibility(View.GONE);
			}

			if(TextUtils.isEmpty(eventBean.getEventLocation())) {
				getRView(mView, "location_container").setVisibility(View.GONE);
			} else {
				getRView(mView, "location_container").setVisibility(View.VISIBLE);
				TextView locView = (TextView) getRView(mView, "where");
				// Auto-linking is turned off, so the location shows as plain text.
				locView.setAutoLinkMask(0);
				locView.setText(eventBean.getEventLocation());
			}

			if(TextUtils.isEmpty(eventBean.getDescription())) {
				getRView(mView, "description_container").setVisibility(View.GONE);
			} else {
				getRView(mView, "description_container").setVisibility(View.VISIBLE);
				((TextView)getRView(mView, "description")).setText(eventBean.getDescription());
			}

			// The all-day checkbox is only an image, chosen between box_check and box_uncheck.
			int backgroundImageResId = getResDraw("box_uncheck");
			if(eventBean.getAllDay() != 0) {
				backgroundImageResId = getResDraw("box_check");
			}
			getRView(mView, "chbAllday").setBackgroundResource(backgroundImageResId);


			if(TextUtils.isEmpty(eventBean.getOrganizer())) {
				getRView(mView, "organizer_container").setVisibility(View.GONE);
			} else {
				getRView(mView, "organizer_container").setVisibility(View.VISIBLE);
				((TextView)getRView(mView, "organizer")).setText(eventBean.getOrganizer());
			}


			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Entries must be CalendarAttendeesBean instances, or the cast below throws. Only
			// attendee statuses 0 and 2 get a row; all others are skipped. The container is
			// cleared first so that a second bind does not duplicate rows.
			List<IBackupBean> attendeesList = eventBean.getAttendeesList();
			if(attendeesList != null
					&& attendeesList.size() > 0) {
				LinearLayout attendeesListView = (LinearLayout) getRView(mView, "attendees_items_container");
				attendeesListView.removeAllViews();
				for(IBackupBean bean : attendeesList) {
					CalendarAttendeesBean attendees = (CalendarAttendeesBean)bean;
					switch (attendees.getAttendeeStatus()) {
					case 0:
					case 2:
						View attendeesItems = inflater.inflate(getResLayout("calendar_attendees_item"), null);
						String name = attendees.getAttendeeName();
						// An empty name falls back to the attendee's email.
						if(TextUtils.isEmpty(attendees.getAttendeeName())) {
							name = attendees.getAttendeeEmail();
						}
						((TextView)attendeesItems.findViewById(getResId("name"))).setText(name);
						((TextView)attendeesItems.findViewById(getResId("email"))).setText(attendees.getAttendeeEmail());
						((TextView)attendeesItems.findViewById(getResId("email"))).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the email text passes it to sendEmail, which opens a
								// mailto composer.
								sendEmail(((TextView)v).getText().toString());
							}

						});
						attendeesListView.addView(attendeesItems);
						continue;
					default:
						continue;
					}
				}
			}

			// Reminder rows are built only when the alarm flag is nonzero. Each reminder gets a
			// disabled spinner holding every reminder label, selected at its own index, so row i
			// shows label i. For example, reminders of 10 and 60 minutes give two rows showing the
			// 10-minute and 1-hour labels.
			if (eventBean.getHasAlarm() != 0) {
				Resources r = mContext.getResources();
				LinearLayout remindersListView = (LinearLayout) getRView(mView, "reminder_items_container");
				// Cleared before refilling so that a rebind from handler does not stack duplicate
				// rows.
				remindersListView.removeAllViews();

				List<IBackupBean> remindersList = eventBean.getRemindersList();
				if(remindersList != null
						&& remindersList.size() > 0) {

					ArrayList<String> entries = new ArrayList<String>();
					for(IBackupBean bean : remindersList) {
						CalendarRemindersBean reminder = (CalendarRemindersBean)bean;
						entries.add(formatReminder(mContext, reminder.getMinutes(), false));
					}
					
					int remindersSize = remindersList.size();
					for(int i = 0;i < remindersSize; i ++) {
						LinearLayout reminderItem = (LinearLayout) inflater.inflate(getResLayout("calendar_reminder_item"), null);
						remindersListView.addView(reminderItem);
						Spinner reminderValueSpinner = (Spinner) reminderItem.findViewById(getResId("reminder_value"));
						reminderValueSpinner.setPrompt(r.getString(getResString("backup_event_reminders_label")));
						// Each row gets its own adapter over the shared entries list; the spinner
						// is disabled, so it only displays a value.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, entries);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						reminderValueSpinner.setAdapter(adapter);
						reminderValueSpinner.setEnabled(false);
						reminderValueSpinner.setSelection(i);
					}
				}
			}
			
			if (eventBean.getDeleted() == 1) {// 删除数据显示字体为 灰色
				tintTextViews(layoutMain);
			}
		}
	}

	/**
	 * Empty addresses are ignored. When no activity handles ACTION_SENDTO for a mailto link, the
	 * exception is caught and nothing further happens.
	 */
	private void sendEmail(String email) {
		if(!TextUtils.isEmpty(email)) {
			try {
				Uri emailAddress = Uri.parse("mailto:" + email);
				Intent intent=new Intent(Intent.ACTION_SENDTO, emailAddress);  
				startActivity(intent);
			} catch (ActivityNotFoundException exception) {

			}
		}
	}

	/**
	 * Recolors with app_gray_color every TextView reachable through nested LinearLayout and
	 * RelativeLayout children; TextViews under any other container type are not reached. TextView
	 * subclasses such as Button also match the instanceof test and are recolored.
	 */
	private void tintTextViews(View v) {
		if (v != null) {
			int textColor = getResources().getColor(getResColor("app_gray_color"));
			if (v instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) v;
				int len = ll.getChildCount();
				for (int i = 0; i < len; i++) {
					View childView = ll.getChildAt(i);
					if (childView instanceof TextView) {
						((TextView) childView).setTextColor(textColor);
					} else if (childView instanceof LinearLayout
							|| childView instanceof RelativeLayout) {
						tintTextViews(childView);
					}
				}
			} else if (v instanceof RelativeLayout) {
				RelativeLayout rl = (RelativeLayout) v;
				int len = rl.getChildCount();
				for (int i = 0; i < len; i++) {
					View childView = rl.getChildAt(i);
					if (childView instanceof TextView) {
						((TextView) childView).setTextColor(textColor);
					} else if (childView instanceof LinearLayout
							|| childView instanceof RelativeLayout) {
						tintTextViews(childView);
					}
				}
			}
		}
	}

	/**
	 * Uses the largest whole unit: minutes divisible by 1440 become days, those divisible by 60
	 * become hours, and the rest stay minutes. For example, 2880 gives 2 with Ndays, 120 gives 2
	 * with Nhours, 90 stays 90 with Nminutes, and 0 gives 0 with Ndays. The chosen resource string
	 * must take one integer format argument.
	 */
	private static String formatReminder( Context context, int minutes, boolean shortForm) {

		String reminderValue = MRes.getResString(context, "Nminutes");
		if (minutes % 60 == 0) {
			if (minutes % 1440 == 0) {
				minutes /= 1440;
				reminderValue = MRes.getResString(context, "Ndays");
			} else {
				minutes /= 60;
				reminderValue = MRes.getResString(context, "Nhours");
			}
		} else {
			if(shortForm) {
				reminderValue = MRes.getResString(context, "Nminutes");
			} else {
				reminderValue = MRes.getResString(context, "Nminutes");
			}
		}

		return String.format(reminderValue, minutes);
	}

	/**
	 * The right button delegates to the subclass's showMoreMenu, and the left button closes the
	 * hosting activity when one is attached. Taps on the title do nothing.
	 */
	private HeadTitleView.OnHeadTitleListener headTitleListener = new HeadTitleView.OnHeadTitleListener() {

		@Override
		public void onClickTitle() {

		}

		@Override
		public void onClickRight() {
			showMoreMenu();
		}

		@Override
		public void onClickLeft() {
			if(getActivity() != null) {
				getActivity().finish();
			}
		}

	};
	
	public abstract void showMoreMenu();

	/**
	 * Created with the no-arg constructor, this Handler runs on the looper of the thread that
	 * builds the fragment. Loaders send what 0x1 here so that bindEventData touches the views on
	 * that thread rather than on the loader's thread.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only 0x1 is handled; any other code is ignored.
			switch (msg.what) {
			case 0x1:
				bindEventData();
				break;
			}
		}

	};
}
