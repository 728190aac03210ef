/*
 * Exercises the conversation list on its phone, cloud and file tabs: thread rows, a thread's
 * messages with their sent, received and failed counts, and deletes of single messages and whole
 * conversations. Both backups run before any delete, so the cloud and file tabs start from all
 * three messages and the same rows string serves every tab. threadWithoutRecipients covers a
 * thread whose row has no recipients and whose messages have no address.
 */
package com.mellenia.android.lists;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;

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
import com.mellenia.android.backup.ui.conversation.ConversationBackupFragment;
import com.mellenia.android.backup.ui.conversation.ConversationListFragment;
import com.mellenia.android.backup.ui.conversation.ConversationSelectFragment;
import com.mellenia.android.backup.ui.conversation.MmsDetailFragment;
import com.mellenia.android.backup.ui.conversation.SmsDetailFragment;
import com.mellenia.android.backup.ui.conversation.ThreadMessageDetailFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	@Before
	public void setUp() {
		FakeProviders.install();
	}

	/**
	 * Inserts one SMS through the resolver; type 1 is a received message and 2 a sent one, as the
	 * detail's counts bear out.
	 */
	static void sms(String address, int type, long date, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("date", date);
		v.put("body", body);
		Ui.ctx().getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	@Test
	public void messageTabsAndDetails() {
		TestApp.start();
		// Two messages with 5550101 (a received one, then a sent reply) and a newer one from
		// 5550202.
		sms("5550101", 1, 1000000, "hello there");
		sms("5550101", 2, 2000000, "hi back");
		sms("5550202", 1, 3000000, "lunch?");

		long user = Ui.login();
		Ui.cloudBackup(false, true, false, false, false);
		Ui.fileBackup(false, true, false, false, false);

		// phone tab: conversations newest first; a thread's messages and counts; delete a message
		// there and a conversation in the list
		BackupListFragActivity a = Ui.list(0, 3);
		ConversationListFragment phone = Ui.page(a, ConversationListFragment.class);
		// Conversations are newest first; a thread with more than one message shows its count, and
		// each row shows the latest body.
		String rows = "[1/1/1970 5550202 lunch?, 1/1/1970 5550101 (2)  hi back]";
		assertEquals(rows, Ui.rowTexts(phone, 2).toString());
		// Row 1 is the 5550101 thread.
		Ui.click(Ui.rows(phone, 2).get(1));
		MmsDetailFragment detail = Ui.page(Ui.detail(a), MmsDetailFragment.class);
		// Inside a thread, messages run oldest first, so hello there is row 0.
		assertTrue(Ui.rowTexts(detail, 2).toString(), Ui.rowTexts(detail, 2).get(0).startsWith("hello there"));
		Ui.shows(detail, "5550101 Messages 2 Sent 1 Received 1 Failed 0");
		// Deleting hello there leaves the sent reply: Sent 1, Received 0.
		Ui.select(Ui.rows(detail, 2).get(0));
		Ui.control(detail, "btn_delete");
		Ui.confirm();
		assertTrue(Ui.rowTexts(detail, 1).get(0).startsWith("hi back"));
		Ui.shows(detail, "Messages 1 Sent 1 Received 0");
		// Deleting the 5550202 conversation from the list leaves one SMS in the provider, and the
		// (2) count disappears from 5550101's row.
		Ui.select(Ui.rows(phone, 2).get(0));
		Ui.control(phone, "btn_delete");
		Ui.confirm();
		assertEquals("[1/1/1970 5550101 hi back]", Ui.rowTexts(phone, 1).toString());
		assertEquals(1, DatabaseUtils.queryNumEntries(FakeProviders.db(), "sms"));

		// cloud tab: conversations, a thread's messages; delete its last message (the conversation row, and the
		// list loaded again from the server, show the count and text that are left) and a conversation
		a = Ui.list(1, 3);
		ConversationSelectFragment cloud = Ui.page(a, ConversationSelectFragment.class);
		assertEquals(rows, Ui.rowTexts(cloud, 2).toString());
		Ui.click(Ui.rows(cloud, 2).get(1));
		BackupDetailFragActivity d = Ui.detail(a);
		ThreadMessageDetailFragment cloudDetail = Ui.page(d, ThreadMessageDetailFragment.class);
		// The cloud thread keeps the same order; row 1 is hi back, which is deleted next on the
		// server.
		assertTrue(Ui.rowTexts(cloudDetail, 2).get(1).startsWith("hi back"));
		Ui.shows(cloudDetail, "5550101 Messages 2 Sent 1 Received 1 Failed 0");
		Ui.select(Ui.rows(cloudDetail, 2).get(1));
		Ui.control(cloudDetail, "btn_delete");
		Ui.confirm();
		assertTrue(Ui.rowTexts(cloudDetail, 1).get(0).startsWith("hello there"));
		Ui.shows(cloudDetail, "Messages 1 Sent 0 Received 1");
		// Once the result reaches the list, 5550101's row shows the remaining hello there without
		// a count; reopening the tab from the server must show the same.
		Ui.result(a, d);
		assertEquals("[1/1/1970 5550202 lunch?, 1/1/1970 5550101 hello there]", Ui.rowTexts(cloud, 2).toString());
		cloud = Ui.page(Ui.list(1, 3), ConversationSelectFragment.class);
		assertEquals("[1/1/1970 5550202 lunch?, 1/1/1970 5550101 hello there]", Ui.rowTexts(cloud, 2).toString());
		Ui.select(Ui.rows(cloud, 2).get(0));
		Ui.control(cloud, "btn_delete");
		Ui.confirm();
		assertEquals("[1/1/1970 5550101 hello there]", Ui.rowTexts(cloud, 1).toString());
		// One conversation and one message are left on the server for this user.
		assertEquals(1, TestApp.server().items("conv", user).size());
		assertEquals(1, TestApp.server().items("message", user).size());

		// file tab: conversations and a thread's messages
		a = Ui.list(2, 3);
		// The file backup was taken before any delete, so the file tab still shows all three
		// messages and both counts.
		ConversationBackupFragment file = Ui.page(a, ConversationBackupFragment.class);
		assertEquals(rows, Ui.rowTexts(file, 2).toString());
		Ui.click(Ui.rows(file, 2).get(1));
		SmsDetailFragment fileDetail = Ui.page(Ui.detail(a), SmsDetailFragment.class);
		assertTrue(Ui.rowTexts(fileDetail, 2).get(0).startsWith("hello there"));
		Ui.shows(fileDetail, "5550101 Messages 2 Sent 1 Received 1 Failed 0");
	}

	@Test
	public void threadWithoutRecipients() {
		TestApp.start();
		ContentValues v = new ContentValues();
		v.putNull("recipient_ids");
		v.put("thread_id", FakeProviders.db().insert("threads", null, v));
		v.remove("recipient_ids");
		v.put("type", 1);
		v.put("date", 1000000);
		v.put("body", "no sender");
		Ui.ctx().getContentResolver().insert(Uri.parse("content://sms"), v);
		v.put("date", 2000000);
		v.put("body", "still none");
		Ui.ctx().getContentResolver().insert(Uri.parse("content://sms"), v);
		// The cloud backup holds the one thread with its two messages.
		Ui.login();
		Ui.cloudBackup(false, true, false, false, false);

		// the cloud thread opens without a header for the counts; delete a message there, the list's row follows
		BackupListFragActivity a = Ui.list(1, 3);
		ConversationSelectFragment cloud = Ui.page(a, ConversationSelectFragment.class);
		// The single thread row opens its detail; row 0 there is the older no sender, which is
		// deleted.
		Ui.click(Ui.rows(cloud, 1).get(0));
		BackupDetailFragActivity d = Ui.detail(a);
		ThreadMessageDetailFragment detail = Ui.page(d, ThreadMessageDetailFragment.class);
		Ui.select(Ui.rows(detail, 2).get(0));
		Ui.control(detail, "btn_delete");
		Ui.confirm();
		assertTrue(Ui.rowTexts(detail, 1).get(0).startsWith("still none"));
		Ui.result(a, d);
		// The thread's row shows only the date and the remaining body, with no number.
		assertEquals("[1/1/1970 still none]", Ui.rowTexts(cloud, 1).toString());
	}
}
