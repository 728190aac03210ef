/*
 * Drives CloudBackupRunner and CloudRestoreRunner directly, without the UI, over two contacts and
 * 25 call logs. Twenty-five is more than one 20-item page. Each run reports through the Progress
 * listener, and the test waits for exactly one onFinish. Between runs it edits the fake provider
 * tables and then checks which items the server or the phone gained. The last test ends the
 * session first and expects nothing stored.
 */
package com.mellenia.android.cloud;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import java.net.CookieHandler;
import java.net.CookieManager;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.backup.CloudRestoreRunner;
import com.mellenia.android.backup.ui.backup.CloudBackupRunner;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.cloud.api.CloudApiBase;
import com.mellenia.android.jni.JLAuth;
import com.mellenia.android.sync.list.ProgressTracker;

import stubserver.StubServer;

/**
 * The merge walks behind cloud backup and restore: paged cloud lists (20 a page) against the phone's
 * sorted rows, sending or writing only what is new or changed; and the per-mille progress they report.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncRulesTest {
	private StubServer server;
	private Application app;
	private long user;

	@Before
	public void setUp() {
		server = TestApp.server();
		FakeProviders.install();
		app = RuntimeEnvironment.getApplication();
		// The cloud API is set up before registering, so the register call and later requests
		// carry its token and app key.
		CloudApiBase.init(JLAuth.token(), 1L, JLAuth.appKey());
		user = CloudUser.register().getUserId();
		CloudUser.addContact(1, "Ann", "555-0001");
		CloudUser.addContact(2, "Bob", "555-0002");
		// Calls i = 1..25 are dated DATE + 1000 to DATE + 25000, so the call log is one full page
		// of 20 plus 5.
		for (int i = 1; i <= 25; i++) CloudUser.addCall("5550" + i, CloudUser.DATE + i * 1000);
	}

	/**
	 * Records every progress call as a percent plus a title suffixed with the stage counter, for
	 * example "(1/2)".
	 */
	static final class Progress implements ProgressTracker.ProgressListener {
		final List<Integer> percents = new ArrayList<Integer>();
		final List<String> titles = new ArrayList<String>();
		int finished;

		public void onProgress(String title, String message, int percent, int current, int total) {
			percents.add(percent);
			titles.add(title + "(" + current + "/" + total + ")");
		}

		public void onFinish() {
			finished++;
		}
	}

	private Progress backup() {
		final Progress p = new Progress();
		// Only the first two category flags are true. The checks below expect two stages, and the
		// two kinds they count are contacts and call logs.
		new CloudBackupRunner(app).start(p, true, true, false, false, false, false, false);
		assertTrue(TestApp.waitFor(() -> p.finished == 1));
		return p;
	}

	private Progress restore() {
		final Progress p = new Progress();
		new CloudRestoreRunner(app).start(p, true, true, false, false, false, false, false);
		assertTrue(TestApp.waitFor(() -> p.finished == 1));
		return p;
	}

	private List<String> cloud(String kind, String key) {
		List<String> out = new ArrayList<String>();
		// Each entry is "id:value", so a later run can show whether an item kept its server id.
		for (Map<String, Object> item : server.items(kind, user)) out.add(item.get("id") + ":" + item.get(key));
		return out;
	}

	private static String names(List<String> items) {
		List<String> out = new ArrayList<String>();
		// For example, "7:Ann" becomes "Ann"; the server ids are dropped to compare values only.
		for (String item : items) out.add(item.substring(item.indexOf(':') + 1));
		return out.toString();
	}

	@Test
	public void backupPagesAndSendsOnlyNewOrChanged() {
		Progress first = backup();
		assertEquals(25, server.items("calllog", user).size());
		List<String> contacts = cloud("contact", "display_name");
		assertEquals("[Ann, Bob]", names(contacts));
		// per mille, never going back, contacts in the first half and call logs in the second
		int last = 0;
		for (int i = 0; i < first.percents.size(); i++) {
			int percent = first.percents.get(i);
			assertTrue(first.percents.toString(), percent >= last && percent <= 1000);
			// A percent under 500 must come from stage 1 of 2. Later reports only need some "/2)"
			// ending. For example, 250 needs "(1/2)", while 750 may end in "(1/2)" or "(2/2)".
			assertTrue(first.titles.get(i), first.titles.get(i).endsWith(percent < 500 ? "(1/2)" : "/2)"));
			last = percent;
		}
		// The last report must reach the full 1000.
		assertEquals(1000, last);

		// Changes a stored phone number directly in the fake provider, so the second backup sees a
		// changed contact.
		FakeProviders.db().execSQL("UPDATE data SET data1 = '555-0999' WHERE data1 = '555-0001'");
		CloudUser.addContact(3, "Cid", "555-0003");
		// One call is dated before the earliest and one after the latest, so new rows at both ends
		// of the sorted walk are tested.
		CloudUser.addCall("5550000", CloudUser.DATE);
		CloudUser.addCall("5550026", CloudUser.DATE + 26000);
		backup();
		List<String> again = cloud("contact", "display_name");
		assertEquals("[Ann, Bob, Cid]", names(again));
		// The first two items keep their ids and names, so the changed contact was updated in
		// place, not recreated.
		assertEquals(contacts, again.subList(0, 2));
		assertTrue(cloud("contact", "phone").get(0).contains("555-0999"));
		List<String> dates = new ArrayList<String>();
		// Each entry keeps ":date", so duplicates are compared by date alone.
		for (String call : cloud("calllog", "date")) dates.add(call.substring(call.indexOf(':')));
		assertEquals(27, dates.size());
		// 27 distinct dates among 27 items means the 25 old calls were not sent again.
		assertEquals(27, new HashSet<String>(dates).size());
	}

	@Test
	public void restoreWritesOnlyMissingOrChanged() {
		CloudUser.addContact(3, "Cid", "555-0003");
		backup();
		// Row ids are captured here so the test can later check that restore left these data rows
		// untouched.
		List<String> annRows = CloudUser.column("SELECT _id FROM data WHERE raw_contact_id = 101");
		FakeProviders.db().execSQL("DELETE FROM contacts WHERE _id = 3");
		FakeProviders.db().execSQL("UPDATE data SET data1 = '555-0777' WHERE data1 = '555-0002'");
		// This removes the calls dated DATE + 1000 through DATE + 10000: ten calls, leaving 15 on
		// the phone.
		FakeProviders.db().execSQL("DELETE FROM calls WHERE date < ?", new Object[] { CloudUser.DATE + 11000 });
		restore();
		assertEquals("[Ann, Bob, Cid]", CloudUser.column("SELECT display_name FROM v_contacts ORDER BY display_name").toString());
		assertEquals("[555-0001, 555-0002, 555-0003]", CloudUser.column("SELECT data1 FROM v_data WHERE mimetype = "
				+ "'vnd.android.cursor.item/phone_v2' ORDER BY display_name").toString());
		assertEquals(annRows, CloudUser.column("SELECT _id FROM data WHERE raw_contact_id = 101"));
		// 25 distinct dates in 25 rows means the ten missing calls came back and none of the
		// remaining 15 were duplicated.
		assertEquals(25, CloudUser.column("SELECT DISTINCT date FROM calls").size());
		assertEquals(25, CloudUser.column("SELECT date FROM calls").size());
	}

	@Test
	public void expiredSessionEndsEveryStageWithoutUploading() throws Exception {
		CloudUser.seedPhone();
		// A session id the server will not accept, together with the cleared cookie store below,
		// makes every request fail authorization.
		BaseApplication.getApplication().getUserInfo().setSessionId("expired");
		if (CookieHandler.getDefault() instanceof CookieManager)
			((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		final Progress p = new Progress();
		// All seven flags are on, so every stage meets the failure and must still lead to the
		// single onFinish.
		new CloudBackupRunner(app).start(p, true, true, true, true, true, true, true);
		assertTrue(TestApp.waitFor(() -> p.finished == 1));
		for (String kind : new String[] { "group", "contact", "calllog", "message", "conv", "calendar", "event", "bookmark",
				"search", "alarm", "apps" })
			assertEquals(kind, 0, server.items(kind, user).size());
	}
}
