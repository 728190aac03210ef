/*
 * Static helpers that the user tests share for driving screens under Robolectric. They find views
 * by id name, type into fields, click and then idle the main looper, and build the activity an
 * intent names. They also hand a finished screen's result back to its starter. Lookups that depend
 * on a server answer wait through TestApp.waitFor, and the register and login helpers return only
 * once the app's current user carries the expected name. post and serverUser reach the shared
 * server from TestApp.server() directly, outside the app.
 */
package com.mellenia.android.user;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;
import com.mellenia.android.user.ui.activity.UserRegisterActivity;

/** Helpers of the user tests: views by id name, typing and clicks, screens started for a result. */
final class Ui {
	/**
	 * Counter behind newName. Because it is static, it keeps counting across every test in the JVM
	 * once this class is loaded.
	 */
	private static int users;

	static View view(View root, String name) {
		return TestUi.view(root, name);
	}

	/** The shown view of that id name in the screen (screens hide their own title for a page's), else the first. */
	static View view(Activity a, String name) {
		// The first match by name only supplies the id. The search then looks for a shown view
		// with that same id, so a page's visible title wins over a screen's hidden one. If none is
		// shown, the first match is returned.
		View first = view(a.getWindow().getDecorView(), name);
		View shown = first == null ? null : shown(a.getWindow().getDecorView(), first.getId());
		return shown != null ? shown : first;
	}

	/**
	 * Searches depth-first, parents before children, and returns the first shown view with the id.
	 * It returns null when no such view is shown.
	 */
	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void type(Activity a, String name, String text) {
		((TextView) view(a, name)).setText(text);
	}

	static void click(Activity a, String name) {
		view(a, name).performClick();
		// Idles the main looper so that any work the click posted has run before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen an intent starts, as the app starts it. */
	static Activity open(Intent intent) {
		try {
			// Needs an explicit component in the intent. An intent without one makes getComponent
			// return null, and this line then throws.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the screen is done and hands its result back to the screen that started it. */
	static void finish(Activity from, ShadowActivity.IntentForResult started, final Activity screen) {
		// Waits for the screen to finish on its own. It then passes the screen's result code and
		// intent to `from` under the intent that started it, so `from` receives them as that
		// request's result.
		TestApp.waitFor(() -> screen.isFinishing());
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the back (left) button of the screen's title bar. */
	static void clickLeft(Activity a) {
		// The button is looked up inside the shown title bar rather than the whole screen, since a
		// page may carry a title bar of its own.
		view(view(a, "head_title_view"), "main_left").performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the right button of the screen's title bar. */
	static void clickRight(Activity a) {
		view(view(a, "head_title_view"), "main_right").performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A form POST to the stand-in server, outside the app; returns the answer. */
	static String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server().baseUrl() + path).openConnection();
			// setDoOutput makes HttpURLConnection send the form body as a POST.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
			// The \A delimiter reads the whole answer as one token, and an empty answer gives "".
			// Any IOException becomes an AssertionError.
			Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
			return in.hasNext() ? in.next() : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static String string(String name) {
		Context c = RuntimeEnvironment.getApplication();
		// An unknown name gives identifier 0, and getString then throws
		// Resources.NotFoundException.
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}

	/** The stand-in server's record of a user, or null. */
	static Map<String, Object> serverUser(String name) {
		// Passing -1 asks for every user. The scan is linear and returns the first record whose
		// user_name matches.
		for (Map<String, Object> u : TestApp.server().items("user", -1)) {
			if (name.equals(u.get("user_name"))) {
				return u;
			}
		}
		return null;
	}

	/** The screen `from` started last for a result. */
	static ShadowActivity.IntentForResult started(Activity from) {
		// Takes the next recorded start-for-result off the shadow's queue. Each call therefore
		// returns a different start, or null when none is left.
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** The n-th page (fragment) of that class in the screen, once it has its view. */
	static <T extends Fragment> T page(final FragmentActivity a, final Class<T> c, final int n) {
		final List<T> pages = new ArrayList<T>();
		// The list is rebuilt on every poll, so it counts only fragments that have a view at that
		// moment. n is zero-based: for example, n 1 waits for two such fragments.
		TestApp.waitFor(() -> {
			pages.clear();
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (c.isInstance(f) && f.getView() != null) {
					pages.add(c.cast(f));
				}
			}
			return pages.size() > n;
		});
		return pages.get(n);
	}

	/** The list of a page, once it shows rows. */
	static ListView list(Fragment page) {
		// The "listview" view is a PullToRefreshListView whose inner list holds the rows. Having
		// more children than headers means at least one row is laid out.
		final ListView list = ((PullToRefreshListView) view(page.getView(), "listview")).getRefreshableView();
		TestApp.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list;
	}

	/** The texts of the list's shown rows, one string per row. */
	static List<String> rows(ListView list) {
		// Only attached children are read, so rows scrolled out of view are missing from the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(TestApp.texts(list.getChildAt(i)).toString());
		}
		return rows;
	}

	/** Clicks the first shown row with that text. */
	static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestApp.texts(list.getChildAt(i)).contains(text)) {
				// Child indexes count from the first visible row, so the adapter position adds
				// getFirstVisiblePosition.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/** A new user name for the shared stand-in server. */
	static String newName() {
		// For example, the third name made in this JVM at a nanoTime ending in 12345 is
		// "user3t12345". The counter keeps names distinct within one JVM.
		return "user" + (++users) + "t" + System.nanoTime() % 100000;
	}

	/** Registers a new user through the register screen (password "secret1"); returns the logged-in user. */
	static UserInfoBean register(String name) {
		return register(Robolectric.buildActivity(UserRegisterActivity.class).setup().get(), name);
	}

	/**
	 * Both password fields get the same text, so the register screen's check that they match
	 * passes.
	 */
	static UserInfoBean register(Activity reg, String name) {
		type(reg, "user_name", name);
		type(reg, "password", "secret1");
		type(reg, "enter_password", "secret1");
		click(reg, "btn_submit");
		waitUser(name);
		// Returns only once the app's current user carries that name, not merely once the server
		// has the user.
		return BaseApplication.getApplication().getUserInfo();
	}

	/** Logs in on the login screen the app opened; returns the logged-in user. */
	static UserInfoBean login(Activity login, String name, String password) {
		type(login, "user_name", name);
		type(login, "password", password);
		click(login, "btn_login");
		waitUser(name);
		return BaseApplication.getApplication().getUserInfo();
	}

	/**
	 * Compares by name only, so a user logged in earlier under another name never satisfies the
	 * wait.
	 */
	static void waitUser(final String name) {
		TestApp.waitFor(() -> {
			UserInfoBean u = BaseApplication.getApplication().getUserInfo();
			return u != null && name.equals(u.getUserName());
		});
	}
}
