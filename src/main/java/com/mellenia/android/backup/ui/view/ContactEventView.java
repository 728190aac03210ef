/*
 * Contact row for one event date held in a ContactEventBean. The date is not edited as text:
 * refresh shows it in a text view with the edit box hidden, and a click on the row opens a
 * DateInputDialog whose result is written to the bean. formatDate turns a stored yyyyMMdd string
 * into the year-month-day format of DateUtils and falls back to the raw string. The event type is
 * chosen with the same label dialog pattern as the other rows, using EVENT_TYPE_NAMES and
 * EVENT_TYPES.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;
import com.mellenia.android.ui.dialog.DateInputDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

import java.util.ArrayList;
import java.util.Date;

/** 
 * @ClassName ContactEventView
 * 
 * @Description 事件
 */
public class ContactEventView extends ContactItemView {
	/**
	 * The dialog is created on the first click and reused on every later one.
	 */
	private DateInputDialog dateDialog = null;
	
	public ContactEventView(Context context) {
		super(context);
	}
	
	@Override
	public boolean isValid() {
		String value = ((ContactEventBean)bean).getDate();
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return true;
	}

	@Override
	protected void refresh() {
		ContactEventBean event = (ContactEventBean)bean;
		String date = formatDate(event.getDate());
		// The label is the platform string resource id from Event.getTypeResource for the stored
		// type, not the bean's custom label text.
		int labelId = ContactsContract.CommonDataKinds.Event.getTypeResource(event.getType());
		
        line2Text.setText(labelId);
        line1Text.setText(date);

        labelText.setText(labelId);
        contentText.setText(date);

		contentEdit.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
		
		if (!editing && !isValid()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The text is stored as the date exactly as given, without reformatting.
	 */
	@Override
	protected void onContentTextChanged(String text) {
		((ContactEventBean)bean).setDate(text);
	}
	
	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		ContactEventBean event = (ContactEventBean)bean;
		String title = getRString("backup_contact_event_type");
		String hint = getRString("backup_contact_event_type");
		ArrayList<ClearOptionsDialog.Option> options = new ArrayList<ClearOptionsDialog.Option>();
		int length = ContactTypeLabels.EVENT_TYPE_NAMES.length;
		int checkedItem = -1;
		for (int i = 0; i < length; i++) {
			String key = ContactTypeLabels.EVENT_TYPE_NAMES[i];
			if (ContactTypeLabels.EVENT_TYPES[i] == 0) {
				options.add(new ClearOptionsDialog.Option(getRString(key), true, event.getLabel()));
			} else {
				options.add(new ClearOptionsDialog.Option(getRString(key)));
			}
			if (event.getType() == ContactTypeLabels.EVENT_TYPES[i]) {
				checkedItem = i;
			}
		}
		dialog.setDialogTitle(title);
		dialog.setOptions(null, hint, 0, options, checkedItem);
	}
	
	@Override
	protected void onLabelSelected(ClearOptionsDialog.Selection selection) {
		line2Text.setText(selection.text);
		labelText.setText(selection.text);
		// As in the other rows, the index must line up with EVENT_TYPES, and only type 0 keeps the
		// selected text as its custom label.
		int type = ContactTypeLabels.EVENT_TYPES[selection.index];
		((ContactEventBean)bean).setType(type);
		if (type == 0) {
			((ContactEventBean)bean).setLabel(selection.text);
		} else {
			((ContactEventBean)bean).setLabel(null);
		}
	}
	
	@Override
	protected void onItemClick() {
		ContactEventBean event = (ContactEventBean)bean;
		int typeResource = ContactsContract.CommonDataKinds.Event.getTypeResource(event.getType());
		
		if (dateDialog == null) {
			// On confirm, the picked date replaces the bean's date and setEditing is called with
			// the unchanged editing flag.
			dateDialog = new DateInputDialog(getContext(), new ConfirmListener() {
				@Override
				public void onConfirm() {
					((ContactEventBean)bean).setDate(dateDialog.getDate(""));
					setEditing(editing);
				}
			});
		}
		// show is called before the title and date are set, so each click refills the reused
		// dialog with this row's current values.
		dateDialog.show();
		dateDialog.setTitleText(getResources().getString(typeResource));
		// The dialog receives the display form of the date, with "-" as the separator.
		dateDialog.setDate(formatDate(event.getDate()), "-");
	}
	
	private String formatDate(String value) {
		String date = "";
		// A null or empty value gives an empty string.
		if (TextUtils.isEmpty(value)) {
			return date;
		}
		date = value;
		// If parsing as yyyyMMdd fails or formatting returns nothing, the original string is
		// returned unchanged.
		Date parsed = DateUtils.getDateByFormat(value, "yyyyMMdd");
		if (parsed != null) {
			String formatted = DateUtils.getStringByFormat(parsed.getTime(), DateUtils.dateFormatYMD);
			if (!TextUtils.isEmpty(formatted)) {
				date = formatted;
			}
		}
		return date;
	}
}
