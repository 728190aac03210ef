/*
 * Helpers for the cloud tests. They register a user, resolve string and view ids by name, and
 * click the cloud tab's transfer buttons, waiting on the app's dialogs. They also write and read
 * the fake provider tables through FakeProviders.db(). transfer depends on dialog order: after a
 * backup click, the warning dialog must be confirmed before the progress dialog becomes the latest
 * one.
 */
package com.mellenia.android.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.backup.ui.home.CloudBackupFragment;

/** Cloud test helpers: a user registered on the stand-in server, the phone's data, the cloud tab's views. */
final class CloudUser {
	/**
	 * A fixed base time in milliseconds. Test dates are offsets from it, so expected values can be
	 * computed exactly.
	 */
	static final long DATE = 1700000000000L;

	/** Registers a new user through UserCenterAPI and keeps it as the app's user, as the register screen does. */
	static UserInfoBean register() {
		return TestUi.login("cloud");
	}

	static CloudBackupFragment cloudTab(FragmentActivity main) {
		return TestUi.page(main, CloudBackupFragment.class);
	}

	static int id(String name) {
		return TestUi.id(name);
	}

	static String str(String name) {
		Application a = RuntimeEnvironment.getApplication();
		// Looks up the string by resource name at runtime. An unknown name gives id 0, and
		// getString then throws.
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	static View view(Fragment f, String idName) {
		return TestUi.view(f.getView(), idName);
	}

	/** Clicks the warning dialog's OK once its countdown has enabled it. */
	static void confirm() {
		// The OK button starts disabled while the dialog counts down, so clicking before waitFor
		// succeeds would do nothing.
		final View ok = ShadowDialog.getLatestDialog().findViewById(id("btnOK"));
		assertTrue(TestApp.waitFor(() -> ok.isEnabled()));
		ok.performClick();
		// Idles the main looper so the work posted by the click runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the cloud tab's backup or restore button and waits for its progress dialog to close. */
	static void transfer(CloudBackupFragment tab, boolean backup) {
		view(tab, backup ? "iv_cloud_up" : "iv_cloud_down").performClick();
		// Only backup shows the warning dialog; restore goes straight to the progress dialog.
		if (backup) confirm();
		// Whatever dialog is latest after the click and confirmation is taken to be the progress
		// dialog.
		final android.app.Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		boolean done = TestApp.waitFor(() -> !progress.isShowing());
		// On timeout, the failure message lists the texts the dialog still shows.
		assertTrue(done ? "" : "still " + TestApp.texts(progress.getWindow().getDecorView()), done);
	}

	static void addContact(long contactId, String name, String phone) {
		SQLiteDatabase db = FakeProviders.db();
		// The contact row gets the given id. The raw contact then links to it, and the name and
		// phone data rows link to the raw contact.
		db.execSQL("INSERT INTO contacts (_id) VALUES (?)", new Object[] { contactId });
		ContentValues raw = new ContentValues();
		raw.put("contact_id", contactId);
		// The id returned by insert is the new raw contact's row id. It ties both data rows to
		// this contact.
		long rawId = db.insert("raw_contacts", null, raw);
		db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1) VALUES (?, 'vnd.android.cursor.item/name', ?)", new Object[] { rawId, name });
		// The phone row stores type '2' in data2.
		db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2) VALUES (?, 'vnd.android.cursor.item/phone_v2', ?, '2')", new Object[] { rawId, phone });
	}

	static void addCall(String number, long date) {
		// Every call gets duration 60, type 2 and new 0. The restore test expects the 60 back.
		FakeProviders.db().execSQL("INSERT INTO calls (number, date, duration, type, new) VALUES (?, ?, 60, 2, 0)", new Object[] { number, date });
	}

	/** One of each kind of the phone's data. */
	static void seedPhone() {
		SQLiteDatabase db = FakeProviders.db();
		addContact(10, "Ann Lee", "555-0101");
		db.execSQL("INSERT INTO groups_t (title) VALUES ('Friends')");
		addCall("5550101", DATE);
		ContentValues sms = new ContentValues();
		sms.put("address", "5550101");
		sms.put("body", "hello cloud");
		sms.put("date", DATE);
		sms.put("type", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), sms);
		db.execSQL("INSERT INTO calendars (account_name, account_type, name, calendar_displayName, calendar_color, "
				+ "calendar_access_level, calendar_timezone, ownerAccount) VALUES ('me', 'LOCAL', 'Home', 'Home', -16776961, 700, 'UTC', 'me')");
		// The event refers to calendar_id 1, the id the single calendar row inserted above is
		// expected to get.
		db.execSQL("INSERT INTO events (calendar_id, title, dtstart, dtend, eventTimezone) VALUES (1, 'Dentist', ?, ?, 'UTC')",
				new Object[] { DATE, DATE + 3600000 });
		db.execSQL("INSERT INTO bookmarks (title, url, visits, date, created, bookmark) VALUES ('Example', 'http://example.com/', 3, ?, ?, 1)",
				new Object[] { DATE, DATE });
		db.execSQL("INSERT INTO searches (search, date) VALUES ('weather', ?)", new Object[] { DATE });
		db.execSQL("INSERT INTO alarm (hour, minutes, daysofweek, alarmtime, enabled, vibrate, message, alert) "
				+ "VALUES (7, 30, 31, 0, 1, 1, 'Wake up', '')");
	}

	/** Empties every table of the phone's data. */
	static void wipePhone() {
		// Linked tables are emptied too, such as data, threads, reminders and attendees, so
		// nothing from before the wipe is left.
		for (String table : new String[] { "contacts", "raw_contacts", "data", "groups_t", "calls", "sms", "canonical_addresses",
				"threads", "calendars", "events", "reminders", "attendees", "bookmarks", "searches", "alarm" })
			FakeProviders.db().delete(table, null, null);
	}

	/** The values of one column of a fake provider table, in row order. */
	static java.util.List<String> column(String sql) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// The query takes no bind arguments, and only the first column of each row is read.
		android.database.Cursor c = FakeProviders.db().rawQuery(sql, null);
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}
}
