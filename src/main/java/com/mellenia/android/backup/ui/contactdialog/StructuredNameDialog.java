/*
 * Edits a contact's family and given name in a full-screen dialog. The views are bound in
 * onCreate, setStructuredName fills them and getStructuredName reads them back. OK proceeds only
 * when at least one of the two names is filled, then calls the argument-less confirm listener and
 * dismisses. Cancel and the header listener dismiss without calling it.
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

import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;

public class StructuredNameDialog extends BaseResDialog {
	public StructuredNameDialog(Context context, ConfirmListener listener) {
		super(context);
		
		this.callback = listener;
	}

	private HeadTitleView headTitleView = null;
	private EditText familyNameEdit = null;
	private EditText givenNameEdit = null;
	private Button okButton = null;
	private Button cancelButton = null;
	
	private ConfirmListener callback = null;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Window window = getWindow();
		window.setContentView(this.getResLayout("dialog_contact_structured_name"));

		this.headTitleView = (HeadTitleView) window.findViewById(this.getResId("head_title_view"));
		// The resource names family_name and given_name must exist in the
		// dialog_contact_structured_name layout.
		this.familyNameEdit = (EditText) window.findViewById(this.getResId("family_name"));
		this.givenNameEdit = (EditText) window.findViewById(this.getResId("given_name"));

		this.okButton = (Button) window.findViewById(this.getResId("btnOK"));
		this.cancelButton = (Button) window.findViewById(this.getResId("btnCancel"));
		
		this.okButton.setOnClickListener(this.okListener);
		this.cancelButton.setOnClickListener(this.cancelListener);

		this.setupHeader(this.getRString("app_name"));
    }
	
	public void setupHeader(String title) {
		this.headTitleView.setTitle(title);
		
		this.headTitleView.setButtonLeft(null, View.GONE);
		
		// 标题样式
		this.headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		
		this.headTitleView.setListener(this.dismissListener);
	}
	
	/**
	 * 取回Dialog的内容
	 */
	public ContactStructuredNameBean getStructuredName() {
		// The two fields are stored as the phonetic family and given names of the bean, not the
		// plain name fields; a new bean is built on each call.
		ContactStructuredNameBean name = new ContactStructuredNameBean();
		
		name.setPhoneticFamilyName(this.familyNameEdit.getEditableText().toString());
		name.setPhoneticGivenName(this.givenNameEdit.getEditableText().toString());
		
		return name;
	}

	/**
	 * 修改Dialog内容
	 */
	public void setStructuredName(String familyName, String givenName) {
		// Requires onCreate to have run, since the fields are null until then.
		this.fillText(this.familyNameEdit, familyName);
		this.fillText(this.givenNameEdit, givenName);
		
		if(!TextUtils.isEmpty(familyName)) {
			this.familyNameEdit.setSelection(familyName.length());
		}
	}

	private void fillText(EditText editText, String text) {
		// Null or empty input clears the field; non-empty input such as "Lee" leaves the caret at
		// index 3.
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
			String familyName = StructuredNameDialog.this.familyNameEdit.getEditableText().toString();
			String givenName = StructuredNameDialog.this.givenNameEdit.getEditableText().toString();
			// With both fields empty the click is ignored and the dialog stays open.
			if(TextUtils.isEmpty(familyName) && TextUtils.isEmpty(givenName)) {
				return ;
			}
			
			// Dismissal follows whether or not a callback was supplied.
			if(StructuredNameDialog.this.callback != null) {
				StructuredNameDialog.this.callback.onConfirm();
			}
			
			StructuredNameDialog.this.dismiss();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StructuredNameDialog.this.dismiss();
		}
	};
}
