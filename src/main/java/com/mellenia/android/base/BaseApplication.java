/*
 * Application subclass that, when the process starts, sets up the API config, HTTP client, API,
 * bitmap cache and database singletons, builds the on-disk cache folders and installs a crash
 * handler. The instance and its Context are kept in static fields so static helpers such as
 * getApplication and pushDevice can reach them; those fields are null until onCreate has run.
 * Config objects are fetched lazily through getConfig, which remembers the last one in
 * mCurrentConfig. On an uncaught exception, the handler posts a numbered stack trace as an error
 * report, waits, then exits the app and kills the process.
 */
package com.mellenia.android.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.android.annotation.Injector;
import com.android.common.AndroidVersionCheckUtils;
import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.android.exception.AppException;
import com.android.module.bitmap.BitmapCacheMgr;
import com.android.module.cache.ExternalOverFroyoUtils;
import com.android.module.cache.ExternalUnderFroyoUtils;
import com.android.module.config.IConfig;
import com.android.module.config.PreferenceConfig;
import com.android.module.config.PropertiesConfig;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDeviceAPI;
import com.mellenia.android.api.UserErrorReportAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.db.MelleNiaSQLiteHelper;
import com.mellenia.android.httpclient.HttpManager;
import com.mellenia.android.httpfile.HttpFileCacheWork;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;

public class BaseApplication extends Application
        implements MelleniaAPIUtils.Defs {
	/**
	 * Selectors for getConfig; any other value takes the same branch as PROPERTIESCONFIG.
	 */
	public static final int PREFERENCECONFIG = 0;
	public static final int PROPERTIESCONFIG = 1;
	
	/**
	 * Request codes handed to CommonHttpHandler to tag the device-registration call and the
	 * error-report call.
	 */
	private static final int  API_ADD_DEVICE_NUMBER = 0x101;
	private static final int  API_ADD_ERROR_REPORT = 0x102;

	/**
	 * Both are assigned in doOncreate, so static callers such as pushDevice must not run before
	 * Application.onCreate.
	 */
	private static BaseApplication application = null;
	private static Context mContext = null;
	
	private Injector mInjector;
	/**
	 * Replaced on every getConfig call, so it holds whichever config type was requested most
	 * recently.
	 */
	private IConfig mCurrentConfig = null;
	/**
	 * Filled lazily by getUncaughtExceptionHandler; the default handler installed in doOncreate is
	 * a MyExceptionHandler, not this field.
	 */
	private UncaughtExceptionHandler uncaughtExceptionHandler;
	
	/** 网络接口 */
	private ServerInfoBean mSerInfo = null; 
	/**
	 * Plain slots that other code sets and reads; nothing in this class fills them.
	 */
	private UserInfoBean mUserInfo = null;
	
	/** 缓存路径*/
	private String	mAppCachePath = null;
	/**
	 * Set by initCachePath; the http path is the app cache path with a separator and "http"
	 * appended.
	 */
	private String	mHttpCachePath = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		doOncreate();
	}
	
	/**
	 * The static fields are set first because every init call below receives mContext.
	 * initCachePath runs last because it reads MelleniaAPIConfig.getInstance(), which initPref
	 * prepares.
	 */
	private void doOncreate(){
		application = this;
		mContext  = this;
		/*******初始化MelleniaAPIConfig********/
		MelleniaAPIConfig.initPref(mContext);
		/**********初始化HttpClient**********/
		HttpManager.initInstance(mContext);
		MelleniaAPI.initInstance(mContext);
		/**********初始化BitmapCache*********/
		BitmapCacheMgr.initInstance(mContext);
		/******初始化数据库******/
		MelleNiaSQLiteHelper.initialize(mContext);		
		/** 配置缓存路径*/
		initCachePath();
		// Installed after all the init calls above, so a crash during those calls reaches whatever
		// default handler was already in place.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());
	}
	
	public static BaseApplication getApplication() {
		return application;
	}

	public IConfig getPreferenceConfig() {
		return getConfig(PREFERENCECONFIG);
	}

	public IConfig getPropertiesConfig() {
		return getConfig(PROPERTIESCONFIG);
	}

	/**
	 * Picks the config singleton for the type, loads it only when isLoadConfig reports false, and
	 * stores it in mCurrentConfig. Example: getConfig(5) takes the else branch and returns the
	 * properties config, the same as getConfig(1).
	 */
	public IConfig getConfig(int configType) {

		if (configType == PREFERENCECONFIG) {
			mCurrentConfig = PreferenceConfig.getPreferenceConfig(this);
		} else if (configType == PROPERTIESCONFIG) {
			mCurrentConfig = PropertiesConfig.getPropertiesConfig(this);
		}else {
			mCurrentConfig = PropertiesConfig.getPropertiesConfig(this);
		}

		if(!mCurrentConfig.isLoadConfig()){
			mCurrentConfig.loadConfig();
		}
		return mCurrentConfig;
	}
	
	/**
	 * Falls back to the preference config if nothing has been requested yet; otherwise returns the
	 * last config chosen, without reloading it.
	 */
	public IConfig getCurrentConfig(){
		if(null == mCurrentConfig){
			getPreferenceConfig();
		}
		return mCurrentConfig;
	}

	public void setUncaughtExceptionHandler(UncaughtExceptionHandler uncaughtExceptionHandler) {
		this.uncaughtExceptionHandler = uncaughtExceptionHandler;
	}

	/**
	 * On first call with no handler set through setUncaughtExceptionHandler, uses AppException's
	 * instance and keeps it.
	 */
	public UncaughtExceptionHandler getUncaughtExceptionHandler() {
		if(null == uncaughtExceptionHandler){
			uncaughtExceptionHandler = AppException.getInstance(this);
		}
		return uncaughtExceptionHandler;
	}

	/**
	 * Created lazily from Injector.getInstance unless setInjector supplied one first; BaseFragment
	 * reaches it through the application to inject resources and views.
	 */
	public Injector getInjector() {
		if (null == mInjector)
			mInjector = Injector.getInstance();
		return mInjector;
	}

	public void setInjector(Injector injector) {
		mInjector = injector;
	}
	
	public ServerInfoBean getServerInfo(){
		return mSerInfo;
	}
	
	public void setServerInfo(ServerInfoBean bean){
		this.mSerInfo = bean;
	}
	
	public UserInfoBean getUserInfo(){
		return this.mUserInfo;
	}
	
	public void setUserInfo(UserInfoBean bean){
		this.mUserInfo = bean;
	}
	
	public String getAppCachePath(){
		return this.mAppCachePath;
	}
	
	public String getHttpCachePath(){
		return this.mHttpCachePath;
	}
	
	/** 初始化APP所需的缓存路径
	 */
	public void initCachePath(){
		File path = null;
		if (AndroidVersionCheckUtils.hasGingerbread()) {
			path = ExternalOverFroyoUtils.getDiskCacheDir(mContext, "");
    	}else{
    		path = ExternalUnderFroyoUtils.getDiskCacheDir(mContext, "");
    	}
		mAppCachePath = null == path ? null : path.getAbsolutePath();
		
		// A regular file at the cache location would block mkdirs, so it is deleted before the
		// directory is created.
		if(null != path && path.isFile()){
			path.delete();
		}
		
		if(null != path && !path.isDirectory()){
			path.mkdirs();
		}
		
		/** http 缓存路径*/
		path = new File(mAppCachePath + File.separator + "http");
		if(null != path && !path.isDirectory()){
			path.mkdirs();
		}
		mHttpCachePath = null == path ? null : path.getAbsolutePath();
		// Receives the http cache path and the 2G/3G photo flag from MelleniaAPIConfig, which must
		// already be initialised.
		HttpFileCacheWork.onInitData(mContext, mHttpCachePath, MelleniaAPIConfig.getInstance().is2G3GPhoto());
		
		/** image缓存路径*/
		path = new File(mAppCachePath + File.separator + "bitmap");
		if(null != path && !path.isDirectory()){
			path.mkdirs();
		}
	}
	
	/**
	 * 退出应用时所需要做的一些必要操作。
	 */
	public void exitApp(){
		// Delegates to BaseAppManager, where the activity base classes register themselves in
		// onCreate.
		BaseAppManager.getAppManager().AppExit(this);
	}

    /**
     * Builds the report text as the throwable's toString followed by one numbered line per stack
     * frame, then sends it along with device maker, model, OS release, app name and version name.
     */
    private class MyExceptionHandler implements UncaughtExceptionHandler {
        public void uncaughtException(Thread thread, Throwable ex) {
        	StringBuffer sb = new StringBuffer();
            sb.append(ex.toString());
            StackTraceElement[] elements = ex.getStackTrace();
            if(null != elements){
            	for(int i = 0 ; i < elements.length ; i++){
            		sb.append("\n");
            		// Frames 1–9 get three tabs and frames from 10 get two, so the frame text
            		// lines up; for example, the 9th frame starts "9\t\t\t" and the 10th starts
            		// "10\t\t".
            		sb.append((i + 1) + (i < 9 ? "\t\t\t" : "\t\t"));
            		sb.append(elements[i].toString());
            	}
            }
            
            UserErrorReportAPI.addErrorReport(new CommonHttpHandler(null, false, API_ADD_ERROR_REPORT, null, null), 
            								Build.MANUFACTURER,
            								Build.MODEL,
            								Build.VERSION.RELEASE,
            								getString(MRes.getId(BaseApplication.getApplication(), "string", "app_name")),
            								MobileUtils.getVersionName(mContext),
    										sb.toString());
            
            // Leaves the report sent above a 3 second window before exitApp closes the activities
            // and killProcess ends the process; an interrupt only cuts the wait short.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

			exitApp();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};
	
	/**
	 * Static and driven by the static mContext. It sends the device id, maker, model, OS release,
	 * app name and version name to UserDeviceAPI, tagged API_ADD_DEVICE_NUMBER.
	 */
	public static void pushDevice(){
		UserDeviceAPI.addDevice(new CommonHttpHandler(mContext, false, API_ADD_DEVICE_NUMBER, null, null), 
								MobileUtils.getDeviceId(mContext), 
								Build.MANUFACTURER,
								Build.MODEL,
								Build.VERSION.RELEASE,
								MRes.getResString(mContext, "app_name"), 
								MobileUtils.getVersionName(mContext));
	}
}
