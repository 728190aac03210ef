/*
 * Editable contact row for one email address held in a ContactEmailBean. refresh copies the
 * address and its type label into the display and edit views. onContentTextChanged writes typed
 * text back to the bean and adds or removes rows as the field fills or empties. showLabelDialog
 * and onLabelSelected let the user pick the address type from the parallel EMAIL_TYPE_NAMES and
 * EMAIL_TYPES arrays in ContactTypeLabels.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

import java.util.ArrayList;

/** 
 * @ClassName ContactEmailView
 * 
 * @Description 邮件地址
 */
public class ContactEmailView extends ContactItemView {
	public ContactEmailView(Context context) {
		super(context);
	}
	
	@Override
	public boolean isValid() {
		String value = ((ContactEmailBean)bean).getData();
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return true;
	}

	@Override
	protected void refresh() {
		// The email icon is turned on when a title exists; this method never hides it.
		if (!TextUtils.isEmpty(bean.getBTitle())) {
			emailIcon.setVisibility(View.VISIBLE);
		}
		ContactEmailBean email = (ContactEmailBean)bean;
		String label = ContactTypeLabels.getEmailLabel(getContext(), email.getType(), email.getLabel());
		line1Text.setText(bean.getBTitle());
		line2Text.setText(label);
		
		contentEdit.setText(bean.getBTitle());
		labelText.setText(label);
		
		itemView.setTag(email.getData());
		emailIcon.setTag(email.getData());
		
		contentEdit.setHint(getRString("backup_contact_email"));
		
		setCursorEnd(contentEdit, bean.getBTitle());
		
		// A row with no address is hidden outside editing, but stays visible while editing so it
		// can be filled in.
		if (!editing && !isValid()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onContentTextChanged(String text) {
		ContactEmailBean email = (ContactEmailBean)bean;
		String oldText = email.getData();
		// Clearing a filled address removes this row from its container, and the bean keeps its
		// old data.
		if (!TextUtils.isEmpty(oldText) && TextUtils.isEmpty(text)) {
			container.removeView(this);
		} else if (TextUtils.isEmpty(oldText) && !TextUtils.isEmpty(text)) {
			// Typing into an empty row attaches a new blank TYPE_HOME row, so another empty slot
			// appears, then stores the text.
			attachTo(getContext(), removeCallback, loadingView, container, viewType, new ContactEmailBean(ContactsContract.CommonDataKinds.Email.TYPE_HOME), editing);
			email.setData(text);
		} else {
			email.setData(text);
		}
	}
	
	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		ContactEmailBean email = (ContactEmailBean)bean;
		String title = getRString("backup_contact_email_type");
		String hint = getRString("backup_contact_email_type");
		ArrayList<ClearOptionsDialog.Option> options = new ArrayList<ClearOptionsDialog.Option>();
		int length = ContactTypeLabels.EMAIL_TYPE_NAMES.length;
		int checkedItem = -1;
		for (int i = 0; i < length; i++) {
			String key = ContactTypeLabels.EMAIL_TYPE_NAMES[i];
			// Type 0 is the custom type in ContactsContract. That option is built with true and
			// the bean's current label, and every other option is built from its name only.
			if (ContactTypeLabels.EMAIL_TYPES[i] == 0) {
				options.add(new ClearOptionsDialog.Option(getRString(key), true, email.getLabel()));
			} else {
				options.add(new ClearOptionsDialog.Option(getRString(key)));
			}
			// checkedItem stays -1 when the bean's type matches no entry.
			if (email.getType() == ContactTypeLabels.EMAIL_TYPES[i]) {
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
		// selection.index indexes EMAIL_TYPES directly, so the dialog options must stay in the
		// same order as that array.
		int type = ContactTypeLabels.EMAIL_TYPES[selection.index];
		((ContactEmailBean)bean).setType(type);
		// Only a custom type keeps the selected text as its label; any other type clears the label
		// to null.
		if (type == 0) {
			((ContactEmailBean)bean).setLabel(selection.text);
		} else {
			((ContactEmailBean)bean).setLabel(null);
		}
	}
	
	@Override
	protected void onItemClick() {
	}
}
