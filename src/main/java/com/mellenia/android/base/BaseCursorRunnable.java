/*
 * Adds one shared Cursor to the task base. Subclasses query into it, step through rows with
 * moveToNext and release it with closeCursor; a failed step closes the cursor by itself.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.database.Cursor;

/**
 * 带一个共用游标的工作任务基类, 子类在各阶段重复使用 cursor.
 */
public abstract class BaseCursorRunnable extends BaseRunnable {

	protected Cursor cursor = null;
	
	public BaseCursorRunnable(Context context) {
		super(context);
	}
	
	/**
	 * Closes the cursor when open and sets it to null.
	 */
	protected void closeCursor() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Setting the field to null after closing lets a subclass assign a new query result and
		// lets moveToNext treat the cursor as gone.
		cursor = null;
	}
	
	/**
	 * Advances the cursor. Past the last row the cursor is closed and set to null, so a later
	 * read of the row gives nothing.
	 */
	protected boolean moveToNext() {
		if (cursor != null && cursor.moveToNext()) {
			return true;
		}
		closeCursor();
		return false;
	}
}
