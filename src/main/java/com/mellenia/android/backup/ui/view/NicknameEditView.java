/*
 * Shows and edits one nickname entry of a contact as a row in the contact item list. refresh
 * copies the nickname bean into the row's text views and edit box, and onContentTextChanged writes
 * typed text back into the bean's name. showLabelDialog and onLabelSelected let the user pick the
 * nickname type from the ContactTypeLabels tables, and they keep the bean's type and custom label
 * in step.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

import java.util.ArrayList;

public class NicknameEditView extends ContactItemView {
	
	public NicknameEditView(Context context) {
		super(context);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(((ContactNicknameBean)this.bean).getName());
	}

	@Override
	protected void refresh() {
		final ContactNicknameBean nickname = (ContactNicknameBean)this.bean;

		// Resolved once and used for both the second line and the label view, so the two show the
		// same text after each refresh.
		String typeText = ContactTypeLabels.getNicknameLabel(getContext(), nickname.getType(), nickname.getLabel());

		line1Text.setText(bean.getBTitle());
		line2Text.setText(typeText);

		contentEdit.setText(bean.getBTitle());

		labelText.setText(typeText);

		contentEdit.setHint(getRString("backup_contact_nick"));

		setCursorEnd(contentEdit, bean.getBTitle());

		// While editing, the row stays visible even with an empty name so one can be typed in.
		// Outside editing, an empty name hides the row.
		if (editing || isValid()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onContentTextChanged(String text) {
		((ContactNicknameBean)this.bean).setName(text);
	}

	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		final ContactNicknameBean nickname = (ContactNicknameBean)this.bean;

		final String title = getRString("backup_contact_nick_type");
    	final String hint = getRString("backup_contact_nick_type");
        // Passed to setupOptions as -1 when the bean's type matches no entry in nicknameTypes.
        int check = -1;

    	final ArrayList<ClearOptionsDialog.OptionItem> items = new ArrayList<ClearOptionsDialog.OptionItem>();

    	final int count = ContactTypeLabels.nicknameKeys.length;
    	for(int i = 0; i < count; i++) {
    		final String key = ContactTypeLabels.nicknameKeys[i];
    		// The entry whose type is 0 is built with a true flag and the bean's current label.
    		// Every other entry gets only its text.
    		if(ContactTypeLabels.nicknameTypes[i] == 0) {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key), true, nickname.getLabel()));
    		} else {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key)));
    		}

    		if(nickname.getType() == ContactTypeLabels.nicknameTypes[i]) {
    			check = i;
    		}
    	}

        dialog.setupHeader(title);
        dialog.setupOptions(null
        		, hint
        		, 0
        		, items
        		, check);
	}

	@Override
	protected void onItemClick() {
	}

	@Override
	protected void onLabelSelected(final ClearOptionsDialog.Selection item) {
		line2Text.setText(item.text);
		labelText.setText(item.text);

		// The option list was built in nicknameTypes order, so item.index indexes that array
		// directly. A type of 0 keeps the chosen text as the custom label, and any other type
		// clears the label.
		final int type = ContactTypeLabels.nicknameTypes[item.index];
		((ContactNicknameBean)bean).setType(type);
		if(type == 0) {
			((ContactNicknameBean)bean).setLabel(item.text);
		} else {
			((ContactNicknameBean)bean).setLabel(null);
		}
	}
}
