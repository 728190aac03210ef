/*
 * Shows the phonetic parts of a contact's structured name as one read-only line and edits them
 * through a StructuredNameDialog. refresh joins the family, middle and given parts and hides the
 * row when all of them are empty. The delete listener clears all three parts, hides the row and
 * notifies removeCallback. initViews turns off inline editing, and the label dialog and text hooks
 * are empty.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.ui.contactdialog.StructuredNameDialog;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

public class StructuredNameEditView extends ContactItemView {

	/**
	 * Created on the first click and reused. Its confirm callback reads the current bean and the
	 * dialog's entered values.
	 */
	private StructuredNameDialog nameDialog = null;

	public StructuredNameEditView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Set after the base setup in super.initViews has run.
		this.editable = false;
	}

	@Override
	public boolean isValid() {
		final ContactStructuredNameBean name = (ContactStructuredNameBean)this.bean;
		if(TextUtils.isEmpty(name.getPhoneticFamilyName())
				&& TextUtils.isEmpty(name.getPhoneticMiddleName())
				&& !TextUtils.isEmpty(name.getPhoneticGivenName())) {
		}
		// 始终视为有效
		return true;
	}

	/**
	 * Clears all three phonetic parts, including the middle one the dialog does not edit. It then
	 * hides the row and calls removeCallback when one is set.
	 */
	private OnClickListener nameClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final ContactStructuredNameBean name = (ContactStructuredNameBean) bean;
			name.setPhoneticFamilyName(null);
			name.setPhoneticMiddleName(null);
			name.setPhoneticGivenName(null);

			setVisibility(View.GONE);
			if(removeCallback != null) {
				removeCallback.onRemove();
			}
		}
	};

	@Override
	protected void refresh() {
		final ContactStructuredNameBean name = (ContactStructuredNameBean) this.bean;

        // Joins the non-empty parts with single spaces. Example: family "Li", middle empty, given
        // "Ming" gives "Li Ming"; all parts empty gives an empty string.
        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(name.getPhoneticFamilyName())) {
        	sb.append(name.getPhoneticFamilyName());
        }
        if(!TextUtils.isEmpty(name.getPhoneticMiddleName())) {
        	if(sb.length() > 0) {
        		sb.append(" ");
        	}
        	sb.append(name.getPhoneticMiddleName());
        }
        if(!TextUtils.isEmpty(name.getPhoneticGivenName())) {
        	if(sb.length() > 0) {
        		sb.append(" ");
        	}
        	sb.append(name.getPhoneticGivenName());
        }

		labelText.setText(getRString("backup_contact_name_pinyin"));
		line1Text.setText(sb.toString());
		line2Text.setText(getRString("backup_contact_name_pinyin"));

		this.contentText.setText(sb.toString());

		// The line is display-only: the down arrow is made invisible and the edit box is hidden.
		downIcon.setVisibility(View.INVISIBLE);
		contentEdit.setVisibility(View.GONE);

		this.contentText.setVisibility(View.VISIBLE);
		// An empty result shows the placeholder in gray and hides the row even while editing.
		if(TextUtils.isEmpty(sb.toString())) {
			this.contentText.setText(getRString("backup_contact_name_pinyin"));
			this.contentText.setTextColor(Color.GRAY);
			setVisibility(View.GONE);
		} else {
			this.contentText.setTextColor(Color.BLACK);
			setVisibility(View.VISIBLE);
		}

		if(editing) { // 编辑状态才响应删除点击
			deleteIcon.setOnClickListener(this.nameClickListener);
		}
	}

	@Override
	protected void onContentTextChanged(String text) {
	}

	@Override
	protected void onItemClick() {
		final ContactStructuredNameBean name = (ContactStructuredNameBean) this.bean;

		if(nameDialog == null) {
			nameDialog = new StructuredNameDialog(getContext(), new ConfirmListener() {
				
				@Override
				public void onConfirm() {
					final ContactStructuredNameBean name = (ContactStructuredNameBean) StructuredNameEditView.this.bean;
					final ContactStructuredNameBean entered = nameDialog.getStructuredName();

					// Only the family and given parts are copied back; the middle part keeps its
					// previous value.
					name.setPhoneticFamilyName(entered.getPhoneticFamilyName());
					name.setPhoneticGivenName(entered.getPhoneticGivenName());

					// Calls setEditing with the unchanged editing flag once the bean has been
					// updated.
					StructuredNameEditView.this.setEditing( StructuredNameEditView.this.editing );
				}
				
			});
		}

		nameDialog.show();
		nameDialog.setupHeader(getRString("backup_contact_name_pinyin"));
		// The dialog is shown first and then filled with only the family and given parts.
		nameDialog.setStructuredName(name.getPhoneticFamilyName(), name.getPhoneticGivenName());
	}

	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
	}

	@Override
	protected void onLabelSelected(ClearOptionsDialog.Selection item) {
	}

}
