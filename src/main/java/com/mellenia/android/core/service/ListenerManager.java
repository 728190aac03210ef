/*
 * Wraps a RemoteCallbackList, which keys callbacks by their binder and drops a callback once its
 * client process dies.
 */
package com.mellenia.android.core.service;

import android.os.RemoteCallbackList;

/**
 * 服务回调的客户端列表
 */
public class ListenerManager {

	private RemoteCallbackList<ICoreServiceCallback> mCallbacks = new RemoteCallbackList<ICoreServiceCallback>();
	
	public ListenerManager() {
	}
	
	public void addListener(ICoreServiceCallback l) {
		mCallbacks.register(l);
	}
	
	public void removeListener(ICoreServiceCallback l) {
		mCallbacks.unregister(l);
	}
}
