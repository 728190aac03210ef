/*
 * Request callback that checks a server reply, caches and forwards successes, and sends failures
 * to a listener, with an optional toast and wait dialog. onSuccess tests the body with
 * BaseParseAPI. A body that fails the test goes to onFailure with the code read from its "result"
 * field, so the listener sees it like any other failure. The what/arg pair given at construction
 * is passed back unchanged so listeners can tell requests apart.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.widget.Toast;

import com.android.module.log.Logger;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.widget.ToastUtils;
import com.mellenia.android.ui.widget.WaitDialog;

/**
 * 将访问服务器的json数据进行解析<br>
 */
public class CommonHttpHandler extends RequestCallBack {
	
	/**
	 * Both callbacks receive the what and arg objects that were passed to the handler's
	 * constructor.
	 */
	public static interface HttpResultListener {
		
		public void onHttpSuccess(Object what, Object arg, String result);
		
		public void onHttpFailed(Object what, Object arg, int errCode, String result);
	}
	
	private Context 				mContext 		= null;
	private HttpResultListener 		mListener 		= null;
	private boolean 				mToast 			= true;	// 错误的时候是否通过toast提示
	/**
	 * Only the six-argument constructor sets this, so handlers built with the other constructors
	 * never show the dialog.
	 */
	private boolean 				mShowDialog 	= false; // 是否显示等待的提示
	private WaitDialog 				mDialog 		= null;
	
	public CommonHttpHandler(Context context, Object what, Object arg, final HttpResultListener listener) {
		super(what, arg);
		mContext = context;
		mListener = listener;
	}
	
	public CommonHttpHandler(Context context, boolean isToast, Object what, Object arg, final HttpResultListener listener) {
		super(what, arg);
		mContext = context;
		mToast = isToast;
		mListener = listener;
	}
	
	public CommonHttpHandler(Context context, boolean isToast, boolean showDialog, Object what, Object arg, final HttpResultListener listener) {
		super(what, arg);
		mContext = context;
		mToast = isToast;
		mShowDialog = showDialog;
		mListener = listener;
		// The dialog is shown at construction; onStart shows it again, reusing the same dialog
		// while mDialog is non-null.
		onDialogShow();
	}
	
	public void setSuccessLinstener(HttpResultListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onStart() {
		onDialogShow();
	}
	
	@Override
	public void onLoading(long total, long current) {
		
	}
	
	@Override
	public void onSuccess(boolean isFromCache, String result) {
		onDialogHide();
		if (BaseParseAPI.isSuccResult(result)) {// 如果成功才会更新数据
			// Only fresh network replies are written to the local cache, so a reply that came from
			// the cache is never written back.
			if (!isFromCache && isLocalCache()) {
				HttpFileCacheWork.setAPILocalCache(getLocalCacheUrl(), result);
			}
			if (mListener != null) {
				mListener.onHttpSuccess(getParam1(), getParam2(), result);
			}
		} else {
			// The code passed in the httpErrorCode slot here is the body's "result" field, not a
			// transport status.
			onFailure(null, BaseParseAPI.getInteger("result", result), result);
		}
	}
	
	@Override
	public void onFailure(Throwable error, int httpErrorCode, String msg) {
		Logger.v(this, String.format("onFailure(), %d, %s", httpErrorCode, msg));
		onDialogHide();
		if (mListener != null) {
			mListener.onHttpFailed(getParam1(), getParam2(), httpErrorCode, msg);
			// A toast appears only when a listener is set, toasts are enabled and the code is
			// above 507. A code of 507 or lower reaches the listener with no toast.
			if (mContext != null && mToast && httpErrorCode > 507) {// 如果需要给用户提示
				ToastUtils.showToast(mContext, BaseHttpAPI.getHttpError(mContext, httpErrorCode), Toast.LENGTH_LONG);
			}
		}
	}
	
	private void onDialogShow() {
		try {
			if (mContext != null && mShowDialog) {
				if (mDialog == null) {
					mDialog = new WaitDialog(mContext);
				}
				mDialog.show();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void onDialogHide() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Cleared even if dismiss threw, so the next show builds a fresh dialog.
		mDialog = null;
	}
}
