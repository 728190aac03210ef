package com.mellenia.android;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.ui.activity.SplashActivity;

import stubserver.StubServer;

/**
 * Test helpers: one stand-in server per JVM that the app is pointed at, the app's start past the
 * splash, and waiting for the app's background work.
 */
public final class TestApp {
	private static StubServer server;

	/**
	 * Starts the stand-in server once and points MelleniaAPIConfig at it; TestBaseApplication calls
	 * it before the app first reads its server address.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("mellenia.server.url", server.baseUrl());
			System.setProperty("mellenia.file.url", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper (and its clock) until the condition holds, at most 10 s of real time. */
	public static boolean waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.holds()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public interface Condition {
		boolean holds();
	}

	/** The launcher activity as the app starts it: main screen, then the splash, then its result. */
	public static BackupMainFragActivity start() {
		server();
		final BackupMainFragActivity main = Robolectric.buildActivity(BackupMainFragActivity.class).setup().get();
		ShadowActivity.IntentForResult splashIntent = shadowOf(main).getNextStartedActivityForResult();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent.intent).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		});
		shadowOf(main).receiveResult(splashIntent.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The texts of the shown TextViews (buttons included) under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
