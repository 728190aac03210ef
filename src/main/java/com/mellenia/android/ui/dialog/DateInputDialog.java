/*
 * Picks a date with a DatePicker. setDate fills it from text such as "2015-03-07", and getDate
 * formats the picked date back with a given separator. OK calls the listener before closing, so
 * the listener can read getDate while the picker still holds the value.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.Calendar;

/**
 * 日期输入对话框
 */
public class DateInputDialog extends BaseResDialog {

	private HeadTitleView headTitleView = null;
	private DatePicker datePicker = null;
	private Button okButton = null;
	private Button cancelButton = null;
	
	private ConfirmListener callback = null;
	
	public DateInputDialog(Context context, ConfirmListener listener) {
		super(context);
		this.callback = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("dialog_date_input"));
		
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		datePicker = (DatePicker) findViewById(getResId("dp_date"));
		okButton = (Button) findViewById(getResId("btnOK"));
		cancelButton = (Button) findViewById(getResId("btnCancel"));
		
		headTitleView.setButtonLeft(null, View.GONE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(new BackListener() {
			@Override
			public void onClick() {
				dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus commits a value still being typed into the picker's fields before
				// the listener reads it.
				datePicker.clearFocus();
				if (callback != null) {
					callback.onConfirm();
				}
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setTitleText(String title) {
		headTitleView.setTitle(title);
	}
	
	/**
	 * "2015-03-07" with "-" shows that day; empty or unparsable text shows today.
	 */
	public void setDate(String date, String separator) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
		if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(separator)) {
			// The separator is quoted so a character like "." is taken literally, not as a regex.
			String[] parts = date.split(java.util.regex.Pattern.quote(separator));
			try {
				if (parts.length == 3) {
					int y = Integer.parseInt(parts[0].trim());
					// The picker's months start at 0, so "03" becomes 2.
					int m = Integer.parseInt(parts[1].trim()) - 1;
					int d = Integer.parseInt(parts[2].trim());
					// Parsed into locals first, so a failure on any part keeps all three of
					// today's values; two or four parts also keep today.
					year = y;
					month = m;
					day = d;
				}
			} catch (NumberFormatException e) {
				// keeps today
			}
		}
		datePicker.updateDate(year, month, day);
	}
	
	/**
	 * yyyy + separator + MM + separator + dd, zero-padded.
	 */
	public String getDate(String separator) {
		// Month is shifted back to 1..12: year 2015, month 2, day 7 with "/" gives "2015/03/07".
		return String.format("%04d%s%02d%s%02d", datePicker.getYear(), separator,
				datePicker.getMonth() + 1, separator, datePicker.getDayOfMonth());
	}
}
