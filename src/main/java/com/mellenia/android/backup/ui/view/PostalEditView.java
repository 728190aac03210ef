/*
 * Shows and edits one postal address of a contact as a single text row. refresh fills the row from
 * the bean's title and type label, and typed text is written into the bean. The type is chosen
 * through showLabelDialog and onLabelSelected using the postal tables in ContactTypeLabels.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

import java.util.ArrayList;

public class PostalEditView extends ContactItemView {
	
	public PostalEditView(Context context) {
		super(context);
	}

	@Override
	public boolean isValid() {
		final ContactStructuredPostalBean postal = (ContactStructuredPostalBean)this.bean;
		// Valid when any of eight address parts is non-empty, even though this row writes only
		// address and street.
		return !TextUtils.isEmpty(postal.getAddress())
				|| !TextUtils.isEmpty(postal.getCity())
				|| !TextUtils.isEmpty(postal.getCountry())
				|| !TextUtils.isEmpty(postal.getNeighborhood())
				|| !TextUtils.isEmpty(postal.getPobox())
				|| !TextUtils.isEmpty(postal.getPostcode())
				|| !TextUtils.isEmpty(postal.getRegion())
				|| !TextUtils.isEmpty(postal.getStreet());
	}

	@Override
	protected void refresh() {
		final ContactStructuredPostalBean postal = (ContactStructuredPostalBean)this.bean;

		// Shared by the second line and the label view, so both show the same type text.
		final String typeText = ContactTypeLabels.getPostalLabel(getContext(), postal.getType(), postal.getLabel());

		line1Text.setText(bean.getBTitle());
		line2Text.setText(typeText);

		contentEdit.setText(bean.getBTitle());

		labelText.setText(typeText);

		contentEdit.setHint(getRString("backup_contact_address"));

		setCursorEnd(contentEdit, bean.getBTitle());

		// While editing, an empty row stays visible for input. Otherwise the row shows only when
		// some address part is set.
		if (editing || isValid()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onContentTextChanged(String text) {
		final ContactStructuredPostalBean postal = (ContactStructuredPostalBean)this.bean;
		// The one free-text field writes the same string into both address and street. The other
		// parts keep their loaded values.
		postal.setAddress(text);
		postal.setStreet(text);
	}

	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		final ContactStructuredPostalBean postal = (ContactStructuredPostalBean)this.bean;

		final String title = getRString("backup_contact_postal_type");
    	final String hint = getRString("backup_contact_postal_type");
        // Passed as -1 when the bean's type is not in postalTypes.
        int check = -1;

    	final ArrayList<ClearOptionsDialog.OptionItem> items = new ArrayList<ClearOptionsDialog.OptionItem>();

    	final int count = ContactTypeLabels.postalKeys.length;
    	for(int i = 0; i < count; i++) {
    		final String key = ContactTypeLabels.postalKeys[i];
    		// The entry whose type is 0 carries a true flag and the current custom label.
    		if(ContactTypeLabels.postalTypes[i] == 0) {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key), true, postal.getLabel()));
    		} else {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key)));
    		}

    		if(postal.getType() == ContactTypeLabels.postalTypes[i]) {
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

		// item.index lines up with postalTypes because the options were built in that order. A
		// type of 0 stores the chosen text as the label, and other types clear it.
		final int type = ContactTypeLabels.postalTypes[item.index];
		((ContactStructuredPostalBean)bean).setType(type);
		if(type == 0) {
			((ContactStructuredPostalBean)bean).setLabel(item.text);
		} else {
			((ContactStructuredPostalBean)bean).setLabel(null);
		}
	}
}
