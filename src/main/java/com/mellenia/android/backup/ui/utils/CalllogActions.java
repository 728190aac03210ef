/*
 * Builds Android intents for the items the backup list pages show, and either starts one at once
 * or offers several in a dialog. The menu methods fill two parallel lists through addAction, one
 * label and one intent per row. showMenu then builds an AlertDialog whose row position indexes
 * both lists. A null intent in the list means copying text to the clipboard instead of starting an
 * activity. Every launch goes through start, which calls startActivity on the given context.
 */
package com.mellenia.android.backup.ui.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;

/**
 * The actions the list pages offer on a selected item: open it with another app, call, message,
 * share. The context is always the page's activity, so dialogs can be built on it.
 */
public class CalllogActions {

	/**
	 * Without a contact, the menu offers adding the number as a new contact instead of viewing
	 * one.
	 */
	public static void showActionMenu(Context context, CalllogBean calllog) {
		showActionMenu(context, null, calllog);
	}

	public static void showActionMenu(final Context context, final ContactBean contact, final CalllogBean calllog) {
		// The same number feeds the dial, message and insert intents and also titles the dialog.
		final String number = calllog.getNumber();
		final List<String> names = new ArrayList<String>();
		final List<Intent> intents = new ArrayList<Intent>();
		// The order of the addAction calls sets the order of the dialog rows: call, message, then
		// view or add contact.
		addAction(context, names, intents, "action_call", new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		addAction(context, names, intents, "action_message", new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
		if (contact != null) {
			// A known contact opens by its id appended to the contacts URI; for example, id 42
			// gives the contacts content URI followed by "/42".
			addAction(context, names, intents, "action_view_contact", new Intent(Intent.ACTION_VIEW,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId())));
		} else {
			// An unknown number gets an insert form with the phone field already filled in.
			Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			insert.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			addAction(context, names, intents, "action_add_contact", insert);
		}
		// copyText is null because no row in this menu has a null intent.
		showMenu(context, number, names, intents, null);
	}

	public static void openDetail(Context context, AppsBean app) {
		Intent intent;
		// An installed package opens its system app details page; otherwise a market details link
		// opens for the package name.
		if (MobileUtils.checkApkExist(context, app.getPackages())) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackages()));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackages()));
		}
		start(context, intent);
	}

	/**
	 * Starts an insert form filled in from the backup bean rather than looking up a stored
	 * contact.
	 */
	public static void open(Context context, ContactBean contact) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getDisplayName());
		List<IBackupBean> phones = contact.getPhoneList();
		// The insert form has three phone slots, so only the first three numbers are sent; a
		// contact with five phones loses the last two. Each entry is cast to ContactPhoneBean.
		String[] phoneKeys = { ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE,
				ContactsContract.Intents.Insert.TERTIARY_PHONE };
		// The loop stops at the shorter of the list and the key array, and a null list adds no
		// phones.
		for (int i = 0; phones != null && i < phones.size() && i < phoneKeys.length; i++) {
			intent.putExtra(phoneKeys[i], ((ContactPhoneBean) phones.get(i)).getNumber());
		}
		List<IBackupBean> mails = contact.getMailList();
		// The same three-slot limit applies to mail addresses, and each entry is cast to
		// ContactEmailBean.
		String[] mailKeys = { ContactsContract.Intents.Insert.EMAIL, ContactsContract.Intents.Insert.SECONDARY_EMAIL,
				ContactsContract.Intents.Insert.TERTIARY_EMAIL };
		for (int i = 0; mails != null && i < mails.size() && i < mailKeys.length; i++) {
			intent.putExtra(mailKeys[i], ((ContactEmailBean) mails.get(i)).getData());
		}
		start(context, intent);
	}

	public static void open(Context context, BrowserBookmarkBean bookmark) {
		// The stored URL is parsed as it is, and the system picks an app that handles its scheme.
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(bookmark.getUrl())));
	}

	public static void editContact(Context context, ContactBean contact) {
		// The edit form opens by contact id, so the id must match a contact row on this device.
		start(context, new Intent(Intent.ACTION_EDIT,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId())));
	}

	public static void shareContact(Context context, ContactBean contact) {
		// Shared as plain text: the name (empty when null), then each number, then each address,
		// each on its own line after the name.
		StringBuilder sb = new StringBuilder(contact.getDisplayName() == null ? "" : contact.getDisplayName());
		if (contact.getPhoneList() != null) {
			for (IBackupBean phone : contact.getPhoneList()) {
				sb.append('\n').append(((ContactPhoneBean) phone).getNumber());
			}
		}
		if (contact.getMailList() != null) {
			for (IBackupBean mail : contact.getMailList()) {
				sb.append('\n').append(((ContactEmailBean) mail).getData());
			}
		}
		start(context, sendText(sb.toString()));
	}

	public static void showActions(Context context, ConversationBean conversation) {
		List<String> names = new ArrayList<String>();
		List<Intent> intents = new ArrayList<Intent>();
		// With no recipients, the reply URI is just "smsto:" with no number.
		String numbers = conversation.getRecipients() == null ? "" : conversation.getRecipients().getNumberToString();
		addAction(context, names, intents, "action_reply", new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers)));
		// Call dials only the first recipient, because a dial intent takes one number.
		if (conversation.getRecipients() != null && conversation.getRecipients().size() > 0) {
			addAction(context, names, intents, "action_call", new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + conversation.getRecipients().get(0).getNumber())));
		}
		showMenu(context, conversation.getBTitle(), names, intents, null);
	}

	public static void showMessageActions(final Context context, ContactBean contact, final MessageBean message) {
		List<String> names = new ArrayList<String>();
		List<Intent> intents = new ArrayList<Intent>();
		// The null intent makes this row copy the message text, because showMenu maps null to the
		// clipboard using the copyText passed last.
		addAction(context, names, intents, "action_copy", null);
		addAction(context, names, intents, "action_forward", sendText(message.getBTitle()));
		// Call and message are offered only when the contact has at least one phone, and both use
		// the first one.
		if (contact != null && contact.getPhoneList() != null && contact.getPhoneList().size() > 0) {
			String number = ((ContactPhoneBean) contact.getPhoneList().get(0)).getNumber();
			addAction(context, names, intents, "action_call", new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			addAction(context, names, intents, "action_message", new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
		}
		// The dialog is titled with the message address, and getBTitle is passed in as the text
		// the copy row puts on the clipboard.
		showMenu(context, message.getAddress(), names, intents, message.getBTitle());
	}

	public static void openCalendarEvent(Context context, CalendarEventBean event) {
		Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getId());
		// Queries only the _ID column, just to test whether an event with the backed-up id still
		// exists on this device.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { CalendarContract.Events._ID }, null, null, null);
		// A null cursor counts as a missing event.
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		Intent intent;
		// An existing event opens for viewing; otherwise an insert form gets the title, the
		// description and the all-day flag, where any non-zero getAllDay counts as all-day.
		if (exists) {
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else {
			intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
			intent.putExtra(CalendarContract.Events.TITLE, event.getTitle());
			intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
			intent.putExtra(CalendarContract.Events.ALL_DAY, event.getAllDay() != 0);
		}
		// The begin and end times are added in both cases.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getDtstart());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getDtend());
		start(context, intent);
	}

	private static Intent sendText(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Keeps names and intents the same length and order, which showMenu relies on to map a tapped
	 * row back to its intent.
	 */
	private static void addAction(Context context, List<String> names, List<Intent> intents, String name, Intent intent) {
		names.add(MRes.getResString(context, name));
		intents.add(intent);
	}

	/** A null intent stands for copying copyText to the clipboard. */
	private static void showMenu(final Context context, String title, List<String> names, final List<Intent> intents,
			final String copyText) {
		// The tapped row index picks the intent at the same position; a row with a null intent
		// copies copyText as a plain-text clip with a null label.
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (intents.get(which) != null) {
							start(context, intents.get(which));
						} else {
							ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setPrimaryClip(ClipData.newPlainText(null, copyText));
						}
					}
				}).show();
	}

	private static void start(Context context, Intent intent) {
		context.startActivity(intent);
	}
}
