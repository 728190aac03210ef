/*
 * Drives the calendar list through its three tabs (phone provider, cloud, backup file) in one
 * Robolectric test, checking row texts, the title picker's calendar filter, each detail page and
 * deletion. seed() writes two calendars, two events, a reminder and an attendee into the fake
 * provider's tables. The test then logs in and runs a cloud and a file backup of calendars only,
 * so the later tabs start from the same two events. The phone tab's delete comes after those
 * backups, so the cloud and file tabs still show both events. The steps share one server user and
 * the fake database, so their order matters.
 */
package com.mellenia.android.lists;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.android.common.FileUtils;
import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.calendar.CalendarDbDetailFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventDetailFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventListFragment;
import com.mellenia.android.backup.ui.calendar.CalendarFileDetailFragment;
import com.mellenia.android.backup.ui.fragment.list.calendar.CalendarEventFileFragment;
import com.mellenia.android.backup.ui.fragment.list.calendar.CalendarProviderListFragment;

/**
 * The tall screen qualifier gives the list room to lay out every row as a shown child, which is
 * what Ui.rows counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CalendarTest {
	/**
	 * One server serves the whole class; each test gets its own user through Ui.login.
	 */
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	/**
	 * Runs before each test, ahead of seed() and any direct insert through FakeProviders.db().
	 */
	@Before
	public void setUp() {
		FakeProviders.install();
	}

	/**
	 * Both calendars belong to the same account; their ids 1 and 2 are what the events'
	 * calendar_id refers to, and the picker lists their display names Work and Home.
	 */
	static void seed() {
		android.database.sqlite.SQLiteDatabase db = FakeProviders.db();
		db.execSQL("INSERT INTO calendars (_id, account_name, account_type, name, calendar_displayName, calendar_color, "
				+ "calendar_access_level, calendar_timezone, ownerAccount) VALUES (1, 'me@example.com', 'com.google', 'work', "
				+ "'Work', -16776961, 700, 'UTC', 'me@example.com'), (2, 'me@example.com', 'com.google', 'home', 'Home', "
				+ "-65536, 700, 'UTC', 'me@example.com')");
		// Standup starts at 1704099600000 ms, Monday 1 January 2024 09:00 UTC, with no dtend and a
		// 900-second duration, repeating on Mon, Wed and Fri; Dentist runs from 1704276000000 to
		// 1704279600000, one hour from 10:00 on 3 January 2024 UTC, which is the range its row
		// shows.
		db.execSQL("INSERT INTO events (_id, calendar_id, title, description, eventLocation, dtstart, dtend, duration, "
				+ "eventTimezone, rrule, hasAlarm, organizer) VALUES (1, 1, 'Standup', 'daily sync', 'Room 4', 1704099600000, "
				+ "NULL, 'P900S', 'UTC', 'FREQ=WEEKLY;BYDAY=MO,WE,FR', 1, 'me@example.com'), (2, 2, 'Dentist', NULL, NULL, "
				+ "1704276000000, 1704279600000, NULL, 'UTC', NULL, 0, NULL)");
		// The reminder and the attendee belong to event 1 (Standup) only; they fill the Reminders
		// and Attendees parts of its detail, and the reminder row is gone once Standup is deleted.
		db.execSQL("INSERT INTO reminders (event_id, minutes, method) VALUES (1, 10, 1)");
		db.execSQL("INSERT INTO attendees (event_id, attendeeName, attendeeEmail, attendeeStatus, attendeeRelationship, "
				+ "attendeeType) VALUES (1, 'Ann', 'ann@example.com', 0, 1, 1)");
	}

	@Test
	public void calendarTabsAndDetails() {
		// Seeding must come before the backups so that the server and the file hold both events;
		// the backup flags are (callLog, messages, calendar, browser, alarm).
		TestApp.start();
		seed();
		long user = Ui.login();
		Ui.cloudBackup(false, false, true, false, false);
		Ui.fileBackup(false, false, true, false, false);

		// phone tab: events by start; the title picker filters by calendar; detail with recurrence,
		// reminder and attendee; delete from the detail's menu
		BackupListFragActivity a = Ui.list(0, 4);
		CalendarProviderListFragment phone = Ui.page(a, CalendarProviderListFragment.class);
		// Phone rows are ordered by start: Standup (1 January) before Dentist (3 January); the
		// Standup row shows its description, the Dentist row its time range.
		assertEquals("[Standup daily sync, Dentist January 3, 2024, 10:00 – 11:00 AM]", Ui.rowTexts(phone, 2).toString());
		View title = a.findViewById(Ui.id("main_app_name"));
		// Picker index 2 is Home here, which leaves Dentist as the only row.
		assertEquals("[All, Work, Home, Cancel]", Ui.pick(a, title, 2).toString());
		assertEquals("[Dentist January 3, 2024, 10:00 – 11:00 AM]", Ui.rowTexts(phone, 1).toString());
		// Index 0 (All) brings both rows back before the click on Standup.
		Ui.pick(a, title, 0);
		Ui.click(Ui.rows(phone, 2).get(0));
		BackupDetailFragActivity d = Ui.detail(a);
		CalendarDbDetailFragment detail = Ui.page(d, CalendarDbDetailFragment.class);
		// The detail's calendar name loads apart from the page, so the test waits for it before
		// checking the rest.
		TestApp.waitFor(() -> Ui.text(detail.getView()).contains("Calendar Work"));
		Ui.shows(detail, "Repeat Weekly on Mon, Wed, Fri Where Room 4 "
				+ "Description daily sync Organizer me@example.com Attendees Ann ann@example.com Reminders 10 minutes");
		// main_right opens the detail's menu, entry 0 is Delete, and confirm() presses OK on the
		// dialog that follows.
		assertEquals("[Delete, Cancel]", Ui.pick(d, detail.getView().findViewById(Ui.id("main_right")), 0).toString());
		Ui.confirm();
		assertTrue(d.isFinishing());
		// One event (Dentist) is left, and Standup's reminder went with it.
		assertEquals(1, DatabaseUtils.queryNumEntries(FakeProviders.db(), "events"));
		assertEquals(0, DatabaseUtils.queryNumEntries(FakeProviders.db(), "reminders"));

		// cloud tab: the picker lists the server's calendars; select all / cancel all; the detail
		// deletes the event on the server and the list drops its row
		a = Ui.list(1, 4);
		CalendarEventListFragment cloud = Ui.page(a, CalendarEventListFragment.class);
		// The cloud tab lists the same events in the other order, Dentist first, and its picker
		// offers the server's calendars as Home, Work.
		assertEquals("[Dentist January 3, 2024, 10:00 – 11:00 AM, Standup daily sync]", Ui.rowTexts(cloud, 2).toString());
		// Here index 2 is Work, so only Standup remains.
		assertEquals("[All, Home, Work, Cancel]", Ui.pick(a, a.findViewById(Ui.id("main_app_name")), 2).toString());
		assertEquals("[Standup daily sync]", Ui.rowTexts(cloud, 1).toString());
		Ui.pick(a, a.findViewById(Ui.id("main_app_name")), 0);
		// The long press enters edit mode with the first row ticked; select all must then tick the
		// second row too and swap which button is visible.
		Ui.select(Ui.rows(cloud, 2).get(0));
		Ui.control(cloud, "btn_all_select");
		View all = cloud.getView().findViewById(Ui.id("btn_all_select")), none = cloud.getView().findViewById(Ui.id("btn_all_cancel"));
		assertTrue(TestApp.waitFor(() -> none.isShown() && !all.isShown() && Ui.holder(Ui.rows(cloud, 2).get(1)).checkBox.isChecked()));
		// Cancel all unticks every row and brings select all back; with nothing ticked, Delete
		// stays disabled.
		Ui.control(cloud, "btn_all_cancel");
		assertTrue(all.isShown() && !none.isShown() && !Ui.holder(Ui.rows(cloud, 2).get(1)).checkBox.isChecked());
		assertFalse(cloud.getView().findViewById(Ui.id("btn_delete")).isEnabled());
		a.findViewById(Ui.id("main_right")).performClick(); // leaves edit mode
		// Row 1 is Standup in the cloud order.
		Ui.click(Ui.rows(cloud, 2).get(1));
		BackupDetailFragActivity d2 = Ui.detail(a);
		CalendarEventDetailFragment cloudDetail = Ui.page(d2, CalendarEventDetailFragment.class);
		TestApp.waitFor(() -> Ui.text(cloudDetail.getView()).contains("Calendar Work"));
		Ui.shows(cloudDetail, "Repeat Weekly on Mon, Wed, Fri Where Room 4 Description daily "
				+ "sync Organizer me@example.com Attendees Ann ann@example.com Reminders 10 minutes");
		Ui.pick(d2, cloudDetail.getView().findViewById(Ui.id("main_right")), 0);
		Ui.confirm();
		// The detail finishes once the server delete is done; handing its result to the list makes
		// the list drop Standup's row.
		TestApp.waitFor(() -> d2.isFinishing());
		Ui.result(a, d2);
		assertEquals("[Dentist January 3, 2024, 10:00 – 11:00 AM]", Ui.rowTexts(cloud, 1).toString());
		// The server keeps only Dentist for this user.
		assertEquals("Dentist", TestApp.server().items("event", user).get(0).get("title"));
		assertEquals(1, TestApp.server().items("event", user).size());

		// file tab: the events of the backup file, a calendar picked, the detail
		a = Ui.list(2, 4);
		CalendarEventFileFragment file = Ui.page(a, CalendarEventFileFragment.class);
		// The file tab keeps the phone's order, Standup first.
		assertEquals("[Standup daily sync, Dentist January 3, 2024, 10:00 – 11:00 AM]", Ui.rowTexts(file, 2).toString());
		// the rows show while the file's load goes on; its picker is complete once the load ends
		TestApp.waitFor(() -> file.getTitles().contains("Cancel"));
		// Index 2 is Home in the file's picker.
		assertEquals("[All, Work, Home, Cancel]", Ui.pick(a, a.findViewById(Ui.id("main_app_name")), 2).toString());
		assertEquals("[Dentist January 3, 2024, 10:00 – 11:00 AM]", Ui.rowTexts(file, 1).toString());
		Ui.pick(a, a.findViewById(Ui.id("main_app_name")), 0);
		Ui.click(Ui.rows(file, 2).get(0));
		CalendarFileDetailFragment fileDetail = Ui.page(Ui.detail(a), CalendarFileDetailFragment.class);
		TestApp.waitFor(() -> Ui.text(fileDetail.getView()).contains("Calendar Work"));
		Ui.shows(fileDetail, "Repeat Weekly on Mon, Wed, Fri Where Room 4 Description daily "
				+ "sync Organizer me@example.com Attendees Ann ann@example.com Reminders 10 minutes");

		// a phone calendar with an owner but no display name: its event's detail shows the owner
		FakeProviders.db().execSQL("INSERT INTO calendars (_id, account_name, account_type, name, calendar_access_level, "
				+ "ownerAccount) VALUES (3, 'me@example.com', 'com.google', 'gym', 700, 'me@example.com')");
		// Calendar 3 above has only name and ownerAccount set. Event 3, Gym, starts 4 January 2024
		// 10:00 UTC, after Dentist, so it is the phone tab's second row now that Standup is gone.
		FakeProviders.db().execSQL("INSERT INTO events (_id, calendar_id, title, dtstart, dtend, eventTimezone) VALUES "
				+ "(3, 3, 'Gym', 1704362400000, 1704366000000, 'UTC')");
		a = Ui.list(0, 4);
		Ui.click(Ui.rows(Ui.page(a, CalendarProviderListFragment.class), 2).get(1));
		CalendarDbDetailFragment gym = Ui.page(Ui.detail(a), CalendarDbDetailFragment.class);
		// With no display name, the detail's Calendar line falls back to the owner account.
		Ui.shows(gym, "Calendar me@example.com");

		// a backup file of call logs alone, with no calendar array: no events, the picker All and Cancel
		FileUtils.writeFile(Ui.backupFile(), "{\"calllog\":[]}");
		// The backup file now holds only call logs, so the file tab shows No data, its picker
		// offers just All and Cancel, and index 1 picks Cancel.
		a = Ui.list(2, 4);
		Ui.shows(Ui.page(a, CalendarEventFileFragment.class), "No data");
		assertEquals("[All, Cancel]", Ui.pick(a, a.findViewById(Ui.id("main_app_name")), 1).toString());
	}
}
