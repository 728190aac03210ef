/*
 * Starts the app against the stub server, lets a plain thread die with an uncaught exception, and
 * waits for a new error_report item whose content opens with that exception and its first stack
 * frame.
 */
package com.mellenia.android.app;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.TestApp;

import stubserver.StubServer;

/** An uncaught exception sends its stack trace to the server's error report. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestApp.server();
	}

	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		TestApp.start();
		// The count taken before the crash lets the wait below tell the new report from any
		// already on the server.
		final int before = server.items("error_report", -1).size();
		// nanoTime makes the message unique, so the report that matches is this test's.
		final IllegalStateException crash = new IllegalStateException("boom " + System.nanoTime());
		Thread worker = new Thread(() -> { throw crash; });
		worker.start();
		worker.join();
		assertTrue(TestApp.waitFor(() -> server.items("error_report", -1).size() > before));
		List<Map<String, Object>> reports = server.items("error_report", -1);
		Map<String, Object> report = reports.get(reports.size() - 1);
		String content = (String) report.get("content");
		// The expected start is the exception's toString, a newline, then "1" and three tabs
		// before the top frame.
		assertTrue(content, content.startsWith(crash.toString() + "\n1\t\t\t" + crash.getStackTrace()[0]));
		assertEquals("Mellenia Backup", report.get("app_name"));
	}
}
