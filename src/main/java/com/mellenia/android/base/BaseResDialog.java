/*
 * Dialog base that opens without a title bar, in fullscreen, and cannot be dismissed by a touch
 * outside it. It resolves resources by name through MRes. The id lookups use the dialog's
 * getContext(), while getRString, getRLayout and getRDraw use the Context passed to the
 * constructor.
 */
package com.mellenia.android.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.common.MRes;

public class BaseResDialog extends Dialog {

	protected Context mContext = null;
	protected Window mWindow = null;
	
	public BaseResDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before content is added, so subclasses should call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWindow = getWindow();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        // Only a back press or an explicit dismiss closes the dialog.
        setCanceledOnTouchOutside(false);
    }
	
	@Override
	public void dismiss() {
		// Any exception from dismissing is printed and swallowed, so callers can dismiss without
		// guarding the call.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	protected int getResId(String name) {
		return MRes.getId(getContext(), "id", name);
	}
	protected int getResString(String name) {
		return MRes.getId(getContext(), "string", name);
	}
	protected int getResLayout(String name) {
		return MRes.getId(getContext(), "layout", name);
	}
	protected int getResDraw(String name) {
		return MRes.getId(getContext(), "drawable", name);
	}
	protected int getResAnim(String name) {
		return MRes.getId(getContext(), "anim", name);
	}
	protected View getRView(View parent, String name){
		// A null parent gives null instead of throwing.
		return null == parent ? null : parent.findViewById(getResId(name));
	}
	protected String getRString(String name){
		return mContext.getResources().getString(getResString(name));
	}
	protected View getRLayout(String name){
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		return  inflater.inflate(getResLayout(name), null);
	}
	protected Drawable getRDraw(String name){
		return mContext.getResources().getDrawable(getResDraw(name));
	}
	
}
