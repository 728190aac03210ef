/*
 * Declares the calls a client makes on CoreService across processes. A client turns the service's
 * IBinder into an ICoreService with Stub.asInterface. Each Proxy method writes the interface token
 * and its arguments into a Parcel and transacts with a code. On the service side, Stub.onTransact
 * checks the token, reads the arguments in the same order and calls the service's own method.
 * Callbacks travel as binders, which lets the service reach the client later.
 */
package com.mellenia.android.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Bound API of CoreService, written as the plain Java that the aidl tool generates
 * (Stub on the service side, Proxy on the client side).
 */
public interface ICoreService extends IInterface {

	public void registerCallback(ICoreServiceCallback l) throws RemoteException;
	
	public void unregisterCallback(ICoreServiceCallback l) throws RemoteException;
	
	public void login(String key, String userName, String password) throws RemoteException;
	
	public static abstract class Stub extends Binder implements ICoreService {
		static final String DESCRIPTOR = "com.mellenia.android.core.service.ICoreService";
		/**
		 * Stub and Proxy both map methods to these codes, so each method needs its own distinct
		 * code.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static ICoreService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Inside the service's own process the binder is the Stub itself, so calls go straight
			// to it without parceling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ICoreService) {
				return (ICoreService) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the framework's descriptor query, so a caller can check which interface
				// the binder implements.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_registerCallback:
					// enforceInterface rejects a Parcel whose token is not DESCRIPTOR, which
					// matches writeInterfaceToken in Proxy.call.
					data.enforceInterface(DESCRIPTOR);
					// The client's callback binder becomes the local object when it is in the same
					// process, or an ICoreServiceCallback Proxy otherwise.
					registerCallback(ICoreServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_unregisterCallback:
					data.enforceInterface(DESCRIPTOR);
					unregisterCallback(ICoreServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_login:
					data.enforceInterface(DESCRIPTOR);
					// The strings are read in the order they were written: key, then userName,
					// then password.
					login(data.readString(), data.readString(), data.readString());
					reply.writeNoException();
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ICoreService {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			private void call(int code, ICoreServiceCallback l, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// With no strings the call carries the callback binder, null included. login
					// passes null for l together with its three strings, so it writes no binder.
					if (args.length == 0) {
						data.writeStrongBinder(l != null ? l.asBinder() : null);
					}
					for (String arg : args) {
						data.writeString(arg);
					}
					mRemote.transact(code, data, reply, 0);
					// Rethrows any exception the service side wrote into the reply; the Parcels
					// are recycled whether or not it throws.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void registerCallback(ICoreServiceCallback l) throws RemoteException {
				call(TRANSACTION_registerCallback, l);
			}
			
			@Override
			public void unregisterCallback(ICoreServiceCallback l) throws RemoteException {
				call(TRANSACTION_unregisterCallback, l);
			}
			
			@Override
			public void login(String key, String userName, String password) throws RemoteException {
				call(TRANSACTION_login, null, key, userName, password);
			}
		}
	}
}
