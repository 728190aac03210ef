/*
 * Loads contacts from ContactBackup on a background task and keeps, in a synchronized list, only
 * those with no phone numbers and no email addresses. A content observer on the contacts data URI
 * sets `changed`, which ends a scan that is already running. reset() sets state to 0, which also
 * ends a running scan. The inherited state field is 2 while loading and 3 when done. The same
 * invalidation intent is broadcast at the start of a load, for each kept contact, and at the end,
 * so listeners can re-read getContacts().
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.base.BaseCursorRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 载入联系人数据，只保留既没有电话也没有邮箱的联系人
 */
public class ContactBackupData extends BaseCursorRunnable implements Runnable
{
	/**
	 * 单例
	 */
	private static ContactBackupData instance = null;
	/**
	 * 已载入的联系人
	 */
	private List<IBackupBean> contacts = null;
	
	/**
	 * 联系人数据库操作
	 */
	private ContactBackup contactBackup = null;

	/**
	 * Set by the observer and checked by the load loop after each row, so a contacts change ends
	 * the current scan. reset() and loadContacts() clear it.
	 */
	public boolean changed = false;

	/**
	 * Registered in the constructor with notifyForDescendants true, so changes under sub-paths of
	 * the data URI also set the flag. The Handler posts callbacks to the looper of the thread that
	 * builds this object.
	 */
	public ContentObserver observer = new ContentObserver(new Handler())
	{
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			changed = true;
		}
	};

	public ContactBackupData(Context context)
	{
		super(context);

		// run() fills this list and getContacts() hands out the same object, so readers share it
		// with the loading thread.
		contacts = Collections.synchronizedList(new ArrayList<IBackupBean>());
		contactBackup = new ContactBackup();

		// 注册联系人数据监听
		Uri uri = Uri.parse("content://com.android.contacts/data");
		context.getContentResolver().registerContentObserver(uri,true, observer);
	}

	/**
	 * Only the first caller's context is used; later calls return that instance and ignore their
	 * context.
	 */
	public static ContactBackupData getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ContactBackupData(context);
		}

		return instance;
	}

	/**
	 * 获取内部联系人数据
	 * 
	 * @return 返回联系人的数据链表
	 */
	public List<IBackupBean> getContacts()
	{
		return contacts;
	}

	/**
	 * 获取已准备好的联系人数个
	 * 
	 * @return 联系人个数
	 */
	public int getCount()
	{
		return contacts != null ? contacts.size() : 0;
	}

	/**
	 * 开始载入联系人
	 */
	public void load()
	{
		MelleniaAPI.runTask(this);
	}

	/**
	 * 重置
	 */
	public void reset()
	{
		// State 0 also makes a scan in progress leave its loop after the current row.
		state = 0;
		changed = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// 载入联系人数据
		if (context != null)
		{
			loadContacts();
		}
	}

	/**
	 * 读取联系人信息
	 */
	private void loadContacts()
	{
		// Clearing the flag first means only changes made after this point cut the scan short.
		changed = false;
		state = 2;
		contacts.clear();

		// This broadcast comes after the clear, so listeners see the emptied list before any
		// contact is added.
		context.sendBroadcast(new Intent(
				"com.mellenia.android.core.invalide.contact.action"));
		
		cursor = contactBackup.query( context);
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				// The loop ends on a data change, on reset() setting state to 0, or at the last
				// row, whichever comes first.
				addIfValid( (ContactBean)contactBackup.readBean( context, cursor));
			} while (!changed && state != 0
					&& cursor.moveToNext());
		}

		// State is set to 3 even when the scan stopped early, so a partial list also counts as
		// done.
		state = 3;
		
		closeCursor();

		context.sendBroadcast(new Intent(
				"com.mellenia.android.core.invalide.contact.action"));
	}

	/**
	 * 添加既没有电话也没有邮箱的联系人
	 * 
	 * @param contact 联系人结构
	 */
	private void addIfValid(ContactBean contact)
	{			
		if (isEmptyContact(contact))
		{
			contacts.add(contact);			
			context.sendBroadcast(new Intent(
					"com.mellenia.android.core.invalide.contact.action"));
		}
	}
	
	/**
	 * 检查联系人是否既没有电话也没有邮箱
	 * 
	 * @param contact 联系人结构
	 * @return 没有电话和邮箱时返回true
	 */
	public boolean isEmptyContact(ContactBean contact)
	{
		// A null contact gives false; a null phone or mail list counts as zero entries.
		int phoneCount = 0, mailCount = 0;
		
		if (contact != null)
		{
			if (contact.getPhoneList() != null)
				phoneCount = contact.getPhoneList().size();
			
			if (contact.getMailList() != null)
				mailCount = contact.getMailList().size();
			
			if (phoneCount <= 0 && mailCount <= 0)
			{
				return true;
			}
		}
		
		return false;
	}
}
