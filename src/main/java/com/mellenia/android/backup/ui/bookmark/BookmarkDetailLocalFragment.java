/*
 * Detail screen for a bookmark kept in the local backup database. The more-menu offers delete and
 * cancel. Confirming delete removes the row through BookmarkBackup by its URI, then ends the
 * activity with RESULT_OK.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.app.Activity;
import android.net.Uri;

import com.mellenia.android.backup.db.ProviderDao;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

import java.util.ArrayList;

/**
 * 书签详细Fragment类
 */
public class BookmarkDetailLocalFragment extends BookmarkDetailFragment {
	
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
		// Index 0 is "delete", the first item added in showMoreMenu. Index 1, cancel, falls
		// through to default and does nothing.
		case 0: {

			String message = getRString("confirm_delete_data");
			
			ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
				
				@Override
				public void onConfirm() {
					ProviderDao provider = new BookmarkBackup();
					
					Uri uriDelete = provider.getUri(mContext, bookmark.getId());
					
					boolean bDelete = provider.deleteByUri(mContext, uriDelete);
					
					// If deleteByUri returns false, the screen stays open and no message is shown.
					if (bDelete && getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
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
}
