/*
 * Tests a cloud restore round trip. The test seeds the phone, backs it up through the cloud tab,
 * empties every provider table and presses restore. It then reads each table back with SQL,
 * expecting the seeded values. A third transfer checks that contacts, calls and messages are not
 * duplicated.
 */
package com.mellenia.android.cloud;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.home.CloudBackupFragment;

/** The cloud tab's restore button writes the cloud's data back into an emptied phone. */
@RunWith(RobolectricTestRunner.class)
public class CloudRestoreTest {
	@Before
	public void setUp() {
		TestApp.server();
		FakeProviders.install();
	}

	@Test
	public void restoreWritesCloudDataIntoProviders() throws Exception {
		CloudUser.seedPhone();
		BackupMainFragActivity main = TestApp.start();
		CloudUser.register();
		CloudBackupFragment tab = CloudUser.cloudTab(main);
		// The backup must finish first, so the cloud holds everything before the phone is wiped.
		CloudUser.transfer(tab, true);
		CloudUser.wipePhone();
		CloudUser.transfer(tab, false);

		assertEquals(Arrays.asList("Friends"), CloudUser.column("SELECT title FROM groups_t"));
		assertEquals(Arrays.asList("Ann Lee"), CloudUser.column("SELECT display_name FROM v_contacts"));
		assertEquals(Arrays.asList("555-0101"), CloudUser.column("SELECT data1 FROM data WHERE mimetype = 'vnd.android.cursor.item/phone_v2'"));
		// Number and duration are joined in one string so both are checked per row. The 60 is the
		// duration that addCall writes.
		assertEquals(Arrays.asList("5550101|60"), CloudUser.column("SELECT number || '|' || duration FROM calls"));
		assertEquals(Arrays.asList("hello cloud"), CloudUser.column("SELECT body FROM sms"));
		assertEquals(Arrays.asList("Home"), CloudUser.column("SELECT calendar_displayName FROM calendars"));
		assertEquals(Arrays.asList("Dentist"), CloudUser.column("SELECT title FROM events"));
		assertEquals(Arrays.asList("http://example.com/"), CloudUser.column("SELECT url FROM bookmarks"));
		assertEquals(Arrays.asList("weather"), CloudUser.column("SELECT search FROM searches"));
		// The seeded alarm has hour 7 and minutes 30, so the joined text is 7:30 followed by its
		// message.
		assertEquals(Arrays.asList("7:30 Wake up"), CloudUser.column("SELECT hour || ':' || minutes || ' ' || message FROM alarm"));
		// a second run finds the contacts, calls and messages on the phone and writes none again (calendars, bookmarks
		// and alarms are inserted without a compare, as the file restore does)
		CloudUser.transfer(tab, false);
		// One row in each table after the repeat run means the compare found the existing records.
		assertEquals(1, CloudUser.column("SELECT _id FROM raw_contacts").size());
		assertEquals(1, CloudUser.column("SELECT _id FROM calls").size());
		assertEquals(1, CloudUser.column("SELECT _id FROM sms").size());
	}
}
