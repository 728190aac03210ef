/*
 * Covers the formatting rules and edge cases of the lists: day-of-week bit sets as text,
 * recurrence rules as repeat text, the call log file tab's grouping, and the empty and logged-out
 * states of the list pages. The first two tests call the formatters directly; the others start the
 * app and read the list pages.
 */
package com.mellenia.android.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.text.format.Time;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.android.common.FileUtils;
import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.bean.recurrence.RecurrenceFormatter;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.calllog.CalllogFileFragment;
import com.mellenia.android.backup.ui.list.AlarmListPage;
import com.mellenia.android.backup.ui.list.DefaultBackupListPage;
import com.mellenia.android.backup.ui.utils.DaysOfWeekFormatter;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RulesTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	@Before
	public void setUp() {
		FakeProviders.install();
	}

	@Test
	public void daysOfWeekText() {
		// With no days set, the text is Never when the flag is true and empty when it is false.
		DaysOfWeekFormatter f = new DaysOfWeekFormatter();
		assertEquals("Never", f.format(Ui.ctx(), true));
		assertEquals("", f.format(Ui.ctx(), false));
		// Bit 0 is Monday through bit 6 Sunday: 0x7f sets all seven (Every day), 0x41 sets bits 0
		// and 6 (Mon, Sun), and 0x16 sets bits 1, 2 and 4 (Tue, Wed, Fri).
		f.setDaysOfWeek(0x7f);
		assertEquals("Every day", f.format(Ui.ctx(), true));
		f.setDaysOfWeek(0x41);
		assertEquals("Mon, Sun", f.format(Ui.ctx(), true));
		f.setDaysOfWeek(0x16);
		assertEquals("Tue, Wed, Fri", f.format(Ui.ctx(), true));
	}

	/**
	 * Formats one RRULE against a fixed start, so a rule that leaves out its day takes it from
	 * that start.
	 */
	static String repeat(String rule) {
		RecurrenceFormatter f = new RecurrenceFormatter(Ui.ctx());
		f.setRrule(rule);
		Time start = new Time(Time.TIMEZONE_UTC);
		start.set(1705312800000L); // Monday 15 January 2024, 10:00 UTC
		f.setStartTime(start);
		return f.getRepeatString();
	}

	@Test
	public void recurrenceText() {
		// Without BYDAY or BYMONTHDAY the start fills in: WEEKLY gives Mon, MONTHLY gives day 15,
		// and BYDAY=MO in a monthly rule gives the third Monday, since the Mondays of January 2024
		// fall on 1, 8 and 15.
		assertEquals("Every 2 days, 5 times", repeat("FREQ=DAILY;INTERVAL=2;COUNT=5"));
		assertEquals("Weekly on Mon", repeat("FREQ=WEEKLY"));
		assertEquals("Every 2 weeks on Tue, Thu", repeat("FREQ=WEEKLY;INTERVAL=2;BYDAY=TU,TH"));
		assertEquals("Monthly on day 15", repeat("FREQ=MONTHLY"));
		assertEquals("Every 3 months on day 5", repeat("FREQ=MONTHLY;INTERVAL=3;BYMONTHDAY=5"));
		assertEquals("Monthly on the last Friday", repeat("FREQ=MONTHLY;BYDAY=-1FR"));
		assertEquals("Monthly on the third Monday", repeat("FREQ=MONTHLY;BYDAY=MO"));
		assertEquals("Yearly, until 12/31/25", repeat("FREQ=YEARLY;UNTIL=20251231T000000Z"));
		// A non-numeric interval, an unsupported frequency and an empty rule all give null.
		assertNull(repeat("FREQ=DAILY;INTERVAL=two"));
		assertNull(repeat("FREQ=SECONDLY"));
		assertNull(repeat(""));
	}

	/** The file list keeps one row per number: its newest call, with the number's call count. */
	@Test
	public void callLogFileGroupsByNumber() {
		TestApp.start();
		// 5550101's newest call (date 30000, 30 s) sits in the middle of the array, so the row's
		// 00:30 and count 3 come from the date, not the position; rows are ordered by each
		// number's newest call, which puts 5550202 (5000) first.
		FileUtils.writeFile(Ui.backupFile(), "{\"calllog\":[{\"number\":\"5550101\",\"type\":1,\"date\":10000,\"duration\":10},"
				+ "{\"number\":\"5550101\",\"type\":2,\"date\":30000,\"duration\":30},{\"number\":\"5550101\",\"type\":1,"
				+ "\"date\":20000,\"duration\":20},{\"number\":\"5550202\",\"type\":3,\"date\":5000,\"duration\":0}]}");
		CalllogFileFragment file = Ui.page(Ui.list(2, 2), CalllogFileFragment.class);
		assertEquals("[00:00 5550202(1) Jan 1, 1970, 00:30 5550101(3) Jan 1, 1970]", Ui.rowTexts(file, 2).toString());
	}

	/** No backup file: the file tab says so; logged out: the cloud tab asks to log in. */
	@Test
	public void emptyFileAndLoggedOut() {
		TestApp.start();
		// Deleting the file and clearing the user info make both tabs fall back to their empty
		// states.
		new File(Ui.backupFile()).delete();
		BaseApplication.getApplication().setUserInfo(null);
		// Category 6 here yields an AlarmListPage for the file tab and a DefaultBackupListPage for
		// the cloud tab.
		BackupListFragActivity a = Ui.list(2, 6);
		AlarmListPage file = Ui.page(a, AlarmListPage.class);
		DefaultBackupListPage cloud = Ui.page(a, DefaultBackupListPage.class);
		assertTrue(TestApp.waitFor(() -> Ui.text(file.getView()).equals("No data")));
		assertTrue(Ui.text(cloud.getView()).startsWith("You are not logged in"));
		// The login button must start UserLoginActivity.
		cloud.getView().findViewById(Ui.id("btn_login")).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
