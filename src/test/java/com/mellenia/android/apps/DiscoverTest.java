/*
 * Checks the Discover tab of the main screen and the market list it leads to, using the stub
 * server's market apps. discover stores a visit count in the backup preferences before starting
 * the app, so each test decides whether the market row shows. It then switches to the Discover tab
 * and returns its fragment. The market test adds apps to two server lists, opens type 8 and checks
 * each list, the market link for missing apps and paging in pages of 20.
 */
package com.mellenia.android.apps;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.backuplist.CallLogBackupListPage;
import com.mellenia.android.backup.ui.backuplist.SmsBackupListPage;
import com.mellenia.android.backup.ui.home.DiscoverFragment;

/** The Discover tab and the app market it opens (type 8: ranking and newest). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	@Before
	public void setUp() throws Exception {
		TestApp.server();
		FakeProviders.install();
	}

	private DiscoverFragment discover(int marketCount) {
		// commit writes synchronously, so market_cnt is in place before the app starts and the
		// fragment reads it.
		Ui.app().getSharedPreferences("backup", Context.MODE_PRIVATE).edit().putInt("market_cnt", marketCount).commit();
		BackupMainFragActivity main = TestApp.start();
		main.findViewById(Ui.id("rb_tab_discover")).performClick();
		// The fragment appears only after the tab click, so it is polled for; this wait's result
		// is not asserted.
		TestApp.waitFor(() -> Ui.page(main, DiscoverFragment.class) != null);
		return Ui.page(main, DiscoverFragment.class);
	}

	@Test
	public void discoverRowsOpenContactInsightsAndMarket() {
		DiscoverFragment discover = discover(2);
		Ui.nextStarted();
		discover.getView().findViewById(Ui.id("contact_group")).performClick();
		Intent insights = Ui.nextStarted();
		assertEquals(BackupListFragActivity.class.getName(), insights.getComponent().getClassName());
		// The contacts row opens the list activity with type 101 at index 1, and the market row
		// below opens type 8, also at index 1.
		assertEquals(101, insights.getIntExtra("type", 0));
		assertEquals(1, insights.getIntExtra("index", 0));
		discover.getView().findViewById(Ui.id("app_market")).performClick();
		Intent market = Ui.nextStarted();
		assertEquals(8, market.getIntExtra("type", 0));
		assertEquals(1, market.getIntExtra("index", 0));
	}

	@Test
	public void marketRowStaysHiddenForTheFirstTwoVisits() {
		// Starting from 0, this visit hides the market row and stores 1, one of the two visits for
		// which it stays hidden.
		DiscoverFragment discover = discover(0);
		assertEquals(View.GONE, discover.getView().findViewById(Ui.id("app_market")).getVisibility());
		assertEquals(1, BackupConfig.getInstance().getMarketCount());
		assertTrue(discover.getView().findViewById(Ui.id("contact_group")).isShown());
	}

	@Test
	public void marketListsNewestAndRankingAppsFromServer() {
		// The first argument picks the list: apps with 3 show under newest and apps with 2 under
		// ranking, as the checks below show.
		TestApp.server().addMarketApp(3, "Chat Plus", "com.example.chat", "1.2", 2048, null);
		TestApp.server().addMarketApp(3, "Clock", FakeProviders.CLOCK_PACKAGE, "1.0", 1024, null);
		TestApp.server().addMarketApp(2, "Dial Pro", "com.example.dial", "4.0", 4096, null);
		// Twenty more ranking apps make 21 in all, one more than a page.
		for (int i = 1; i <= 20; i++)
			TestApp.server().addMarketApp(2, "Dialer " + i, "com.example.dialer" + i, "1.0", 1024, null);
		TestApp.start();
		BackupListFragActivity a = Ui.open(1, 8);
		// The market screen has two tabs in rp_group.
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(Ui.id("rp_group"))).getChildCount());
		// The newest list is shown by SmsBackupListPage, and the ranking list below by
		// CallLogBackupListPage.
		SmsBackupListPage newest = Ui.page(a, SmsBackupListPage.class);
		assertTrue(TestApp.waitFor(() -> Ui.row(Ui.list(newest), "Chat Plus") != null && Ui.row(Ui.list(newest), "Clock") != null));
		// Dial Pro is a ranking app, so it does not appear under newest.
		assertFalse(Ui.shows(newest, "Dial Pro"));
		assertFalse(Ui.row(Ui.list(newest), "Clock").button.isShown());
		Ui.nextStarted();
		Ui.row(Ui.list(newest), "Chat Plus").button.performClick();
		assertEquals("market://details?id=com.example.chat", Ui.nextStarted().getDataString());

		a.findViewById(Ui.id("rb_tab_system")).performClick();
		CallLogBackupListPage ranking = Ui.page(a, CallLogBackupListPage.class);
		assertTrue(TestApp.waitFor(() -> Ui.row(Ui.list(ranking), "Dial Pro") != null));
		assertFalse(Ui.shows(ranking, "Chat Plus"));
		// 21 apps: a page of 20, and pulling up at the end appends the second page with the end mark
		ListView list = Ui.list(ranking);
		// Before any pull only the first 20 are loaded.
		assertEquals(20, TestUi.count(list));
		Ui.pullUp(list);
		assertTrue(TestApp.waitFor(() -> TestUi.count(list) == 21));
		// Scrolls to the last row so that its end mark is laid out and can be checked.
		list.setSelection(list.getCount() - 1);
		assertTrue(TestApp.waitFor(() -> Ui.row(list, "Dialer 20") != null && Ui.row(list, "Dialer 20").endLayout.isShown()));
		// Dial Pro, added first, is still the first item after the header views once the second
		// page is appended.
		assertEquals("Dial Pro", ((AppsBean) list.getItemAtPosition(list.getHeaderViewsCount())).getBTitle());
	}
}
