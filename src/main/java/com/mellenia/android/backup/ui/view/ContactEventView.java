package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;
import com.mellenia.android.ui.dialog.DateInputDialog;
import com.mellenia.android.ui.listener.ConfirmListener;

import java.util.ArrayList;
import java.util.Date;

/** 
 * @ClassName ContactEventView
 * 
 * @Description 事件
 */
public class ContactEventView extends ContactItemView {
	private DateInputDialog dateDialog = null;
	
	public ContactEventView(Context context) {
		super(context);
	}
	
	@Override
	public boolean isValid() {
		String value = ((ContactEventBean)bean).getDate();
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return true;
	}

	@Override
	protected void refresh() {
		ContactEventBean bean_ = (ContactEventBean)bean;
		// Shown as formatted text. The date is not typed; it changes through the dialog opened by
		// onItemClick.
		String date = formatDate(bean_.getDate());
		int labelId = ContactsContract.CommonDataKinds.Event.getTypeResource(bean_.getType());
		
        line2Text.setText(labelId);
        line1Text.setText(date);

        labelText.setText(labelId);
        contentText.setText(date);

		// The edit field is hidden because the date can only be changed through the dialog.
		contentEdit.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
		
		if (!editing && !isValid()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onTextChanged2(String text) {
		((ContactEventBean)bean).setDate(text);
	}
	
	@Override
	protected void showLabelDialog(ClearOptionsDialog cod2) {
		ContactEventBean bean_ = (ContactEventBean)bean;
		String title1 = getRString("backup_contact_event_type");
		String title2 = getRString("backup_contact_event_type");
		ArrayList<ClearOptionsDialog.Option> data = new ArrayList<ClearOptionsDialog.Option>();
		int length = ContactTypeLabels.EVENT_TYPE_NAMES.length;
		int curId = -1;
		for (int i = 0; i < length; i++) {
			String res = ContactTypeLabels.EVENT_TYPE_NAMES[i];
			// Type 0 is the custom type. Its option carries the current custom label.
			if (ContactTypeLabels.EVENT_TYPES[i] == 0) {
				data.add(new ClearOptionsDialog.Option(getRString(res), true, bean_.getLabel()));
			} else {
				data.add(new ClearOptionsDialog.Option(getRString(res)));
			}
			if (((ContactEventBean)bean).getType() == ContactTypeLabels.EVENT_TYPES[i]) {
				curId = i;
			}
		}
		cod2.setDialogTitle(title1);
		cod2.setOptions(null, title2, 0, data, curId);
	}
	
	@Override
	protected void onLabelSelected(ClearOptionsDialog.Selection selection) {
		line2Text.setText(selection.text);
		labelText.setText(selection.text);
		// selection.index indexes EVENT_TYPES, so the option order must match that array.
		int type = ContactTypeLabels.EVENT_TYPES[selection.index];
		((ContactEventBean)bean).setType(type);
		if (type == 0) {
			((ContactEventBean)bean).setLabel(selection.text);
		} else {
			((ContactEventBean)bean).setLabel(null);
		}
	}
	
	@Override
	protected void onItemClick() {
		ContactEventBean bean_ = (ContactEventBean)bean;
		int typeResource = ContactsContract.CommonDataKinds.Event.getTypeResource(bean_.getType());
		
		// The dialog is created once and reused. Its confirm handler reads the bean at confirm
		// time and stores the result of getDate("") as is.
		if (dateDialog == null) {
			dateDialog = new DateInputDialog(getContext(), new ConfirmListener() {
				@Override
				public void onConfirm() {
					((ContactEventBean)bean).setDate(dateDialog.getDate(""));
					// Re-applying the current editing state redraws the row with the new date.
					setEditing(editing);
				}
			});
		}
		// The title and date are applied after show(), on every open.
		dateDialog.show();
		dateDialog.setTitleText(getResources().getString(typeResource));
		dateDialog.setDate(formatDate(bean_.getDate()), "-");
	}
	
	/**
	 * Turns a stored eight-digit year-month-day value into DateUtils.dateFormatYMD. Empty input
	 * gives "", and a value that cannot be parsed is shown as stored.
	 */
	private String formatDate(String value) {
		String date = "";
		if (TextUtils.isEmpty(value)) {
			return date;
		}
		date = value;
		Date date_ = DateUtils.getDateByFormat(value, "yyyyMMdd");
		if (date_ != null) {
			String strDate = DateUtils.getStringByFormat(date_.getTime(), DateUtils.dateFormatYMD);
			if (!TextUtils.isEmpty(strDate)) {
				date = strDate;
			}
		}
		return date;
	}
}
