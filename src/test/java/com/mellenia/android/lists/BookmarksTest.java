/*
 * Covers the browser bookmark tabs: phone, cloud and backup file. Three bookmarks and a search are
 * inserted into the fake provider, then a cloud backup and a file backup are made before any list
 * opens. The phone tab is checked for order, detail, selection rules and delete; the cloud tab for
 * deleting from a detail page; the file tab for a read-only detail. Because both backups run
 * first, the cloud and file tabs still list all three bookmarks after the phone delete.
 */
package com.mellenia.android.lists;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;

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
import com.mellenia.android.backup.ui.bookmark.BookmarkBackupListFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailLocalFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailOnlineFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailReadOnlyFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkOnlineListFragment;
import com.mellenia.android.backup.ui.bookmark.BrowserBookmarkListFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookmarksTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	@Before
	public void setUp() {
		FakeProviders.install();
	}

	@Test
	public void bookmarkTabsAndDetails() {
		TestApp.start();
		// Visits are 5, 2 and 9 and the second row's bookmark flag is 0; all three still appear in
		// every tab.
		FakeProviders.db().execSQL("INSERT INTO bookmarks (title, url, visits, date, created, bookmark) VALUES "
				+ "('Example', 'http://example.com/', 5, 1704099600000, 1700000000000, 1), "
				+ "('News', 'http://news.example.org/', 2, 1704186000000, 1700000000000, 0), "
				+ "('Docs', 'http://docs.example.net/', 9, 1704000000000, 1700000000000, 1)");
		FakeProviders.db().execSQL("INSERT INTO searches (search, date) VALUES ('robolectric', 1704099600000)");
		long user = Ui.login();
		Ui.cloudBackup(false, false, false, true, false);
		Ui.fileBackup(false, false, false, true, false);
		// The search row went to the server as well as the bookmarks.
		assertEquals("robolectric", TestApp.server().items("search", user).get(0).get("search"));

		// phone tab: newest visit first; detail; select, unselect and delete rows
		BackupListFragActivity a = Ui.list(0, 5);
		BrowserBookmarkListFragment phone = Ui.page(a, BrowserBookmarkListFragment.class);
		String rows = "[2 visits News http://news.example.org/, 5 visits Example http://example.com/, "
				+ "9 visits Docs http://docs.example.net/]";
		assertEquals(rows, Ui.rowTexts(phone, 3).toString());
		// The first row is News, whose detail is checked below.
		Ui.click(Ui.rows(phone, 3).get(0));
		BookmarkDetailLocalFragment detail = Ui.page(Ui.detail(a), BookmarkDetailLocalFragment.class);
		Ui.shows(detail, "News Bookmark URL http://news.example.org/ Created");
		assertTrue(Ui.text(detail.getView()).endsWith("Visits 2"));
		Ui.select(Ui.rows(phone, 3).get(2));
		assertTrue(Ui.holder(Ui.rows(phone, 3).get(2)).checkBox.isChecked());
		// The long press on a row that is already ticked must leave it ticked, so the next click
		// unticks it.
		Ui.select(Ui.rows(phone, 3).get(2)); // a long press on a selected row keeps one selection
		Ui.click(Ui.rows(phone, 3).get(2));
		assertFalse(Ui.holder(Ui.rows(phone, 3).get(2)).checkBox.isChecked());
		// With nothing ticked, delete is disabled.
		assertFalse(Ui.enabled(phone, "btn_delete"));
		Ui.click(Ui.rows(phone, 3).get(2));
		assertTrue(Ui.holder(Ui.rows(phone, 3).get(2)).checkBox.isChecked() && Ui.enabled(phone, "btn_delete"));
		// Ticks the middle row too, so rows 1 and 2 (Example and Docs) are selected and the
		// confirm text names 2.
		Ui.click(Ui.rows(phone, 3).get(1));
		Ui.control(phone, "btn_delete");
		assertTrue(Ui.confirm().contains("2"));
		assertEquals("[2 visits News http://news.example.org/]", Ui.rowTexts(phone, 1).toString());
		// Only News remains in the provider after the confirmed delete.
		assertEquals(1, DatabaseUtils.queryNumEntries(FakeProviders.db(), "bookmarks"));

		// cloud tab: the detail's menu deletes the bookmark on the server, the list drops its row
		a = Ui.list(1, 5);
		BookmarkOnlineListFragment cloud = Ui.page(a, BookmarkOnlineListFragment.class);
		assertEquals(rows, Ui.rowTexts(cloud, 3).toString());
		Ui.click(Ui.rows(cloud, 3).get(1));
		BackupDetailFragActivity d = Ui.detail(a);
		BookmarkDetailOnlineFragment cloudDetail = Ui.page(d, BookmarkDetailOnlineFragment.class);
		Ui.shows(cloudDetail, "Example Bookmark URL http://example.com/");
		// Entry 0 of the detail's menu deletes the bookmark, pending the confirm that follows.
		Ui.pick(d, cloudDetail.getView().findViewById(Ui.id("main_right")), 0);
		Ui.confirm();
		// The detail finishes once the server delete returns; its result is then handed back so
		// the cloud list drops Example.
		TestApp.waitFor(() -> d.isFinishing());
		Ui.result(a, d);
		assertEquals(2, Ui.rowTexts(cloud, 2).size());
		// Two bookmarks remain on the server for the user.
		assertEquals(2, TestApp.server().items("bookmark", user).size());

		// file tab: the backup file's bookmarks and a detail
		a = Ui.list(2, 5);
		BookmarkBackupListFragment file = Ui.page(a, BookmarkBackupListFragment.class);
		// The file was written before the phone delete, so it still holds all three bookmarks.
		assertEquals(rows, Ui.rowTexts(file, 3).toString());
		Ui.click(Ui.rows(file, 3).get(2));
		BookmarkDetailReadOnlyFragment fileDetail = Ui.page(Ui.detail(a), BookmarkDetailReadOnlyFragment.class);
		Ui.shows(fileDetail, "Docs Bookmark URL http://docs.example.net/ Created");
	}
}
