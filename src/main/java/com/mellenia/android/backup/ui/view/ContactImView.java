/*
 * Editable contact row for one instant-messaging entry held in a ContactImBean, showing the bean
 * title and its protocol label. Typed text is written back to the bean, and rows are added or
 * removed as the field fills or empties. The protocol is chosen from the parallel
 * IM_PROTOCOL_NAMES and IM_PROTOCOLS arrays in ContactTypeLabels.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

import java.util.ArrayList;

/** 
 * @ClassName ContactImView
 * 
 * @Description IM
 */
public class ContactImView extends ContactItemView {
	public ContactImView(Context context) {
		super(context);
	}
	
	@Override
	public boolean isValid() {
		String value = ((ContactImBean)bean).getData();
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return true;
	}

	@Override
	protected void refresh() {
		ContactImBean im = (ContactImBean)bean;
		// The label is built from both the protocol number and the bean's custom protocol text.
		String label = ContactTypeLabels.getImLabel(getContext(), im.getProtocol(), im.getCprotocol());
		line1Text.setText(bean.getBTitle());
		line2Text.setText(label);
		
		contentEdit.setText(bean.getBTitle());
		labelText.setText(label);
		
		contentEdit.setHint(getRString("backup_contact_chat"));
		
		setCursorEnd(contentEdit, bean.getBTitle());
		
		// A row with no data is hidden outside editing, but stays visible while editing so it can
		// be filled in.
		if (!editing && !isValid()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onContentTextChanged(String text) {
		ContactImBean im = (ContactImBean)bean;
		String oldText = im.getData();
		// Clearing a filled value removes this row. Filling an empty one first attaches a new
		// blank row preset to PROTOCOL_AIM, then stores the text.
		if (!TextUtils.isEmpty(oldText) && TextUtils.isEmpty(text)) {
			container.removeView(this);
		} else if (TextUtils.isEmpty(oldText) && !TextUtils.isEmpty(text)) {
			attachTo(getContext(), removeCallback, loadingView, container, viewType, new ContactImBean(ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM), editing);
			im.setData(text);
		} else {
			im.setData(text);
		}
	}
	
	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		ContactImBean im = (ContactImBean)bean;
		String title = getRString("backup_contact_chat_type");
		String hint = getRString("backup_contact_chat_type");
		ArrayList<ClearOptionsDialog.Option> options = new ArrayList<ClearOptionsDialog.Option>();
		int length = ContactTypeLabels.IM_PROTOCOL_NAMES.length;
		int checkedItem = -1;
		for (int i = 0; i < length; i++) {
			String key = ContactTypeLabels.IM_PROTOCOL_NAMES[i];
			// -1 is the custom protocol in ContactsContract, so that option is built with true and
			// the bean's current custom protocol name.
			if (ContactTypeLabels.IM_PROTOCOLS[i] == -1) {
				options.add(new ClearOptionsDialog.Option(getRString(key), true, im.getCprotocol()));
			} else {
				options.add(new ClearOptionsDialog.Option(getRString(key)));
			}
			// checkedItem stays -1 when the bean's protocol matches no entry.
			if (im.getProtocol() == ContactTypeLabels.IM_PROTOCOLS[i]) {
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
		// selection.index must line up with IM_PROTOCOLS. The selected text is kept as the custom
		// protocol name only for -1 and is set to null otherwise.
		int type = ContactTypeLabels.IM_PROTOCOLS[selection.index];
		((ContactImBean)bean).setProtocol(type);
		if (-1 == type) {
			((ContactImBean)bean).setCprotocol(selection.text);
		} else {
			((ContactImBean)bean).setCprotocol(null);
		}
	}
	
	@Override
	protected void onItemClick() {
	}
}
