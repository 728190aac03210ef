/*
 * Looks up ids, strings, layouts, drawables and animations by name through MRes.getId, so
 * subclasses reach their views and resources without compile-time resource constants. The getR
 * helpers turn those ids into views, text, inflated layouts and drawables.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.common.MRes;

/** 自适应Resource包的LinearLayout，
 * 功能: 部分通用函数动作
 */
public class BaseResLinearLayout extends LinearLayout {

	public BaseResLinearLayout(Context context) {
		super(context);
	}
	
	public BaseResLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseResLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each getRes helper only passes a resource type name, together with the given name, to
	 * MRes.getId.
	 */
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
	
	/**
	 * Searches only this layout's own descendants, so it finds nothing before they are inflated or
	 * added.
	 */
	protected View getRView(String name) {
		return findViewById(getResId(name));
	}
	
	protected View getRView(View parent, String name) {
		// A null parent gives null instead of throwing.
		return null == parent ? null : parent.findViewById(getResId(name));
	}
	
	protected String getRString(String name) {
		return getContext().getString(getResString(name));
	}
	
	protected View getRLayout(String name) {
		// Inflating with a null root means the root's layout_ attributes are not applied.
		return LayoutInflater.from(getContext()).inflate(getResLayout(name), null);
	}
	
	protected Drawable getRDraw(String name) {
		return getResources().getDrawable(getResDraw(name));
	}
}
