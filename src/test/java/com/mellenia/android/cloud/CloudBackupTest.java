/*
 * Tests a full cloud backup. The test seeds one record of every category on the phone, starts the
 * main activity, registers a user and presses backup on the cloud tab twice. It then reads the
 * server's stored items for each kind and user, and expects every count row on the tab to show one
 * item on each side.
 */
package com.mellenia.android.cloud;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.home.CloudBackupFragment;

import stubserver.StubServer;

/** The cloud tab's backup button uploads the phone's data to the user's cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestApp.server();
		FakeProviders.install();
	}

	/**
	 * Requires exactly one item of the kind before reading a field. A duplicate upload therefore
	 * fails here, with the item list in the message, instead of passing on the first match.
	 */
	private String one(String kind, long user, String key) {
		List<Map<String, Object>> items = server.items(kind, user);
		assertEquals(kind + " " + items, 1, items.size());
		return String.valueOf(items.get(0).get(key));
	}

	@Test
	public void backupUploadsEveryCategory() throws Exception {
		CloudUser.seedPhone();
		BackupMainFragActivity main = TestApp.start();
		long u = CloudUser.register().getUserId();
		CloudBackupFragment tab = CloudUser.cloudTab(main);
		// The first run uploads. Any resend on the second run would leave two items of some kind,
		// which one() rejects.
		CloudUser.transfer(tab, true);
		// a second run finds everything on the server and sends nothing again
		CloudUser.transfer(tab, true);

		assertEquals("Friends", one("group", u, "title"));
		assertEquals("Ann Lee", one("contact", u, "display_name"));
		assertTrue(one("contact", u, "phone").contains("555-0101"));
		assertEquals("5550101", one("calllog", u, "number"));
		assertEquals("hello cloud", one("message", u, "body"));
		assertEquals("hello cloud", one("conv", u, "snippet"));
		assertEquals("Home", one("calendar", u, "display_name"));
		assertEquals("Dentist", one("event", u, "title"));
		assertEquals("http://example.com/", one("bookmark", u, "url"));
		assertEquals("weather", one("search", u, "search"));
		assertEquals("Wake up", one("alarm", u, "message"));
		assertEquals(main.getPackageName(), one("apps", u, "packages"));
		// The apps item's icon must point at a path the server stores under /files/.
		assertTrue(one("apps", u, "icon_path").startsWith("/files/"));
		// the counts reload after the run: each row shows the cloud's count beside the phone's
		final String counts = CloudUser.str("main_cloud") + ": 1   " + CloudUser.str("main_system") + ": 1";
		// Counts exact matches among all texts in the tab. Seven rows must show the one-and-one
		// text after the reload.
		assertTrue(TestApp.waitFor(() -> java.util.Collections.frequency(TestApp.texts(tab.getView()), counts) == 7));
	}
}
