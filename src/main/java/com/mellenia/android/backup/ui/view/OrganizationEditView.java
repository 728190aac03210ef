/*
 * Shows one organization entry of a contact, built from up to six fields of the bean. Changes go
 * through a separate OrganizationDialog instead of the inline edit box, which refresh hides.
 * refresh picks the first two non-empty fields for display. onItemClick opens a dialog that is
 * created once and reused, and its confirm callback copies values into the bean and calls refresh.
 * showLabelDialog and onLabelSelected handle the organization type against the ContactTypeLabels
 * tables.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.backup.ui.contactdialog.OrganizationDialog;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

import java.util.ArrayList;
import java.util.List;

public class OrganizationEditView extends ContactItemView {

	/**
	 * Created on the first onItemClick and reused afterwards. Its confirm listener reads this
	 * view's bean at confirm time, not at creation time.
	 */
	private OrganizationDialog organizationDialog = null;

	/**
	 * Scratch list reused by refresh, which clears and refills it each time. Its order decides
	 * which fields are shown first.
	 */
	private List<String> organizationValues = new ArrayList<String>();

	public OrganizationEditView(Context context) {
		super(context);
	}

	@Override
	public boolean isValid() {
		final ContactOrganizationBean organization = (ContactOrganizationBean)this.bean;

		// Valid when any one of the same six fields that refresh considers is non-empty.
		return !TextUtils.isEmpty(organization.getTitle())
				|| !TextUtils.isEmpty(organization.getCompany())
				|| !TextUtils.isEmpty(organization.getDepartment())
				|| !TextUtils.isEmpty(organization.getOfficeLocation())
				|| !TextUtils.isEmpty(organization.getJob())
				|| !TextUtils.isEmpty(organization.getPhoneticName())
				;
	}

	@Override
	protected void refresh() {
		final ContactOrganizationBean organization = (ContactOrganizationBean)this.bean;

		final String defaultType = ContactTypeLabels.getOrganizationLabel(getContext(), organization.getType(), organization.getLabel());

		String label1 = null;
		String label2 = null;

		// Fixed order: title, company, department, office location, job, phonetic name.
		organizationValues.clear();
		organizationValues.add(organization.getTitle());
		organizationValues.add(organization.getCompany());
		organizationValues.add(organization.getDepartment());
		organizationValues.add(organization.getOfficeLocation());
		organizationValues.add(organization.getJob());
		organizationValues.add(organization.getPhoneticName());

		// 取前两个非空的值
		for (String value : organizationValues) {
			if(TextUtils.isEmpty(value)) {
				continue;
			}

			// label1 takes the first non-empty value and label2 the second, so label2 is only set
			// after label1. Example: title and company empty, department "Sales", office location
			// empty, job "Engineer" gives label1 "Sales" and label2 "Engineer", and the loop stops
			// there.
			if(!TextUtils.isEmpty(label1)) {
				label2 = value;
				break;
			} else {
				label1 = value;
			}
		}

		// With two values, each gets its own content line and the single contentText is hidden.
		if(!TextUtils.isEmpty(label1) && !TextUtils.isEmpty(label2)) {
			line1Text.setText(label1);
			line2Text.setText(label2);

			contentText1.setText(label1);
			contentText2.setText(label2);

			contentText1.setVisibility(View.VISIBLE);
			contentText2.setVisibility(View.VISIBLE);

			contentText.setVisibility(View.GONE);
		} else {
			// With one value, the second line shows the organization type instead of a second
			// field.
			if(!TextUtils.isEmpty(label1)) {
				line1Text.setText(label1);
				line2Text.setText(defaultType);

				contentText.setText(label1);

				contentText.setVisibility(View.VISIBLE);

				contentText1.setVisibility(View.GONE);
				contentText2.setVisibility(View.GONE);
			} else if(!TextUtils.isEmpty(label2)) {
				line1Text.setText(label2);
				line2Text.setText(defaultType);

				contentText.setText(label2);

				contentText.setVisibility(View.VISIBLE);

				contentText1.setVisibility(View.GONE);
				contentText2.setVisibility(View.GONE);
			} else {
				// With nothing to show, the first line and contentText are cleared, but
				// contentText stays visible.
				line1Text.setText(null);
				contentText.setText(null);
				contentText.setVisibility(View.VISIBLE);

				contentText1.setVisibility(View.GONE);
				contentText2.setVisibility(View.GONE);
			}
		}

		labelText.setText(defaultType);

		// The inline editor is not used for organizations; changes come through onItemClick, and
		// onContentTextChanged is empty.
		contentEdit.setVisibility(View.GONE);

		if (editing || isValid()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onContentTextChanged(String text) {
	}

	@Override
	protected void showLabelDialog(ClearOptionsDialog dialog) {
		final ContactOrganizationBean organization = (ContactOrganizationBean)this.bean;

		final String title = getRString("backup_contact_organization_type");
    	final String hint = getRString("backup_contact_organization_type");
        // Passed as -1 when the bean's type matches none of organizationTypes.
        int check = -1;

    	final ArrayList<ClearOptionsDialog.OptionItem> items = new ArrayList<ClearOptionsDialog.OptionItem>();

    	final int count = ContactTypeLabels.organizationKeys.length;
    	for(int i = 0; i < count; i++) {
    		final String key = ContactTypeLabels.organizationKeys[i];
    		// The entry whose type is 0 carries a true flag and the current custom label.
    		if(ContactTypeLabels.organizationTypes[i] == 0) {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key), true, organization.getLabel()));
    		} else {
    			items.add(new ClearOptionsDialog.OptionItem(getRString(key)));
    		}

    		if(organization.getType() == ContactTypeLabels.organizationTypes[i]) {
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
		final ContactOrganizationBean organization = (ContactOrganizationBean)this.bean;

		// Built only once; later clicks reuse the same dialog and listener.
		if(organizationDialog == null) {
			organizationDialog = new OrganizationDialog(getContext(), new ConfirmListener() {
				
				@Override
				public void onConfirm() {
					final ContactOrganizationBean organization = (ContactOrganizationBean)OrganizationEditView.this.bean;
					final ContactOrganizationBean entered = organizationDialog.getOrganization(); 
					// Only title, company, department and office location are copied back. Job and
					// phonetic name on the bean are left unchanged.
					organization.setTitle(entered.getTitle());
					organization.setCompany(entered.getCompany());
					organization.setDepartment(entered.getDepartment());
					organization.setOfficeLocation(entered.getOfficeLocation());

					// Runs refresh again so the displayed lines follow the new values.
					refresh();
				}
				
			});
		}

		organizationDialog.show();
		organizationDialog.setupHeader(getRString("backup_contact_organization_company"));
		// Note the argument order: job is passed before office location.
		organizationDialog.setOrganization(organization.getTitle(), organization.getCompany()
				, organization.getDepartment(), organization.getJob(), organization.getOfficeLocation());
	}

	@Override
	protected void onLabelSelected(final ClearOptionsDialog.Selection item) {
		line2Text.setText(item.text);
		labelText.setText(item.text);

		// The options were built in organizationTypes order, so the index maps straight into that
		// array. Type 0 keeps the text as a custom label, and other types clear it.
		final int type = ContactTypeLabels.organizationTypes[item.index];
		((ContactOrganizationBean)bean).setType(type);
		if(type == 0) {
			((ContactOrganizationBean)bean).setLabel(item.text);
		} else {
			((ContactOrganizationBean)bean).setLabel(null);
		}
	}

}
