/*
 * Runs the test server and app reset before BaseApplication's own onCreate, so the app's startup
 * already sees the test setup.
 */
package com.mellenia.android.base;

import com.mellenia.android.TestApp;

/**
 * Robolectric's test application (found by name): starts the stand-in server and points the app
 * at it before the app first reads its server address; each test starts as a fresh process.
 */
public class TestBaseApplication extends BaseApplication {
	@Override
	public void onCreate() {
		TestApp.server();
		TestApp.reset();
		super.onCreate();
	}
}
