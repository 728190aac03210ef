/*
 * Fragment base that shows a list of strings through ContextMenuActivity and returns the chosen
 * index to a hook. onStartContextMenu stores the list and starts the activity for a result.
 * onActivityResult reads the "index" extra and passes it to onSelectContextMenu, which subclasses
 * override, and getContextMenu maps that index back to its text.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.ui.activity.ContextMenuActivity;

import java.util.ArrayList;

public abstract class BaseV4ContextMenuFragment extends BaseV4Fragment {
	
	/**
	 * Request code that links the started ContextMenuActivity to its result in onActivityResult.
	 */
	private static final int REQ_CONTEXT_MENU = 8;
	
	private ArrayList<String> mContextMenuList = null;
	/**
	 * A flag stored here only for subclasses; nothing in this class reads it.
	 */
	private boolean mEditChecked = false;
	
	public ArrayList<String> getContextMenuList() {
		return mContextMenuList;
	}

	public String getContextMenu(int index) {
		// Returns null for a null or empty list or an out-of-range index. Example: with three
		// items, index 2 gives the third and either 3 or -1 gives null.
		return (null != mContextMenuList && mContextMenuList.size() > 0 && index >= 0 && mContextMenuList.size() > index) ? mContextMenuList.get(index) : null;
	}

	public void setContextMenuList(ArrayList<String> mContextMenuList) {
		this.mContextMenuList = mContextMenuList;
	}
	
	public boolean isEditCheck() {
		return mEditChecked;
	}

	public void setEditCheck(boolean mEditChecked) {
		this.mEditChecked = mEditChecked;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQ_CONTEXT_MENU:
			if(resultCode == Activity.RESULT_OK){
				// A missing extra yields -1, which getContextMenu turns into null.
				int select = data.getIntExtra("index", -1);
				onSelectContextMenu(select);
			}
			
			break;

		default:
			break;
		}
	}
	
	public void onStartContextMenu(ArrayList<String> list){
		// Style 1 is the default that reaches ContextMenuActivity as the "style" extra.
		onStartContextMenu(list, 1);
	}

	/////////////////////////////////////////////////////////////////////////////////
	//    CONTEXT MENU
	/////////////////////////////////////////////////////////////////////////////////
	public void onStartContextMenu(ArrayList<String> list, int style){

		// A null or empty list starts nothing and leaves the stored list unchanged.
		if(null != list && list.size() > 0){
			mContextMenuList = list;
			Intent intent = new Intent(mContext, ContextMenuActivity.class);
			intent.putExtra("style", style);
			intent.putStringArrayListExtra("list", list);
			startActivityForResult(intent, REQ_CONTEXT_MENU);
		}
	}

	/**
	 * Empty hook, called only for a RESULT_OK reply; override it to act on the chosen index.
	 */
	public void onSelectContextMenu(int select){
		
	}
}
