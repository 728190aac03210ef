/*
 * Edits a contact's organization details (title, company, department, job and office location) in
 * a full-screen dialog. The views are looked up in onCreate, so setOrganization and
 * getOrganization work only after the dialog has been created, as by show(). OK proceeds only when
 * at least one of company, department, job or office location is filled. It then calls the confirm
 * listener, which gets no arguments, and dismisses, so the caller reads the values through
 * getOrganization. Cancel and the header listener only dismiss.
 */
package com.mellenia.android.backup.ui.contactdialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;

public class OrganizationDialog extends BaseResDialog {
	public OrganizationDialog(Context context, ConfirmListener listener) {
		super(context);
		
		// The listener may be null; okListener checks it before calling.
		this.callback = listener;
	}

	private HeadTitleView headTitleView = null;
	private EditText titleEdit = null;
	private EditText companyEdit = null;
	private EditText departmentEdit = null;
	private EditText jobEdit = null;
	private EditText officeLocationEdit = null;
	private Button okButton = null;
	private Button cancelButton = null;
	
	private ConfirmListener callback = null;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // Called before setContentView below, because Android requires window features to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Window window = getWindow();
		// The layout and every view below are looked up by resource-name strings, which must match
		// the names in this layout.
		window.setContentView(this.getResLayout("dialog_contact_organization"));

		this.headTitleView = (HeadTitleView) window.findViewById(this.getResId("head_title_view"));
		this.titleEdit = (EditText) window.findViewById(this.getResId("title"));
		this.companyEdit = (EditText) window.findViewById(this.getResId("company"));
		this.departmentEdit = (EditText) window.findViewById(this.getResId("department"));
		this.jobEdit = (EditText) window.findViewById(this.getResId("job"));
		this.officeLocationEdit = (EditText) window.findViewById(this.getResId("officelocation"));

		this.okButton = (Button) window.findViewById(this.getResId("btnOK"));
		this.cancelButton = (Button) window.findViewById(this.getResId("btnCancel"));
		
		this.okButton.setOnClickListener(this.okListener);
		this.cancelButton.setOnClickListener(this.cancelListener);

		// The header starts with the app name; setupHeader can be called again later to change it.
		this.setupHeader(this.getRString("app_name"));
    }
	
	public void setupHeader(String title) {
		this.headTitleView.setTitle(title);
		
		// The left header button is hidden; the header listener set below dismisses the dialog.
		this.headTitleView.setButtonLeft(null, View.GONE);
		
		// 标题样式
		this.headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		
		this.headTitleView.setListener(this.dismissListener);
	}
	
	/**
	 * 取回Dialog的内容
	 */
	public ContactOrganizationBean getOrganization() {
		// Builds a new bean on each call from the current text of the fields; an empty field gives
		// an empty string.
		ContactOrganizationBean organization = new ContactOrganizationBean();
		
		organization.setTitle(this.titleEdit.getEditableText().toString());
		organization.setCompany(this.companyEdit.getEditableText().toString());
		organization.setDepartment(this.departmentEdit.getEditableText().toString());
		organization.setJob(this.jobEdit.getEditableText().toString());
		organization.setOfficeLocation(this.officeLocationEdit.getEditableText().toString());
		
		return organization;
	}

	/**
	 * 修改Dialog内容
	 */
	public void setOrganization(String title, String company, String department, String job, String officeLocation) {
		this.fillText(this.titleEdit, title);
		this.fillText(this.companyEdit, company);
		this.fillText(this.departmentEdit, department);
		this.fillText(this.jobEdit, job);
		this.fillText(this.officeLocationEdit, officeLocation);
	}

	private void fillText(EditText editText, String text) {
		// Null or empty text clears the field; otherwise the caret is moved to the end, so "Sales"
		// leaves it at index 5.
		editText.setText(!TextUtils.isEmpty(text) ? text : "");
		if(!TextUtils.isEmpty(text)) {
			editText.setSelection(text.length());
		}
	}

	private BackListener dismissListener = new BackListener() {
		@Override
		public void onClick() {
			dismiss();
		}
	};
	
	private View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String company = OrganizationDialog.this.companyEdit.getEditableText().toString();
			String department = OrganizationDialog.this.departmentEdit.getEditableText().toString();
			String job = OrganizationDialog.this.jobEdit.getEditableText().toString();
			String officeLocation = OrganizationDialog.this.officeLocationEdit.getEditableText().toString();
			
			// Title is not part of this check, so a title alone does not let OK proceed; the
			// dialog stays open and shows no message.
			if(TextUtils.isEmpty(company) && TextUtils.isEmpty(department)
					&& TextUtils.isEmpty(job) && TextUtils.isEmpty(officeLocation)) {
				return ;
			}

			// Dismissal happens whether or not a callback was given, once the check passes.
			if(OrganizationDialog.this.callback != null) {
				OrganizationDialog.this.callback.onConfirm();
			}

			OrganizationDialog.this.dismiss();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrganizationDialog.this.dismiss();
		}
	};
}
