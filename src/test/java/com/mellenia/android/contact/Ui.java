/*
 * Helpers shared by the contact tests for finding views by id name, clicking and then draining the
 * main looper, reading list rows, waiting for dialogs and building the activities a screen starts.
 * Each UI action is followed by idle() so posted work has run before the caller asserts. Started
 * activities are built from the intent the previous activity recorded, while the title's context
 * menu is never built: its result is delivered straight back. Cloud helpers register a user and
 * upload contacts through the app's own API, waiting for each reply.
 */
package com.mellenia.android.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;

/** Driving the contact screens: views by id name, list rows, dialogs, started pages, a logged-in user. */
final class Ui {
	static Application app() {
		return TestUi.app();
	}

	static View v(View root, String name) {
		return TestUi.view(root, name);
	}

	/**
	 * performClick returns false when no listener handled the click, so the assert names the view
	 * that did nothing; idle then runs the work the click posted.
	 */
	static void click(View root, String name) {
		assertTrue(name, v(root, name).performClick());
		idle();
	}

	static void idle() {
		// Runs every task queued on the main looper, so UI changes are in place before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown list rows (views with id "item") under root. */
	static List<View> rowViews(View root) {
		List<View> out = new ArrayList<View>();
		// The id is looked up by name at run time, as the tests refer to views only by name.
		int item = app().getResources().getIdentifier("item", "id", app().getPackageName());
		collect(root, item, out);
		return out;
	}

	/**
	 * A matching shown view is added without searching inside it; any other view group is
	 * searched, and hidden rows are left out because isShown also checks ancestors.
	 */
	private static void collect(View view, int id, List<View> out) {
		if (view.getId() == id && view.isShown()) out.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
	}

	/** The first lines of the shown rows. */
	static List<String> rows(View root) {
		List<String> out = new ArrayList<String>();
		// A row's title is the text of its tv_line1 view.
		for (View row : rowViews(root)) out.add(((TextView) v(row, "tv_line1")).getText().toString());
		return out;
	}

	static View row(View root, String title) {
		for (View row : rowViews(root))
			if (title.equals(((TextView) v(row, "tv_line1")).getText().toString())) return row;
		// The message lists the rows that were present, to show why the lookup failed.
		throw new AssertionError("no row " + title + " in " + rows(root));
	}

	/** The dialog on top, once one shows. */
	static View dialog() {
		// Waits for a showing dialog; the assert after it fails if none appeared in time.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		// The decor view is returned so dialog buttons can be found by name like any other view.
		return d.getWindow().getDecorView();
	}

	static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
		T page = TestUi.page(a, cls);
		if (page == null) throw new AssertionError("no page " + cls);
		return page;
	}

	static BackupListFragActivity list(int index) {
		// "index" picks the tab (0 phone, 1 cloud, 2 file in these tests); every contact test
		// passes type 1.
		Intent intent = new Intent(app(), BackupListFragActivity.class).putExtra("index", index).putExtra("type", 1);
		// setup() runs the activity through create, start and resume, so its pages exist on
		// return.
		return Robolectric.buildActivity(BackupListFragActivity.class, intent).setup().get();
	}

	/** The activity `from` started for a result, built from its intent. */
	static <A extends Activity> A next(Activity from, Class<A> cls, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Fails unless the next activity started for result carries the expected request code.
		assertTrue(started != null && started.requestCode == requestCode);
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Picks entry `index` of the context menu (ContextMenuActivity) that `from` opened. */
	static void menu(Activity from, int index) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// The menu activity is never built; its OK result with the chosen "index" is delivered
		// directly to the opener, and idle runs what that triggers.
		shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("index", index));
		idle();
	}

	/** Registers a new user on the stand-in server; the session cookie stays with the app's client. */
	static long login() {
		// Registers with the "t3_" prefix and returns the new user's id for reading server items.
		return TestUi.login("t3_").getUserId();
	}

	/** The server's session cookie is gone, as when the session ends; cloud calls still send the user's session_id. */
	static void endSession() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/** Uploads contacts one by one through the app's cloud API (needs TestApp.start for the cloud keys). */
	static void upload(ContactBean... contacts) {
		for (ContactBean contact : contacts) {
			// A one-element array lets the listener set a flag that the waiting lambda reads.
			final boolean[] done = new boolean[1];
			CloudContactApi.addContact(new CommonHttpHandler(app(), 1, null, new CommonHttpHandler.HttpResultListener() {
				public void onHttpSuccess(Object what, Object arg, String result) {
					done[0] = true;
				}

				public void onHttpFailed(Object what, Object arg, int code, String result) {
				}
			}), contact);
			// A failed upload never sets the flag, so the wait times out and the assert stops the
			// test; contacts go one at a time, each finishing before the next.
			assertTrue(TestApp.waitFor(() -> done[0]));
		}
	}

	/**
	 * The phone, if any, is added with type 2 and the email with type 1; a null skips that field.
	 */
	static ContactBean contact(String name, String phone, String email) {
		ContactBean b = new ContactBean();
		b.setDisplayName(name);
		if (phone != null) b.getPhoneList().add(phone(phone, 2));
		if (email != null) {
			ContactEmailBean e = new ContactEmailBean(1);
			e.setData(email);
			b.getMailList().add(e);
		}
		return b;
	}

	static IBackupBean phone(String number, int type) {
		ContactPhoneBean p = new ContactPhoneBean(type);
		p.setNumber(number);
		return p;
	}
}
