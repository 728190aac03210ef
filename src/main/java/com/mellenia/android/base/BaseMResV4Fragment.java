/*
 * Support-library fragment base that looks up resources by name through MRes, using mContext as
 * the lookup context.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.MRes;

/** 自适应Resource包的Fragment，
 * 功能: 部分通用函数动作
 */
public class BaseMResV4Fragment extends Fragment {
	
	/**
	 * Not assigned in this class, so subclasses must set it. While it is null, getRString falls
	 * back to getResources(), but the id lookups pass it to MRes unchanged.
	 */
	protected Context mContext = null;
	
	protected int getResId(String name) {
		return MRes.getId(mContext, "id", name);
	}
	
	protected int getResString(String name) {
		return MRes.getId(mContext, "string", name);
	}
	
	protected int getResLayout(String name) {
		return MRes.getId(mContext, "layout", name);
	}
	
	protected int getResDraw(String name) {
		return MRes.getId(mContext, "drawable", name);
	}
	
	protected int getResAnim(String name) {
		return MRes.getId(mContext, "anim", name);
	}
	
	protected int getResColor(String name) {
		return MRes.getId(mContext, "color", name);
	}
	
	protected int getResStyle(String name) {
		return MRes.getId(mContext, "style", name);
	}
	
	protected View getRView(View parent, String name){
		return null == parent ? null : parent.findViewById(getResId(name));
	}
	
	protected String getRString(String name){
		// Uses mContext when it is set; otherwise it uses the fragment's own resources, which need
		// the fragment to be attached.
		return null != mContext ? mContext.getString(getResString(name)) : getResources().getString(getResString(name));
	}
	
	protected View getRLayout(String name){
		// Inflates with the host activity, so the fragment must be attached; with no parent,
		// layout params on the XML root are not applied.
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		return  inflater.inflate(getResLayout(name), null);
	}
	
	protected Drawable getRDraw(String name){
		return getResources().getDrawable(getResDraw(name));
	}
}
