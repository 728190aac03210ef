/*
 * Owns a background HandlerThread, which start creates and stop ends; the context and callback are
 * kept from construction.
 */
package com.mellenia.android.ui.loader;

import android.content.Context;
import android.os.HandlerThread;

/**
 * 后台图片加载线程. Results reach the Callback on the main thread.
 * No caller hands it work yet; AppListPage loads its icons through HttpFileCacheWork.
 */
public class ImageLoader {

	public interface Callback {
		void onLoaded(String data);
		void onFailed(String data);
	}
	
	private Context context = null;
	private Callback callback = null;
	private HandlerThread thread = null;
	
	public ImageLoader(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public void start() {
		// Repeated start calls keep the running thread instead of making another.
		if (thread == null) {
			thread = new HandlerThread("ImageLoader");
			thread.start();
		}
	}
	
	public void stop() {
		if (thread != null) {
			thread.quit();
			// Cleared so a later start creates a fresh thread, since a quit HandlerThread cannot
			// be restarted.
			thread = null;
		}
	}
}
