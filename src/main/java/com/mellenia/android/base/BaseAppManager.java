/*
 * Keeps one process-wide list of registered activities so that AppExit can finish them all at
 * once. Activities are added and removed one at a time, and every access is synchronized on the
 * single instance, which getAppManager creates lazily.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用中活动的Activity栈, 退出应用时逐个结束.
 */
public class BaseAppManager {

	private static BaseAppManager instance = null;
	private Stack<Activity> activityStack = new Stack<Activity>();
	
	private BaseAppManager() {
	}
	
	public static synchronized BaseAppManager getAppManager() {
		if (instance == null) {
			instance = new BaseAppManager();
		}
		return instance;
	}
	
	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}
	
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}
	
	/**
	 * Finishes every registered activity and clears the stack. The process is not killed here.
	 */
	public synchronized void AppExit(Context context) {
		// Activities that are already finishing are skipped, so finish is not called on them
		// twice.
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
