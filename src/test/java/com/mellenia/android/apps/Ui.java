/*
 * Shared screen and server helpers for the app-list tests. Most of them delegate to TestUi. Three
 * do more: open builds BackupListFragActivity from an intent with the index and type extras, list
 * pulls the inner ListView out of its pull-to-refresh wrapper, and request turns the app's
 * callback-based HTTP calls into a blocking string answer. A typical test logs in or out, opens a
 * list, finds rows by title and pulls up for the next page. backupFile and writeBackupFile build
 * the same BackupConfig path, so a test can seed the file that a screen then reads.
 */
package com.mellenia.android.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;

/** Screen and server helpers of the apps/discover tests. */
final class Ui {
	static Application app() {
		return TestUi.app();
	}

	static int id(String name) {
		return TestUi.id(name);
	}

	/** BackupListFragActivity as BackupListFragActivity.startForResult starts it. */
	static BackupListFragActivity open(int index, int type) {
		Intent intent = new Intent(app(), BackupListFragActivity.class).putExtra("index", index).putExtra("type", type);
		// setup() drives the activity through create, start and resume, so its fragments exist
		// before the caller looks at them.
		return Robolectric.buildActivity(BackupListFragActivity.class, intent).setup().get();
	}

	static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
		return TestUi.page(a, type);
	}

	static ListView list(Fragment f) {
		// The fragment's view must already exist and hold a PullToRefreshListView with id
		// "listview"; otherwise getView() or the cast fails.
		return ((PullToRefreshListView) f.getView().findViewById(id("listview"))).getRefreshableView();
	}

	/** The shown row whose first line is title, or null. */
	static BaseBackupItemView.ViewHolder row(ListView list, String title) {
		// Only rows that are currently laid out are searched, so a title further down returns null
		// until the list scrolls. When titles repeat, the first match wins.
		for (View row : TestUi.rows(list)) {
			BaseBackupItemView.ViewHolder h = ((BaseBackupItemView) row).getViewHolder();
			if (title.equals(h.line1Text.getText().toString())) return h;
		}
		return null;
	}

	/** Scrolls the list to its end and drags it up past the end, as a person asks for the next page. */
	static void pullUp(final ListView list) {
		// The touches go to the list's parent, the pull-to-refresh widget, because that widget
		// interprets the pull gesture.
		View widget = (View) list.getParent();
		list.setSelection(list.getCount() - 1);
		// The drag must start at the very end of the list, or it would scroll the list instead of
		// pulling it.
		TestApp.waitFor(() -> !list.canScrollVertically(1));
		// For example, with an 800-pixel widget the finger goes down at y 400, moves to 300 and
		// then 100, and lifts at 100: a 300-pixel upward drag at x 10.
		int y = widget.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 100 }, { MotionEvent.ACTION_MOVE, y - 300 },
				{ MotionEvent.ACTION_UP, y - 300 } };
		// t += 20 changes t while each event is built, so every event is 20 ms later than the one
		// before.
		for (int[] m : moves)
			widget.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, m[0], 10, m[1], 0));
	}

	static boolean shows(Fragment f, String text) {
		return TestApp.texts(f.getView()).contains(text);
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** An installed app whose APK is a real small file. */
	static File install(String pkg, String label, String version, String content) throws Exception {
		return TestUi.install(pkg, label, version, content);
	}

	/** The local backup file (BackupConfig path + prefix + .json); its folder may outlive a test. */
	static File backupFile() {
		BackupConfig c = BackupConfig.getInstance();
		// Path and prefix are joined with nothing between them, so getPath() must already end with
		// a separator.
		return new File(c.getPath() + c.getPrefix() + ".json");
	}

	static void writeBackupFile(String json) throws Exception {
		// This replaces any existing file. If the folder is missing, FileOutputStream throws.
		FileOutputStream out = new FileOutputStream(backupFile());
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	/** Runs one request through the app's API and returns the server's answer. */
	static String request(Request request) {
		// The anonymous callback can only capture effectively final locals, so a one-element array
		// carries the answer back.
		final String[] result = new String[1];
		request.send(new RequestCallBack("test", null) {
			public void onStart() {}
			public void onLoading(long total, long current) {}
			public void onSuccess(boolean isFromCache, String r) { result[0] = r; }
			// A failure becomes a string instead of an exception, so the wait still ends and the
			// caller sees the code, message and error.
			public void onFailure(Throwable error, int code, String msg) { result[0] = "failed " + code + " " + msg + " " + error; }
		});
		assertTrue(TestApp.waitFor(() -> result[0] != null));
		return result[0];
	}

	/**
	 * A test passes any API call as a lambda that takes the callback, so request never needs to
	 * know the endpoint.
	 */
	interface Request {
		void send(RequestCallBack cb);
	}

	/** No user in the app and no session cookie. */
	static void logout() {
		TestUi.logout();
	}

	/** Registers a fresh user on the stand-in server; the answer logs it in. */
	static void login() {
		TestUi.login("apps");
	}
}
