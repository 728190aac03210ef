/*
 * Switches a HeadTitleView into a cancel state by broadcast. sendCancel sends the action with a
 * boolean cancel flag. Each helper registered for a title replaces that title's right button with
 * the cancel text when the flag is true. register and unregister should bracket the screen's
 * lifetime.
 */
package com.mellenia.android.backup.ui.cancel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * 取消相关处理
 */
public class CancelTitleHelper {

	private Context context = null;
	private HeadTitleView titleView = null;
	
	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A false flag changes nothing; the right button is not restored.
			if(titleView != null && intent.getBooleanExtra("cancel", false)){
				String text = MRes.getResString(context, "cancel");
				titleView.setTextRight(text, View.VISIBLE);
				titleView.setButtonRight(null, View.GONE);
			}
		}
	};
	
	public CancelTitleHelper(Context ctx, HeadTitleView title){
		this.context = ctx;
		this.titleView = title;
	}
	
	/**
	 * 注册
	 */
	public void register(){
		if(context != null){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mellenia.android.app.backup.header.title.action");
			context.registerReceiver(cancelReceiver, filter);
		}
	}
	
	/**
	 * 注销
	 */
	public void unregister(){
		// Android throws IllegalArgumentException when the receiver is not registered, so calling
		// unregister without register, or twice, is caught and ignored.
		try {
			if(context != null && cancelReceiver != null){
				context.unregisterReceiver(cancelReceiver);
			}
		}catch (IllegalArgumentException ex) {
			
		}
	}
	
	/**
	 * 发送Cancel
	 */
	public static void sendCancel(Context context, boolean cancel){
		if(context != null){
			Intent data = new Intent("com.mellenia.android.app.backup.header.title.action");
			data.putExtra("cancel", cancel);
			context.sendBroadcast(data);
		}
	}
	
}
