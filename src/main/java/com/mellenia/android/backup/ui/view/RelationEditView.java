/*
 * Shows and edits one relation entry of a contact, meaning a related person's name with a relation
 * type. refresh copies the bean into the row's text views and edit box, and onContentTextChanged
 * writes typed text into the bean's name. showLabelDialog and onLabelSelected choose the type from
 * the relation tables in ContactTypeLabels, keeping the bean's type and custom label consistent.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

import java.util.ArrayList;

public class RelationEditView extends ContactItemView {
	
	public RelationEditView(Context context) {
		super(context);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(((ContactRelationBean)this.bean).getName());
	}

	@Override
	protected void refresh() {
		final ContactRelationBean relation = (ContactRelationBean)this.bean;

		// Used for both the second line and the label view.
		String typeText = ContactTypeLabels.getRelationLabel(getContext(), relation.getType(), relation.getLabel());

		line1Text.setText(bean.getBTitle());
		line2Text.setText(typeText);

		contentEdit.setText(bean.getBTitle());

		labelText.setText(typeText);

		contentEdit.setHint(getRString("backup_contact_relation"));

		setCursorEnd(contentEdit, bean.getBTitle());

		// While editing, the row stays visible with an empty name so one can be entered. Otherwise
		// an empty name hides it.
		if (editing || isValid()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onContentTextChanged(String text) {
		((ContactRelationBean)this.bean).setName(text);
	}

	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		final ContactRelationBean relation = (ContactRelationBean)this.bean;

		final String title = getRString("backup_contact_relation_type");
    	final String hint = getRString("backup_contact_relation_type");
        // Stays -1 when the bean's type matches no entry of relationTypes.
        int check = -1;

    	final ArrayList<ClearOptionsDialog.OptionItem> items = new ArrayList<ClearOptionsDialog.OptionItem>();

    	final int count = ContactTypeLabels.relationKeys.length;
    	for(int i = 0; i < count; i++) {
    		final String key = ContactTypeLabels.relationKeys[i];
    		// The entry whose type is 0 is built with a true flag and the bean's current label.
    		if(ContactTypeLabels.relationTypes[i] == 0) {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key), true, relation.getLabel()));
    		} else {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key)));
    		}

    		if(relation.getType() == ContactTypeLabels.relationTypes[i]) {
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

		// The index maps into relationTypes because the options were added in that order. Type 0
		// keeps the chosen text as the label, and any other type clears it.
		final int type = ContactTypeLabels.relationTypes[item.index];
		((ContactRelationBean)bean).setType(type);
		if(type == 0) {
			((ContactRelationBean)bean).setLabel(item.text);
		} else {
			((ContactRelationBean)bean).setLabel(null);
		}
	}
}
