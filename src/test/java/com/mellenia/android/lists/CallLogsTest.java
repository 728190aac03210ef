/*
 * Checks the call log list across its phone, cloud and file tabs: calls grouped by number with a
 * count, the per-number detail's summary, and deletion in each place. Three calls are inserted
 * through the content resolver. A phone-side delete happens before login, so the cloud and file
 * backups taken later hold one call per number. The phone list activity opened first is used again
 * at the end, after the other tabs, to check ticking and unticking.
 */
package com.mellenia.android.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.provider.CallLog.Calls;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.calllog.CalllogBackupDetailFragment;
import com.mellenia.android.backup.ui.calllog.CalllogDetailFragment;
import com.mellenia.android.backup.ui.calllog.CalllogFileFragment;
import com.mellenia.android.backup.ui.calllog.CalllogListFragment;
import com.mellenia.android.backup.ui.calllog.CalllogListFragment2;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CallLogsTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	@Before
	public void setUp() {
		FakeProviders.install();
	}

	/**
	 * Inserts through the resolver, the way a real call arrives, with the date in epoch
	 * milliseconds and the duration in seconds.
	 */
	static void call(String number, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, date);
		v.put(Calls.DURATION, duration);
		Ui.ctx().getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	/**
	 * Counts the number's rows straight from the fake provider's calls table.
	 */
	static long calls(String number) {
		return DatabaseUtils.queryNumEntries(FakeProviders.db(), "calls", "number = ?", new String[] { number });
	}

	@Test
	public void callLogTabsAndDetails() {
		TestApp.start();
		// 5550101 gets an incoming 60 s call and a newer outgoing 30 s one; 5550202 gets a missed
		// call, the newest of the three.
		call("5550101", Calls.INCOMING_TYPE, 1000000, 60);
		call("5550101", Calls.OUTGOING_TYPE, 2000000, 30);
		call("5550202", Calls.MISSED_TYPE, 3000000, 0);

		// phone tab: one row per number with its call count, oldest first
		BackupListFragActivity a = Ui.list(0, 2);
		CalllogListFragment2 phone = Ui.page(a, CalllogListFragment2.class);
		List<String> texts = Ui.rowTexts(phone, 2);
		// Phone rows are grouped by number, oldest first: 5550101(2), then 5550202(1).
		assertTrue(texts.toString(), texts.get(0).contains("5550101(2)") && texts.get(1).contains("5550202(1)"));
		// per-number detail: the summary and the number's calls; delete one, the list's count follows
		Ui.click(Ui.rows(phone, 2).get(0));
		BackupDetailFragActivity d = Ui.detail(a);
		CalllogDetailFragment detail = Ui.page(d, CalllogDetailFragment.class);
		// Row 0 of the detail is the newer outgoing call; the file backup taken later holds only
		// the 60 s incoming one.
		Ui.select(Ui.rows(detail, 2).get(0));
		// The summary counts both calls: 60 s + 30 s gives 1 min 30 s.
		Ui.shows(detail, "Calls 2 Outgoing 1 Incoming 1 Missed 0 Total time 1 min 30 s");
		Ui.control(detail, "btn_delete");
		Ui.confirm();
		// Waiting for one row makes sure the delete has reached the detail's list.
		Ui.rows(detail, 1);
		// the list follows the provider's change before the delete task's message sets the result
		TestApp.waitFor(() -> shadowOf(d).getResultIntent() != null);
		assertEquals(1, calls("5550101"));
		Ui.result(a, d);
		texts = Ui.rowTexts(phone, 2);
		assertTrue(texts.toString(), texts.get(0).contains("5550101(1)"));

		// cloud tab after the cloud backup: rows per number, detail of one, delete the other
		long user = Ui.login();
		Ui.cloudBackup(true, false, false, false, false);
		a = Ui.list(1, 2);
		CalllogListFragment cloud = Ui.page(a, CalllogListFragment.class);
		// Cloud rows are newest first; 00:00 and 01:00 are the durations (0 s and 60 s), and every
		// date is 1 January 1970 because the dates are under an hour after the epoch.
		assertEquals("[00:00 5550202(1) Jan 1, 1970, 01:00 5550101(1) Jan 1, 1970]", Ui.rowTexts(cloud, 2).toString());
		Ui.click(Ui.rows(cloud, 2).get(0));
		com.mellenia.android.backup.ui.fragment.list.calllog.CalllogDetailFragment cloudDetail = Ui.page(Ui.detail(a),
				com.mellenia.android.backup.ui.fragment.list.calllog.CalllogDetailFragment.class);
		// The detail lists the single missed call of 5550202.
		assertEquals("[00:00 5550202 Jan 1, 1970]", Ui.rowTexts(cloudDetail, 1).toString());
		Ui.shows(cloudDetail, "Calls 1 Outgoing 0 Incoming 0 Missed 1");
		// Back in the cloud list, this ticks 5550101's row and deletes it on the server, which
		// leaves 5550202.
		Ui.select(Ui.rows(cloud, 2).get(1));
		Ui.control(cloud, "btn_delete");
		Ui.confirm();
		assertEquals("[00:00 5550202(1) Jan 1, 1970]", Ui.rowTexts(cloud, 1).toString());
		assertEquals(1, TestApp.server().items("calllog", user).size());
		assertEquals("5550202", TestApp.server().items("calllog", user).get(0).get("number"));

		// file tab after the local backup, and the file's detail of a number
		Ui.fileBackup(true, false, false, false, false);
		a = Ui.list(2, 2);
		CalllogFileFragment file = Ui.page(a, CalllogFileFragment.class);
		// File rows are oldest first, the other way round from the cloud tab.
		assertEquals("[01:00 5550101(1) Jan 1, 1970, 00:00 5550202(1) Jan 1, 1970]", Ui.rowTexts(file, 2).toString());
		Ui.click(Ui.rows(file, 2).get(0));
		CalllogBackupDetailFragment fileDetail = Ui.page(Ui.detail(a), CalllogBackupDetailFragment.class);
		assertEquals("[01:00 5550101 Jan 1, 1970]", Ui.rowTexts(fileDetail, 1).toString());
		// One incoming 60 s call gives Total time 1 min 0 s.
		Ui.shows(fileDetail, "Calls 1 Outgoing 0 Incoming 1 Missed 0 Total time 1 min 0 s");

		// phone tab: select, unselect, select again; Delete follows the ticks and removes the ticked number alone
		Ui.select(Ui.rows(phone, 2).get(1));
		Ui.click(Ui.rows(phone, 2).get(1));
		assertFalse(Ui.enabled(phone, "btn_delete"));
		Ui.click(Ui.rows(phone, 2).get(1));
		assertTrue(Ui.holder(Ui.rows(phone, 2).get(1)).checkBox.isChecked() && Ui.enabled(phone, "btn_delete"));
		Ui.control(phone, "btn_delete");
		Ui.confirm();
		assertTrue(Ui.rowTexts(phone, 1).get(0).contains("5550101(1)"));
		// Only 5550202's call is gone from the provider.
		assertEquals(0, calls("5550202"));
		assertEquals(1, calls("5550101"));
	}
}
