/*
 * Page fragment that launches ContextMenuActivity with a list of strings and reports the chosen
 * position back to subclasses. onStartContextMenu stores the list and starts the activity for a
 * result. onActivityResult turns an OK result into onSelectContextMenu(index), and getContextMenu
 * maps that index back to its string.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.ui.activity.ContextMenuActivity;

import java.util.ArrayList;

public abstract class BaseV4ContextMenuPageFragment extends BaseV4PageFragment {
	private final static int REQ_CONTEXT_MENU		= 0x08;
	
	private ArrayList<String>	mContextMenuList	= null;
	private boolean				mEditChecked		= false;// 是否在编辑模式
	
	public BaseV4ContextMenuPageFragment() {
		super();
	}
	
	public ArrayList<String> getContextMenuList() {
		return mContextMenuList;
	}

	/**
	 * Returns null for a missing or empty list and for any index outside 0..size-1, so the -1 sent
	 * for a missing extra gives null.
	 */
	public String getContextMenu(int index) {
		if (mContextMenuList != null && mContextMenuList.size() > 0) {
			if (index >= 0 && mContextMenuList.size() > index) {
				return mContextMenuList.get(index);
			}
		}
		return null;
	}
	
	public void setContextMenuList(ArrayList<String> contextMenuList) {
		mContextMenuList	= contextMenuList;
	}

	public boolean isEditCheck() {
		return mEditChecked;
	}

	public void setEditCheck(boolean editChecked) {
		this.mEditChecked = editChecked;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_CONTEXT_MENU:
				if (resultCode == Activity.RESULT_OK) {
					// The "index" extra falls back to -1 when absent; any result other than
					// RESULT_OK never reaches this call.
					onSelectContextMenu(data.getIntExtra("index", -1));
				}
				break;
		}
	}

	public void onStartContextMenu(ArrayList<String> contextMenuList) {
		// A null or empty list starts nothing and leaves the stored list unchanged.
		if (contextMenuList != null && contextMenuList.size() > 0) {
			this.mContextMenuList		= contextMenuList;
			Intent intent = new Intent(mContext, ContextMenuActivity.class);
			intent.putStringArrayListExtra("list", contextMenuList);
			startActivityForResult(intent, REQ_CONTEXT_MENU);
		}
	}
	
	/**
	 * Empty hook that subclasses override to act on the picked position.
	 */
	public void onSelectContextMenu(int index){}
}
