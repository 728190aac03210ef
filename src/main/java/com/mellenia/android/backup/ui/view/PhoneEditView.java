/*
 * Shows and edits one phone number of a contact. refresh builds the row, appends a carrier name
 * from MobileUtils to the type text, and tags the row and its action icons with the number.
 * onContentTextChanged keeps the bean's number in step with typing. It also adds or removes rows
 * in the container as the field goes from empty to filled or back. Unlike the sibling rows, the
 * type dialog asks ContactTypeLabels.hasCustomLabel which types take a custom label.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.common.MobileUtils;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

import java.util.ArrayList;

public class PhoneEditView extends ContactItemView {

	public PhoneEditView(Context context) {
		super(context);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(((ContactPhoneBean)this.bean).getNumber());
	}

	@Override
	protected void refresh() {
		// This method only makes the three action icons visible. It does not hide them when the
		// title is empty.
		if(!TextUtils.isEmpty(this.bean.getBTitle())) {
			phoneXjIcon.setVisibility(View.VISIBLE);
			messageIcon.setVisibility(View.VISIBLE);
			callIcon.setVisibility(View.VISIBLE);
		}

		final ContactPhoneBean phone = (ContactPhoneBean)this.bean;
		final String typeText = ContactTypeLabels.getPhoneLabel(getContext(), phone.getType(), phone.getLabel());

		final StringBuffer sb = new StringBuffer();
		sb.append(typeText);

		// 号码非空时追加运营商名称
		if(!TextUtils.isEmpty(phone.getNumber())) {
			MobileUtils.MobileFormat mobileFormat = new MobileUtils.MobileFormat(phone.getNumber());
			// A facilitator type of 0, 1 or 2 appends " | " and a carrier string resource. Any
			// other value leaves only the type text.
			switch (mobileFormat.getFacilitatorType()) {
			case 0:
				sb.append(" | " + getRString("chinamobile"));
				break;
			case 1:
				sb.append(" | " + getRString("chinaunicom"));
				break;
			case 2:
				sb.append(" | " + getRString("chinatelecom"));
				break;

			default:
				break;
			}
		}

		line1Text.setText(bean.getBTitle());
		line2Text.setText(sb.toString());

		contentEdit.setText(bean.getBTitle());

		labelText.setText(typeText);

		// The row and all three icons carry the current number as their view tag.
		itemView.setTag(phone.getNumber());
		phoneXjIcon.setTag(phone.getNumber());
		messageIcon.setTag(phone.getNumber());
		callIcon.setTag(phone.getNumber());

		contentEdit.setHint(getRString("backup_contact_phone"));

		setCursorEnd(contentEdit, bean.getBTitle());

		if (editing || isValid()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onContentTextChanged(String text) {
		final ContactPhoneBean phone = (ContactPhoneBean)bean;

		final String oldText = phone.getNumber();

		// Clearing a non-empty number removes this row from the container; the bean's number is
		// not updated in this branch.
		if(!TextUtils.isEmpty(oldText) && TextUtils.isEmpty(text)) {
			container.removeView(this);
		} else if(TextUtils.isEmpty(oldText) && !TextUtils.isEmpty(text)) {
			final ContactPhoneBean blankPhone = new ContactPhoneBean(1);
			ContactItemView.attachTo(getContext(), removeCallback, loadingView, container, viewType, blankPhone, editing);
			phone.setNumber(text);
		} else {
			phone.setNumber(text);
		}
	}

	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		final ContactPhoneBean phone = (ContactPhoneBean)this.bean;

		final String title = getRString("backup_contact_phone_type");
    	final String hint = getRString("backup_contact_phone_type");
        int check = -1;

    	final ArrayList<ClearOptionsDialog.OptionItem> items = new ArrayList<ClearOptionsDialog.OptionItem>();

    	final int count = ContactTypeLabels.phoneKeys.length;
    	for(int i = 0; i < count; i++) {
    		final String key = ContactTypeLabels.phoneKeys[i];
    		// hasCustomLabel, not a type value of 0, decides which entries get the true flag and
    		// the current label.
    		if(ContactTypeLabels.hasCustomLabel(ContactTypeLabels.phoneTypes[i])) {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key), true, phone.getLabel()));
    		} else {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key)));
    		}

    		if(phone.getType() == ContactTypeLabels.phoneTypes[i]) {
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

		// Uses the same index-to-type mapping as showLabelDialog. The label is kept only for types
		// that hasCustomLabel accepts, and cleared otherwise.
		final int type = ContactTypeLabels.phoneTypes[item.index];
		((ContactPhoneBean)bean).setType(type);
		if(ContactTypeLabels.hasCustomLabel(type)) {
			((ContactPhoneBean)bean).setLabel(item.text);
		} else {
			((ContactPhoneBean)bean).setLabel(null);
		}
	}

}
