/*
 * Asks the AccountManager and the contacts provider about accounts of ACCOUNT_TYPE. It checks
 * whether the device knows the type, whether such an account exists, whether that account syncs
 * contacts automatically, and whether given contacts have raw contacts in it. The checks are
 * independent static calls. openAccountSettings sends the user to the system sync screen, filtered
 * to that type.
 */
package com.mellenia.android.backup.ui.utils;

import java.util.Map;
import java.util.Set;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.bean.contact.ContactBean;

/**
 * Checks on the phone maker's own account, whose contacts can only be deleted while it syncs.
 */
public class XiaomiAccountUtils {
	public static final String ACCOUNT_TYPE = "com.xiaomi";

	public static boolean isSupported(Context context) {
		// Looks at registered authenticators rather than accounts, so this is true even before any
		// account of the type is added.
		for (AuthenticatorDescription desc : AccountManager.get(context).getAuthenticatorTypes()) {
			if (ACCOUNT_TYPE.equals(desc.type)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasAccount(Context context) {
		return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0;
	}

	public static boolean isActivated(Context context) {
		for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
			// An account counts as active only when contacts are syncable for it (a positive
			// value; 0 means off and a negative value means unknown) and are set to sync
			// automatically.
			if (ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) > 0
					&& ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs one query per entry, using the map key as the contact id and skipping rows marked
	 * deleted. It returns at the first match, so the worst case queries every entry, and an empty
	 * set gives false.
	 */
	public static boolean hasAccountContacts(Context context, Set<Map.Entry<Long, IBackupBean>> entries) {
		for (Map.Entry<Long, IBackupBean> entry : entries) {
			Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					RawContacts.CONTACT_ID + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.DELETED + "=0",
					new String[] { String.valueOf(entry.getKey()), ACCOUNT_TYPE }, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						return true;
					}
				} finally {
					// The finally block closes the cursor even on the early return.
					cursor.close();
				}
			}
		}
		return false;
	}

	public static boolean isXiaomiContact(ContactBean contact) {
		// Reads the account list stored in the bean, not the provider; each entry is cast to
		// ContactAccountBean.
		if (contact.getAccountList() != null) {
			for (IBackupBean account : contact.getAccountList()) {
				if (ACCOUNT_TYPE.equals(((ContactAccountBean) account).getType())) {
					return true;
				}
			}
		}
		return false;
	}

	public static void openAccountSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
		intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
