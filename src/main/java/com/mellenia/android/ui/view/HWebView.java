/*
 * Extends WebView with a reload watchdog and a session cookie. Each page start schedules a reload
 * after TIME_OUT, and finishing or failing cancels it. loadUrl and postUrl both write the
 * logged-in user's session id into the cookie store before loading. They also remember the URL and
 * any POST body, so the watchdog can repeat the same request. Callers learn about completion or
 * failure through WebViewListener and call onDestory when done.
 */
package com.mellenia.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.module.log.LoggerConfig;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.base.BaseApplication;

/**
 * 修改WebView
 */
@SuppressLint("SetJavaScriptEnabled")
public class HWebView extends WebView {

	/**
	 * Milliseconds the watchdog waits after a page starts before reloading, so 8 seconds.
	 */
	private static final long TIME_OUT = 8000;
	
	private static final int MSG_RELOAD = 0;
	
	/**
	 * 注册的接口名
	 */
	public static final String INTERFACE_DOMAIN = "TopLearning";

	/**
	 * 登入Session的前缀名
	 */
	private static final String SESSIONID_NAME = "SESSIONID=";

	public interface WebViewListener {
		public void onPageFinished();
		public void onPageFailed();
	}
	
	/**
	 * WEBVIEW Listener
	 */
	private WebViewListener mListener = null;

	/**
	 * 页面URL
	 */
	private String 			mUrl	= null;

	/**
	 * 页面POST数据
	 */
	private byte[] 			mData	= null;

	public HWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	public HWebView(Context context) {
		this(context, null);
		initData();
	}

	public HWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initData();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		getSettings().setJavaScriptEnabled(true);
		// mClient is already assigned here, because field initializers run before the constructor
		// body that calls initData.
		setWebViewClient(mClient);
		setFocusableInTouchMode(true);
		
		// 使用软件渲染层
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void onDestory() {
		// The pending reload is removed first so the handler cannot call loadUrl on the destroyed
		// view.
		mHandler.removeMessages(MSG_RELOAD);
		
		// WebStorage is a process-wide singleton, so this clears web storage for every WebView in
		// the app.
		WebStorage.getInstance().deleteAllData();

		removeAllViews();
		destroy();
	}
	
	/**
	 * 设置WEBVIEW侦听器
	 * @param listener
	 */
	public void setListener(WebViewListener listener) {
		mListener = listener;
	}

	/**
	 * 重新加载页面
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_RELOAD:
				if (mUrl == null) {
					break;
				}

				// 页面已加载完成则不重新加载
				if (getProgress() >= 100) {
					break;
				}

				// Repeats the last request with the same method: the stored POST body if there is
				// one, otherwise a GET. Each reload fires onPageStarted again, so reloads repeat
				// every TIME_OUT until the page finishes or reports an error.
				stopLoading();

				// POST网址
				if (mData != null) {
					postUrl(mUrl, mData);
				} else {
					loadUrl(mUrl);
				}

				break;
			}
		}
	};

	/**
	 * 重写WebView的客户端
	 */
	private WebViewClient mClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Sending links through the overridden loadUrl syncs the cookie and records the new
			// URL for the watchdog.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			if (mListener != null) {
				mListener.onPageFailed();
			}
			mHandler.removeMessages(MSG_RELOAD);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mHandler.sendEmptyMessageDelayed(MSG_RELOAD, TIME_OUT);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			if (mListener != null) {
				mListener.onPageFinished();
			}

			mHandler.removeMessages(MSG_RELOAD);
		}
	};
	
	/**
	 * 加载URL
	 */
	@Override
	public void loadUrl(String url) {
		
		if(LoggerConfig.DEBUG) {
			Log.v("MelleniaAPI", "loadUrl:" + url);
		}
		
		syncCookie();
		super.loadUrl(url);
		// mData is cleared so that a watchdog reload of this page uses GET, even if the previous
		// page was posted.
		mUrl = url;
		mData = null;
	}

	@Override
	public void postUrl(String url, byte[] postData) {
		syncCookie();
		
		if(LoggerConfig.DEBUG) {
			Log.v("MelleniaAPI", String.format("postUrl() url: %s, data: %s", url, new String(postData)));
		}
		
		super.postUrl(url, postData);
		mUrl = url;
		mData = postData;
	}
	
	/**
	 * COOKIE
	 */
	private void syncCookie() {
		UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
		// With no logged-in user, no cookie is written and any earlier cookie stays as it was.
		if(userInfo == null) {
			return;
		}
		
		CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(getContext());
		cookieSyncMngr.sync();
		
		CookieManager cookieManager = CookieManager.getInstance();
		// The cookie is set on the app's base HTTP URL in the form SESSIONID= followed by the
		// session id.
		cookieManager.setCookie(BaseHttpAPI.getHttpUrl("/"), SESSIONID_NAME + userInfo.getSessionId());
		cookieSyncMngr.sync();
	}
}
