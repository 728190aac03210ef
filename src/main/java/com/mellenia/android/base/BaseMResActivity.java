/*
 * Activity base that registers itself with BaseAppManager for its lifetime and looks up resources
 * by name through MRes instead of through generated R constants. Each getResX turns a name into an
 * id for one resource type. Each getRX wraps that id in a view lookup, a string, an inflated
 * layout or a drawable.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.ui.listener.BackListener;

/** 自适应Resource包的Activity，
 * 功能: 部分通用函数动作
 */
public class BaseMResActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps BaseAppManager's list in step with this activity; onDestroy removes it before
		// calling super.
		BaseAppManager.getAppManager().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		BaseAppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
	
	protected int getResId(String name) {
		return MRes.getId(getApplication(), "id", name);
	}
	
	protected int getResString(String name) {
		return MRes.getId(getApplication(), "string", name);
	}
	
	protected int getResLayout(String name) {
		return MRes.getId(getApplication(), "layout", name);
	}
	
	protected int getResDraw(String name) {
		return MRes.getId(getApplication(), "drawable", name);
	}
	
	protected int getResAnim(String name) {
		return MRes.getId(getApplication(), "anim", name);
	}
	
	protected int getResColor(String name) {
		return MRes.getId(getApplication(), "color", name);
	}
	
	protected int getResStyle(String name) {
		return MRes.getId(getApplication(), "style", name);
	}
	
	protected View getRView(View parent, String name){
		// A null parent gives null instead of throwing.
		return null == parent ? null : parent.findViewById(getResId(name));
	}
	
	protected String getRString(String name){
		return getResources().getString(getResString(name));
	}
	
	protected View getRLayout(String name){
		final LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// Inflated without a parent, so layout params on the XML root take effect only once the
		// view is added to a container.
		return  inflater.inflate(getResLayout(name), null);
	}
	
	protected Drawable getRDraw(String name){
		return getResources().getDrawable(getResDraw(name));
	}
	
	 /**
     * Back按钮的监听事件
     */
    protected BackListener mBackListener = new BackListener() {

		@Override
        public void onClick() {
            // Lets views that take a BackListener close this activity.
            finish();
        }
        
    };
}
