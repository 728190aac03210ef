/*
 * Detail screen for a bookmark stored on the server. Choosing delete in the more-menu asks for
 * confirmation, then BookmarkAPI.delete sends the request with action code 257 and the bookmark as
 * payload. On success, resultListener ends the activity with RESULT_OK and the deleted id in the
 * "delete" extra. On failure nothing happens and the screen stays.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

import java.util.ArrayList;

/**
 * 书签详细Fragment类
 */
public class BookmarkDetailOnlineFragment extends BookmarkDetailFragment implements MelleniaAPIUtils.Defs {
	
	/**
	 * 当点击右侧菜单按钮之后执行的动作，这个方法根据不同情况，在具体的实现Fragment中实现。
	 */
	@Override
	public void showMoreMenu() {
		ArrayList<String> menuItems = new ArrayList<String>();
    	
    	menuItems.add(getRString("delete"));
    	menuItems.add(getRString("cancel"));
    	
    	onStartContextMenu(menuItems);
	}
	
	@Override
	public void onSelectContextMenu(int index) {
		switch (index) {
		// Index 0 matches "delete", the first item added in showMoreMenu. Cancel, at index 1,
		// falls through to default.
		case 0: {
			
			String message = getRString("confirm_delete_data");
			
			ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
				
				@Override
				public void onConfirm() {
					// onHttpSuccess switches on 257 and casts its object to BrowserBookmarkBean,
					// so it expects this code and this bookmark back as tag and object.
					BookmarkAPI.delete(new CommonHttpHandler(mContext, false, 257, bookmark, resultListener), bookmark.getId());
				}
			});
			dialog.show();
			dialog.setMessage(message);
			
			break;
		}
		default:
			break;
		}
	}
	
	private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpFailed(Object tag, Object object, int statusCode, String errorMessage) {
			
		}
		
		@Override
		public void onHttpSuccess(Object tag, Object object, String response) {
			// The tag is unboxed to int, so it must be a non-null Integer.
			switch ((Integer)tag) {
			case 257: {
				
				BrowserBookmarkBean bean = (BrowserBookmarkBean) object;
				
				Intent data = new Intent();
				data.putExtra("delete", bean.getId());
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
				
				break;
			}
			default:
				break;
			}
		}
	};
}
