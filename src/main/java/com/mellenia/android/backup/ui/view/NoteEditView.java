/*
 * Shows and edits a contact's free-text note as a single row. refresh puts the note into the text
 * views and edit box, and onContentTextChanged writes typed text back into the bean. The label and
 * click hooks are empty.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

public class NoteEditView extends ContactItemView {

	public NoteEditView(Context context) {
		super(context);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(((ContactNoteBean)this.bean).getNote());
	}

	@Override
	protected void refresh() {
		line1Text.setText(this.bean.getBTitle());
		// Multi-line, so a long note is not cut down to one line.
		line1Text.setSingleLine(false);
		line2Text.setText(getResString("backup_contact_note"));

		contentEdit.setText(bean.getBTitle());

		// The type selector is hidden because showLabelDialog here is empty.
		labelLayout.setVisibility(View.GONE);

		contentEdit.setHint(getRString("backup_contact_note"));

		setCursorEnd(contentEdit, bean.getBTitle());

		if (editing || isValid()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onContentTextChanged(String text) {
		((ContactNoteBean)this.bean).setNote(text);
	}

	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
	}

	@Override
	protected void onItemClick() {
	}

	@Override
	protected void onLabelSelected(final ClearOptionsDialog.Selection item) {
	}
}
