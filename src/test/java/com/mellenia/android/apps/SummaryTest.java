/*
 * Checks the contacts summary of type 101 in its three tabs: the phone tab reads the fake
 * providers, the file tab reads the backup file and the cloud tab reads the stub server after a
 * login. Each test seeds data with known counts, dates and durations, waits for the cards to show,
 * then compares each card's texts. A click on a card opens BackupDetailFragActivity with the
 * item's type, the tab index and the picked item.
 */
package com.mellenia.android.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.list.BackupStatsFragment;
import com.mellenia.android.backup.ui.list.MainContactDefaultFragment;
import com.mellenia.android.backup.ui.list.MainContactDetailFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

/** The main contacts summary (type 101): phone, cloud and file summaries whose cards open details. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
	/**
	 * DAY is one day in milliseconds and T a fixed base time, so the rows dated T + DAY are
	 * clearly the newest.
	 */
	private static final long DAY = 86400000L, T = 1700000000000L;

	@Before
	public void setUp() {
		TestApp.server();
		FakeProviders.install();
		TestApp.start();
	}

	/**
	 * Inserts one provider row from alternating key and value arguments; every value is stored as
	 * its string form. An odd number of arguments runs past the end of kv and throws.
	 */
	private static void insert(String uri, Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
		Ui.app().getContentResolver().insert(Uri.parse(uri), v);
	}

	/**
	 * Cards are found by their view id name inside the fragment's view.
	 */
	static BaseBackupItemView card(Fragment f, String name) {
		return (BaseBackupItemView) f.getView().findViewById(Ui.id(name));
	}

	static String texts(Fragment f, String card) {
		return TestApp.texts(card(f, card)).toString();
	}

	@Test
	public void phoneSummaryShowsBusiestAndNewestAndCardsOpenDetails() {
		// Type 2 is an outgoing call and type 1 an incoming one, as in the call log provider; the
		// SMS rows below use 2 for sent and 1 for received.
		insert("content://call_log/calls", "number", "5550101", "type", 2, "date", T, "duration", 10);
		insert("content://call_log/calls", "number", "5550101", "type", 2, "date", T + 1, "duration", 20);
		insert("content://call_log/calls", "number", "5550101", "type", 1, "date", T + 2, "duration", 30);
		insert("content://call_log/calls", "number", "5550202", "type", 1, "date", T + 3, "duration", 5);
		insert("content://call_log/calls", "number", "5550202", "type", 1, "date", T + DAY, "duration", 5);
		insert("content://sms", "address", "5550101", "type", 2, "date", T, "body", "a1");
		insert("content://sms", "address", "5550101", "type", 2, "date", T + 1, "body", "a2");
		insert("content://sms", "address", "5550101", "type", 1, "date", T + 2, "body", "a3");
		insert("content://sms", "address", "5550303", "type", 1, "date", T + 3, "body", "b1");
		insert("content://sms", "address", "5550303", "type", 1, "date", T + DAY, "body", "b2");
		insert("content://browser/bookmarks", "title", "Docs", "url", "http://docs.example", "visits", 9, "date", T, "bookmark", 1);
		insert("content://browser/bookmarks", "title", "News", "url", "http://news.example", "visits", 2, "date", T + DAY, "bookmark", 1);
		// The contact is an empty raw contact plus a name row and a phone row, tied to it by the
		// id at the end of the returned URI. Its number matches 5550101.
		Uri raw = Ui.app().getContentResolver().insert(Uri.parse("content://com.android.contacts/raw_contacts"), new ContentValues());
		insert("content://com.android.contacts/data", "raw_contact_id", raw.getLastPathSegment(), "mimetype",
				"vnd.android.cursor.item/name", "data1", "Alice");
		insert("content://com.android.contacts/data", "raw_contact_id", raw.getLastPathSegment(), "mimetype",
				"vnd.android.cursor.item/phone_v2", "data1", "5550101", "data2", 2);
		BackupListFragActivity a = Ui.open(0, 101);
		MainContactDefaultFragment page = Ui.page(a, MainContactDefaultFragment.class);
		assertTrue(TestApp.waitFor(() -> card(page, "browser_recend").isShown() && card(page, "message_recent").isShown()
				&& card(page, "call_recent").isShown()));
		assertEquals("[Alice, 5550101]", TestApp.texts(page.getView().findViewById(Ui.id("contact_info"))).toString());
		// 5550101 has three calls of 10, 20 and 30 seconds, so 60 seconds shows as 01:00 with (3).
		assertEquals("[01:00, 5550101(3), Most contacted]", texts(page, "call_max_out_in"));
		// Only its two outgoing calls count here: 10 + 20 = 30 seconds.
		assertEquals("[00:30, 5550101(2), Most outgoing]", texts(page, "call_max_out"));
		// 5550202 wins with two incoming calls totalling 10 seconds over 5550101's single
		// 30-second call, so this card picks by number of calls.
		assertEquals("[00:10, 5550202(2), Most incoming]", texts(page, "call_max_in"));
		// The latest call is 5550202's at T + DAY, lasting 5 seconds, and it shows no count.
		assertEquals("[00:05, 5550202, Latest call]", texts(page, "call_recent"));
		// The message cards show the contact name for 5550101, unlike the call cards, which show
		// the number.
		assertTrue(texts(page, "message_max_out_in").contains("Alice (3)"));
		assertTrue(texts(page, "message_max_out").contains("Alice (3)"));
		assertTrue(texts(page, "message_max_in").contains("5550303 (2)"));
		assertTrue(texts(page, "message_recent").contains("5550303 (2)"));
		// Docs has the most visits (9); News, dated a day later, is the recent card.
		assertEquals("[9 visits, Docs, Most visited]", texts(page, "browser_max_visit"));
		assertEquals("[2 visits, News, Recently visited]", texts(page, "browser_recend"));
		Ui.nextStarted();
		card(page, "call_max_out_in").performClick();
		Intent detail = Ui.nextStarted();
		assertEquals(BackupDetailFragActivity.class.getName(), detail.getComponent().getClassName());
		// The call card opens type 2 at index 0, the phone tab, with the chosen call as object.
		assertEquals(2, detail.getIntExtra("type", 0));
		assertEquals(0, detail.getIntExtra("index", -1));
		assertEquals("5550101", ((CalllogBean) detail.getSerializableExtra("object")).getNumber());
	}

	@Test
	public void fileSummaryReadsBackupFileAndCardsOpenFileDetails() throws Exception {
		// The file holds calllog entries, message conversations whose sms rows are joined to them
		// by thread_id, and browser bookmarks.
		Ui.writeBackupFile("{\"calllog\":[{\"id\":1,\"number\":\"5550404\",\"type\":2,\"date\":" + T + ",\"duration\":40},"
				+ "{\"id\":2,\"number\":\"5550404\",\"type\":2,\"date\":" + (T + 1) + ",\"duration\":20},"
				+ "{\"id\":3,\"number\":\"5550505\",\"type\":1,\"date\":" + (T + DAY) + ",\"duration\":7}],"
				+ "\"message\":{\"conv\":[{\"id\":1,\"thread_id\":1,\"recipient_ids\":[{\"number\":\"5550808\"}],\"msg_count\":2,\"date\":" + T + "},"
				+ "{\"id\":2,\"thread_id\":2,\"recipient_ids\":[{\"number\":\"5550909\"}],\"msg_count\":1,\"date\":" + (T + DAY) + "}],"
				+ "\"sms\":[{\"id\":1,\"thread_id\":1,\"type\":2},{\"id\":2,\"thread_id\":1,\"type\":2},{\"id\":3,\"thread_id\":2,\"type\":1}]},"
				+ "\"browser\":{\"bookmark\":[{\"id\":1,\"title\":\"Maps\",\"url\":\"http://maps.example\",\"visits\":5,\"date\":" + T + "}]}}");
		BackupListFragActivity a = Ui.open(2, 101);
		MainContactDetailFragment page = Ui.page(a, MainContactDetailFragment.class);
		assertTrue(TestApp.waitFor(() -> card(page, "browser_recend").isShown() && card(page, "message_recent").isShown()
				&& card(page, "call_recent").isShown()));
		// 5550404's two outgoing calls of 40 and 20 seconds give 01:00 with (2).
		assertEquals("[01:00, 5550404(2), Most contacted]", texts(page, "call_max_out_in"));
		assertEquals("[00:07, 5550505(1), Most incoming]", texts(page, "call_max_in"));
		// Thread 1, with 5550808 and two sent sms, is the busiest outgoing; 5550909's conversation
		// at T + DAY is the most recent.
		assertTrue(texts(page, "message_max_out").contains("5550808 (2)"));
		assertTrue(texts(page, "message_recent").contains("5550909"));
		assertEquals("[5 visits, Maps, Most visited]", texts(page, "browser_max_visit"));
		Ui.nextStarted();
		card(page, "browser_max_visit").performClick();
		Intent detail = Ui.nextStarted();
		assertEquals(5, detail.getIntExtra("type", 0));
		// Index 2 marks the file tab, and type 5 goes with the bookmark card.
		assertEquals(2, detail.getIntExtra("index", -1));
		assertEquals("Maps", ((BrowserBookmarkBean) detail.getSerializableExtra("object")).getBTitle());
	}

	@Test
	public void cloudSummaryOffersLoginThenAsksServerAndCardsOpenCloudDetails() {
		Ui.logout();
		BackupListFragActivity a = Ui.open(1, 101);
		BackupStatsFragment page = Ui.page(a, BackupStatsFragment.class);
		View login = page.getView().findViewById(Ui.id("btn_login"));
		assertTrue(login.isShown());
		Ui.nextStarted();
		login.performClick();
		Intent loginIntent = Ui.nextStarted();
		assertEquals(UserLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		Ui.login();
		// Each row gives number, type and date; every call lasts 12 seconds.
		for (long[] c : new long[][] { { 5550606, 2, T }, { 5550606, 1, T + 1 }, { 5550707, 1, T + DAY } }) {
			final CalllogBean call = new CalllogBean();
			call.setNumber(String.valueOf(c[0]));
			call.setType((int) c[1]);
			call.setDate(c[2]);
			call.setDuration(12);
			Ui.request(cb -> CloudCallLogApi.addCallLog(cb, call));
		}
		final BrowserBookmarkBean mark = new BrowserBookmarkBean();
		mark.setTitle("Wiki");
		mark.setUrl("http://wiki.example");
		mark.setVisits(4);
		mark.setDate(T);
		Ui.request(cb -> BookmarkAPI.add(cb, mark));
		// The data is added before the login result reaches the page, so its first server request
		// already sees it.
		shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertTrue(TestApp.waitFor(() -> card(page, "browser_recend").isShown() && card(page, "call_recent").isShown()));
		// 5550606's two calls of 12 seconds each give 00:24 with (2); the latest is 5550707's
		// single 12-second call.
		assertEquals("[00:24, 5550606(2), Most contacted]", texts(page, "call_max_out_in"));
		assertEquals("[00:12, 5550707, Latest call]", texts(page, "call_recent"));
		assertEquals("[4 visits, Wiki, Most visited]", texts(page, "browser_max_visit"));
		Ui.nextStarted();
		card(page, "call_max_out_in").performClick();
		Intent detail = Ui.nextStarted();
		assertEquals(2, detail.getIntExtra("type", 0));
		// Index 1 marks the cloud tab.
		assertEquals(1, detail.getIntExtra("index", -1));
		assertEquals("5550606", ((CalllogBean) detail.getSerializableExtra("object")).getNumber());
	}

	@Test
	public void emptyPhoneAndUnreadableFileShowNoData() throws Exception {
		// Content that isn't JSON gives No data in the file tab, the same as the empty phone tab.
		Ui.writeBackupFile("{not json");
		BackupListFragActivity a = Ui.open(0, 101);
		MainContactDefaultFragment phone = Ui.page(a, MainContactDefaultFragment.class);
		assertTrue(TestApp.waitFor(() -> Ui.shows(phone, "No data")));
		BackupListFragActivity b = Ui.open(2, 101);
		MainContactDetailFragment file = Ui.page(b, MainContactDetailFragment.class);
		assertTrue(TestApp.waitFor(() -> Ui.shows(file, "No data")));
		// Without data the cards stay hidden.
		assertFalse(card(file, "call_recent").isShown());
	}
}
