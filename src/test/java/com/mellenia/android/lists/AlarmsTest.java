/*
 * Checks that the alarm list renders the same three alarms on the phone, cloud and file tabs after
 * one cloud backup and one file backup. The three alarms are inserted directly into the fake
 * provider; the cloud tab must also hold three items on the server for the user. The phone and
 * file tabs share one expected order, while the cloud tab lists them in a different order.
 */
package com.mellenia.android.lists;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.list.AlarmListPage;
import com.mellenia.android.backup.ui.list.DefaultBackupListPage;
import com.mellenia.android.backup.ui.list.ProviderListPage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AlarmsTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	@Before
	public void setUp() {
		FakeProviders.install();
	}

	@Test
	public void alarmTabs() {
		TestApp.start();
		FakeProviders.db().execSQL("INSERT INTO alarm (hour, minutes, daysofweek, alarmtime, enabled, vibrate, message, "
				+ "alert) VALUES (7, 5, 31, 0, 1, 1, 'Work', ''), (9, 30, 0, 0, 0, 0, 'Once', ''), (6, 0, 127, 0, 1, 0, 'Daily', '')");
		long user = Ui.login();
		Ui.cloudBackup(false, false, false, false, true);
		Ui.fileBackup(false, false, false, false, true);
		// Expected by both the phone tab (0) and the file tab (2), which list rows in the same
		// order.
		String rows = "[Every day 06:00, Never 09:30, Mon, Tue, Wed, Thu, Fri 07:05]";
		assertEquals(rows, Ui.rowTexts(Ui.page(Ui.list(0, 6), ProviderListPage.class), 3).toString());
		assertEquals(3, TestApp.server().items("alarm", user).size());
		assertEquals("[Every day 06:00, Mon, Tue, Wed, Thu, Fri 07:05, Never 09:30]",
				Ui.rowTexts(Ui.page(Ui.list(1, 6), DefaultBackupListPage.class), 3).toString());
		assertEquals(rows, Ui.rowTexts(Ui.page(Ui.list(2, 6), AlarmListPage.class), 3).toString());
	}
}
