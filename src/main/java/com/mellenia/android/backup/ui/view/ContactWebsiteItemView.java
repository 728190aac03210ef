/*
 * Edits a contact's website as a row: isValid requires a non-empty URL, refresh fills both the
 * read-only and edit layouts and hides the row when it is neither valid nor editing. Typing stores
 * the URL, and choosing a label maps the dialog index through ContactTypeLabels.labelTypes into
 * the bean's type and label.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.util.contact.ContactTypeLabels;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

import java.util.ArrayList;

public class ContactWebsiteItemView extends ContactItemView {
	public ContactWebsiteItemView(Context context) {
		super(context);
	}
	
	/**
	 * TextUtils.isEmpty is true for both null and "", so either value makes the row invalid.
	 */
	public boolean isValid() {
		ContactWebsiteBean websiteBean = (ContactWebsiteBean)this.bean;
		
		return !TextUtils.isEmpty(websiteBean.getUrl());
	}
	
	@Override
	protected void refresh() {
		ContactWebsiteBean bean = (ContactWebsiteBean)this.bean;
		
		String type = ContactTypeLabels.getTypeLabel(this.getContext(), bean.getType(), bean.getLabel());
		
		this.line1Text.setText(this.bean.getBTitle());
		this.line2Text.setText(type);
		
		this.contentEdit.setText(this.bean.getBTitle());
		this.labelText.setText(type);
		
		this.contentEdit.setHint(getRString("backup_contact_web"));
		this.setCursorEnd(this.contentEdit, this.bean.getBTitle());
		
		// For example, a bean with an empty URL is shown while editing but becomes GONE when
		// editing ends.
		if(this.editing || this.isValid()){
			this.setVisibility(View.VISIBLE);
		}else{
			this.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onItemClick() {
	}

	@Override
	protected void onContentTextChanged(String text) {
		((ContactWebsiteBean)this.bean).setUrl(text);
	}

	@Override
	protected void onLabelSelected(ClearOptionsDialog.Selection result) {
		this.line2Text.setText(result.text);
		this.labelText.setText(result.text);
		
		// The dialog index maps into labelTypes by position, so options must be listed in the same
		// order as labelTypes, which showLabelDialog does.
		int type = ContactTypeLabels.labelTypes[result.index];
		((ContactWebsiteBean)this.bean).setType(type);
		// type 0 carries a user-defined label
		if(type == 0){
			((ContactWebsiteBean)this.bean).setLabel(result.text);
		}else{
			((ContactWebsiteBean)this.bean).setLabel(null);
		}
	}
	
	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		ContactWebsiteBean bean = (ContactWebsiteBean)this.bean;
		
		String title = getRString("backup_contact_web_type");
		String headerIndicator = getRString("backup_contact_web_type");
		
		ClearOptionsDialog.Option[] items = null;
		int checkedItem = -1;
		
		ArrayList<ClearOptionsDialog.Option> list = new ArrayList<ClearOptionsDialog.Option>();
		int labelCount = ContactTypeLabels.labelKeys.length;
		
		String label;
		// Builds one option per labelKeys entry; only the type 0 entry is an editable option
		// seeded with the bean's current label.
		for(int i=0;i<labelCount;i++){
			label = ContactTypeLabels.labelKeys[i];
			
			if(ContactTypeLabels.labelTypes[i] == 0){
				list.add(new ClearOptionsDialog.Option(getRString(label), true, bean.getLabel()));
			}else{
				list.add(new ClearOptionsDialog.Option(getRString(label)));
			}
			
			// checkedItem is the last index whose type equals the bean's type; for example, a bean
			// type equal to labelTypes[2] alone gives 2, and no match leaves -1.
			if(bean.getType() == ContactTypeLabels.labelTypes[i]){
				checkedItem = i;
			}
		}
		
		dialog.setHeaderTitle(title);
		dialog.setOptions(items, headerIndicator, 0, list, checkedItem);
	}
}
