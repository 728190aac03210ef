/*
 * Read-only contact row for the account a contact belongs to. It shows the bean title and account
 * type as plain text, and editing, label choice, deletion and item clicks are all turned off.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;

/** 
 * @ClassName ContactAccountView
 * 
 * @Description 联系人所属账户
 */
public class ContactAccountView extends ContactItemView {
	public ContactAccountView(Context context) {
		super(context);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// editable is set after super.initViews, so this row stays non-editable whatever the
		// parent set.
		editable = false;
	}
	
	@Override
	public boolean isValid() {
		// Validity depends on the account name only; an empty type does not hide the row.
		String value = ((ContactAccountBean)bean).getName();
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void refresh() {
		ContactAccountBean account = (ContactAccountBean)bean;
		line1Text.setText(bean.getBTitle());
		line2Text.setText(account.getType());
		
		labelText.setText(getRString("backup_contact_account_belong_to"));
		
		contentText1.setText(bean.getBTitle());
		contentText2.setText(account.getType());
		
		// INVISIBLE hides the arrow but keeps its space in the layout.
		downIcon.setVisibility(View.INVISIBLE);

		contentEdit.setVisibility(View.GONE);
		contentText1.setVisibility(View.VISIBLE);
		contentText2.setVisibility(View.VISIBLE);
		
		// A row with no name is hidden unless editing is on.
		if (!editing && !isValid()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		// Disabling the delete icon keeps the account row from being removed.
		deleteIcon.setEnabled(false);
	}
	
	/**
	 * This override and the three below are empty, so this row ignores text changes, label
	 * dialogs, label choices and clicks.
	 */
	@Override
	protected void onContentTextChanged(String text) {
	}
	
	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
	}
	
	@Override
	protected void onLabelSelected(ClearOptionsDialog.Selection selection) {
	}
	
	@Override
	protected void onItemClick() {
	}
}
