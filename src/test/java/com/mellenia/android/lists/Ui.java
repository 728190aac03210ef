/*
 * Drives the app's list and detail activities from the tests. It opens a list tab through intent
 * extras, follows the detail activity a row click starts, and answers menu and picker activities
 * with a chosen index. It also reads or presses rows, control buttons and dialogs. Most steps end
 * with TestApp.waitFor so the app's posted work settles before the next check. detail() and
 * result() share the static started intent, so result() must follow the detail() it belongs to,
 * and login(), cloudBackup() and fileBackup() run the app's own code and wait for it to finish.
 */
package com.mellenia.android.lists;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.backup.CloudBackupRunner;
import com.mellenia.android.backup.ui.backup.LocalBackupTask;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.sync.list.ProgressTracker;

/** Shared steps of the list tests: open a list tab or a detail page, read and click its rows, log in, back up. */
final class Ui {
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** BackupListFragActivity as BackupListFragActivity.startForResult starts it. */
	static BackupListFragActivity list(int index, int type) {
		// index picks the tab (0 phone, 1 cloud, 2 file in the tests) and type picks the category;
		// setup() runs the activity up to resumed and visible.
		Intent intent = new Intent(ctx(), BackupListFragActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("type", type);
		return Robolectric.buildActivity(BackupListFragActivity.class, intent).setup().get();
	}

	/** The detail page the activity started last (BackupDetailFragActivity.startForResult's intent). */
	static BackupDetailFragActivity detail(Activity from) {
		// Takes (and so consumes) the intent the list started for a result, and keeps it for
		// result().
		started = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BackupDetailFragActivity.class, started).setup().get();
	}

	/**
	 * Holds only the last detail opened; a second detail() before result() would hand back a
	 * different request.
	 */
	private static Intent started;

	/** Hands the detail page's result back to the list activity that started it. */
	static void result(Activity list, Activity detail) {
		// receiveResult matches the original request intent to find the request code the list
		// used.
		shadowOf(list).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// With a condition that is already true, waitFor serves as the settling step that follows
		// each action here.
		TestApp.waitFor(() -> true);
	}

	/** Clicks a view that opens ContextMenuActivity (menu or title picker), picks an entry; returns the offered list. */
	static List<String> pick(Activity a, View opener, int index) {
		// the list may still be loading from the server: click until the picker opens
		TestApp.waitFor(() -> {
			opener.performClick();
			return shadowOf(a).peekNextStartedActivityForResult() != null;
		});
		// Consuming the picker's intent makes the next pick wait for a fresh one.
		Intent menu = shadowOf(a).getNextStartedActivityForResult().intent;
		// a copy, as the picker gets one: the page refills its own list when the pick reloads it
		List<String> offered = new ArrayList<String>(menu.getStringArrayListExtra("list"));
		// Answers as the picker would: RESULT_OK with the chosen entry in the index extra.
		shadowOf(a).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("index", index));
		TestApp.waitFor(() -> true);
		return offered;
	}

	/**
	 * Requires the exact class, not a subclass, so a related page cannot pass; the error lists the
	 * fragments that are present.
	 */
	static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
		T page = TestUi.page(a, type);
		if (page != null && page.getClass() == type) return page;
		throw new AssertionError("no " + type.getSimpleName() + " in " + a.getSupportFragmentManager().getFragments());
	}

	static ListView listView(Fragment f) {
		return find(f.getView(), ListView.class);
	}

	/**
	 * Depth-first search that returns the first view of the type, or null when there is none.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}

	/** The row views of the list (headers and footers left out), after waiting until there are n of them. */
	static List<View> rows(Fragment f, final int n) {
		final ListView lv = listView(f);
		// A row count alone is not enough: the rows must also carry text, so they are bound and
		// not only laid out; on timeout the error gives the child, adapter and layout figures.
		if (!TestApp.waitFor(() -> rowViews(lv).size() == n && TestApp.texts(lv).size() > 0))
			throw new AssertionError("rows " + rowViews(lv).size() + " of " + n + ": children " + lv.getChildCount() + ", adapter "
					+ lv.getAdapter().getCount() + ", shown " + lv.isShown() + ", h " + lv.getHeight() + " " + TestApp.texts(f.getView()));
		return rowViews(lv);
	}

	/**
	 * Counts only shown children tagged with a BaseBackupItemView.ViewHolder, which leaves out
	 * headers, footers and hidden rows; rows scrolled off screen are not children at all, hence
	 * the tall screen the tests configure.
	 */
	private static List<View> rowViews(ListView lv) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).getTag() instanceof BaseBackupItemView.ViewHolder && lv.getChildAt(i).isShown())
				rows.add(lv.getChildAt(i));
		return rows;
	}

	/** The texts of the row views, one string per row. */
	static List<String> rowTexts(Fragment f, int n) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(f, n))
			texts.add(text(row));
		return texts;
	}

	/**
	 * Reads the row's tag; a view without a ViewHolder tag fails with ClassCastException.
	 */
	static BaseBackupItemView.ViewHolder holder(View row) {
		return (BaseBackupItemView.ViewHolder) row.getTag();
	}

	static void click(View row) {
		// Clicks the holder's itemLayout, the view that takes the row's click.
		holder(row).itemLayout.performClick();
		TestApp.waitFor(() -> true);
	}

	/** Long press (on the message bubble of message rows) enters edit mode and selects the row. */
	static void select(View row) {
		// Message rows show msgItem and take the long press on msgBackground; other rows take it
		// on itemLayout.
		BaseBackupItemView.ViewHolder h = holder(row);
		(h.msgItem.isShown() ? h.msgBackground : h.itemLayout).performLongClick();
		TestApp.waitFor(() -> true);
	}

	/** A button of the list's control bar (btn_delete, btn_all_select ...). */
	static void control(Fragment f, String button) {
		f.getView().findViewById(id(button)).performClick();
		TestApp.waitFor(() -> true);
	}

	static boolean enabled(Fragment f, String button) {
		return f.getView().findViewById(id(button)).isEnabled();
	}

	/** Presses OK on the dialog shown last; returns its message. */
	static String confirm() {
		// Expects the app's dialog layout, with tv_message and btnOK.
		Dialog d = ShadowDialog.getLatestDialog();
		String message = ((TextView) d.findViewById(id("tv_message"))).getText().toString();
		d.findViewById(id("btnOK")).performClick();
		TestApp.waitFor(() -> true);
		return message;
	}

	/** Waits until the page's text (as text() gives it) holds the expected part; detail summaries load apart from the rows. */
	static void shows(Fragment f, String part) {
		// Detail summaries may fill in after the rows, so this waits instead of checking once.
		if (!TestApp.waitFor(() -> text(f.getView()).contains(part)))
			throw new AssertionError("no \"" + part + "\" in " + text(f.getView()));
	}

	static int id(String name) {
		return TestUi.id(name);
	}

	/** The texts under a view joined by spaces (the date formats' narrow spaces too). */
	static String text(View v) {
		// Thin, narrow no-break and no-break spaces become plain spaces, so expected strings such
		// as 10:00 – 11:00 AM can be written with ordinary spaces.
		return String.join(" ", TestApp.texts(v)).replaceAll("[\u2009\u202f\u00a0]", " ");
	}

	/** Registers a fresh user on the stand-in server (the app logs it in) and returns its id; after TestApp.start(). */
	static long login() {
		return TestUi.login("lists").getUserId();
	}

	/** The app's cloud backup of the chosen categories (CloudBackupFragment's runner). */
	static void cloudBackup(boolean callLog, boolean messages, boolean calendar, boolean browser, boolean alarm) {
		// A one-element array lets the listener and the wait lambda share a flag.
		final boolean[] done = { false };
		new CloudBackupRunner(ctx()).start(listener(done), false, callLog, messages, calendar, browser, alarm, false);
		if (!TestApp.waitFor(() -> done[0])) throw new AssertionError("cloud backup did not finish");
	}

	/** The app's local backup of the chosen categories into the backup file (LocalBackupFragment's task). */
	static void fileBackup(boolean callLog, boolean messages, boolean calendar, boolean browser, boolean alarm) {
		final boolean[] done = { false };
		LocalBackupTask task = new LocalBackupTask(ctx());
		// configure must come before run; the target is backupFile(), the file the file tabs then
		// read.
		task.configure(listener(done), backupFile(), 0, false, callLog, messages, calendar, browser, alarm, false);
		task.run();
		if (!TestApp.waitFor(() -> done[0])) throw new AssertionError("file backup did not finish");
	}

	static String backupFile() {
		BackupConfig c = BackupConfig.getInstance();
		// The file that fileBackup writes and that the tests overwrite or delete to set up the
		// file tab.
		return c.getPath() + c.getPrefix() + FormatUtils.getFileExtension(0);
	}

	/**
	 * Ignores progress and sets done[0] on finish; if onFinish never comes, the caller's wait
	 * times out and raises AssertionError.
	 */
	private static ProgressTracker.ProgressListener listener(final boolean[] done) {
		return new ProgressTracker.ProgressListener() {
			public void onProgress(String title, String message, int percent, int current, int total) {
			}

			public void onFinish() {
				done[0] = true;
			}
		};
	}
}
