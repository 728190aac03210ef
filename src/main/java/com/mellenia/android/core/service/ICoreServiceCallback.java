/*
 * Makes a client object passable to CoreService as a binder. The client subclasses Stub and passes
 * it to registerCallback. The service gets it back through asInterface as a Proxy that only holds
 * the remote binder, since the interface declares no calls.
 */
package com.mellenia.android.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Client callback of CoreService, written as the plain Java that the aidl tool generates for an
 * interface with no methods (Stub on the client side, Proxy on the service side).
 */
public interface ICoreServiceCallback extends IInterface {

	public static abstract class Stub extends Binder implements ICoreServiceCallback {
		static final String DESCRIPTOR = "com.mellenia.android.core.service.ICoreServiceCallback";
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static ICoreServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the client's own process the Stub itself is returned; a remote binder is wrapped
			// in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ICoreServiceCallback) {
				return (ICoreServiceCallback) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		private static class Proxy implements ICoreServiceCallback {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				// RemoteCallbackList keys on this binder, so one client object maps to one entry
				// across register and unregister.
				return mRemote;
			}
		}
	}
}
