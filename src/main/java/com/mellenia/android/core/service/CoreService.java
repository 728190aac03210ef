/*
 * Background service that logs the stored user in again and publishes the result to the whole app.
 * A login starts from one of three triggers: a start command or broadcast carrying the userlogin
 * action, a connectivity change to a connected network, or a bound client calling login through
 * the binder. autoLogin reads the saved credentials and calls login, which posts a request tagged
 * 257. On success the parsed user is stored in the application and a userlogin.succ broadcast is
 * sent. Binder clients can also register callbacks, which ListenerManager holds.
 */
package com.mellenia.android.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.backup.ui.backup.ContactBackupData;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.user.db.UserLoginBean;

import java.lang.ref.WeakReference;

public class CoreService extends Service implements MelleniaAPIUtils.Defs {
	
	private com.mellenia.android.core.service.ListenerManager
						mListenerManager 	= null;
	private ConnectivityManager					
						mConnectivityManager= null;
	private ContactBackupData
						mSyncManager	  	= null;
	/**
	 * Last seen network availability, compared on each connectivity broadcast so that only a
	 * change triggers a login.
	 */
	private boolean		mNetworkAvailable	= false;
	
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.mellenia.android.core.userlogin.action".equals(action)) {
				autoLogin();
			}
		}
	};
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Login runs only when availability differs from the last value and the active network
			// reports connected. For example, going from unavailable to connected logs in, while a
			// repeated broadcast with no change does not.
			NetworkInfo netinfo			= mConnectivityManager.getActiveNetworkInfo();
			boolean networkAvailable= MobileUtils.isNetworkAvailable(getBaseContext());
			// 网络状态变化且已连接时重新登录
			if (networkAvailable != mNetworkAvailable && netinfo != null && netinfo.isConnected()) {
				autoLogin();
			}
			// Stored even when no login ran, so the next broadcast compares against the current
			// state.
			mNetworkAvailable = networkAvailable;
		}
	};
	
	private CommonHttpHandler.HttpResultListener mHttpResultListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			// 257 is the tag login() gives its handler, and other tags are ignored; what must be
			// an Integer for this cast.
			switch((Integer)what){
				case 257:
					UserInfoBean userInfo = UserCenterParseAPI.userLogin(result);
					BaseApplication.getApplication().setUserInfo(userInfo);
					sendBroadcast(new Intent("com.mellenia.android.core.userlogin.succ.action"));
					break;
			}
		}
		
		// Failed logins are dropped here, but the handler built in login keeps its default toast
		// setting, so an error may still be shown.
		@Override
		public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		mListenerManager = new com.mellenia.android.core.service.ListenerManager();
		mSyncManager = ContactBackupData.getInstance(this);
		// Seeds the value that mNetworkReceiver compares against.
		mNetworkAvailable	= MobileUtils.isNetworkAvailable(getBaseContext());
		registerReceiver(mLoginReceiver, new IntentFilter("com.mellenia.android.core.userlogin.action"));
		IntentFilter filter	= new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, filter);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mSyncManager.load();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action	= intent.getAction();
			if ("com.mellenia.android.core.userlogin.action".equals(action)) {
				autoLogin();
			}
		}
		// START_STICKY asks the system to restart the service after it is killed. The restart can
		// deliver a null intent, which the check above handles.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mConnectivityManager = null;
		mSyncManager.reset();
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
		}
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
		}
	}
	
	private void autoLogin(){
		// Initialises the user database before reading the saved login, so every trigger path can
		// run the query.
		com.mellenia.android.user.db.UserDbHelper.initialize(this);
		UserLoginBean loginUser = com.mellenia.android.user.db.UserLoginDao.queryLoginUser();
		if (loginUser != null) {
			login(MobileUtils.getDeviceNumber(this), loginUser.getUserName(), loginUser.getPassword());
		}
	}
	
	private void login(String key, String userName, String password){
		// An empty user name or password sends no request.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			UserCenterAPI.userLogin(new CommonHttpHandler(getApplicationContext(), 257, null, mHttpResultListener), userName, password);
		} 
	}
	
	/* Binder */
	
	private final IBinder mBinder = new LoginBinderStub(this);
	
	/**
	 * Holds the service weakly so a binder kept by a remote client does not keep the service
	 * object alive. Each call goes through get().
	 */
	static class LoginBinderStub extends ICoreService.Stub {
		WeakReference<CoreService> 	mService;
		
		LoginBinderStub(CoreService service) {
			mService = new WeakReference<CoreService>(service);
		}
		
		@Override
		public void registerCallback(ICoreServiceCallback l) throws RemoteException {
			// Null callbacks are ignored.
			if(l != null){
				mService.get().mListenerManager.addListener(l);
			}
		}
		
		@Override
		public void unregisterCallback(ICoreServiceCallback l) throws RemoteException {
			if(l != null){
				mService.get().mListenerManager.removeListener(l);
			}
		}
		
		@Override
		public void login(String key, String userName, String password)
				throws RemoteException {
			mService.get().login(key, userName, password);
		}
	}
}
