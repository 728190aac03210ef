/*
 * Forwards package install and removal broadcasts to a PackageListener. start registers a receiver
 * on the given context and stop unregisters it. The registered flag makes repeated calls to either
 * harmless, since unregistering a receiver that is not registered throws.
 */
package com.mellenia.android.ui.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用安装/卸载监听
 */
public class PackageWatcher {

	public interface PackageListener {
		void onPackageAdded(String packageName);
		void onPackageRemoved(String packageName);
	}
	
	private Context context = null;
	private PackageListener listener = null;
	private boolean registered = false;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getData() == null || listener == null) {
				return;
			}
			// Package broadcasts carry a package: URI, so the scheme-specific part is the package
			// name. The filter's data scheme is what lets these actions match at all.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				listener.onPackageAdded(packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				listener.onPackageRemoved(packageName);
			}
		}
	};
	
	public PackageWatcher(Context context, PackageListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public void start() {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}
	
	public void stop() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}
}
