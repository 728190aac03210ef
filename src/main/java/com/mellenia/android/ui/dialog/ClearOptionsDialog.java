/*
 * Shows a single-choice list of Item rows with radio buttons. Tapping a row, or passing a
 * preselected index, goes through select, which tracks the checked row and shows the input field
 * only for an editable row, prefilled with its value. OK builds a Selection from the checked row,
 * taking the field's text for editable rows. It stores that Selection before calling onConfirm, so
 * the callback can read getSelection(), then dismisses. Cancel and the header's back only dismiss,
 * leaving the last Selection (null if never confirmed). The setters touch views built in onCreate,
 * so they are called after show().
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单选列表对话框. An editable row shows an input field for a custom text.
 * OK with a row chosen fills the selection, calls onConfirm and dismisses; with none it does nothing.
 */
public class ClearOptionsDialog extends BaseResDialog {

	/**
	 * One row: text is shown in the list, and value prefills the input field when editable is true
	 * and is ignored otherwise.
	 */
	public static class Item {
		public final String text;
		public final boolean editable;
		public final String value;
		
		public Item(String text) {
			this(text, false, null);
		}
		
		public Item(String text, boolean editable, String value) {
			this.text = text;
			this.editable = editable;
			this.value = value;
		}
	}
	
	/**
	 * Same as Item under another name; OptionItem below is the same again.
	 */
	public static class Option extends Item {
		public Option(String text) {
			super(text);
		}
		
		public Option(String text, boolean editable, String value) {
			super(text, editable, value);
		}
	}
	
	public static class OptionItem extends Item {
		public OptionItem(String text) {
			super(text);
		}
		
		public OptionItem(String text, boolean editable, String value) {
			super(text, editable, value);
		}
	}
	
	/** type and position equal index. */
	public static class Selection {
		public int index;
		public int type;
		public int position;
		public String text;
	}
	
	private HeadTitleView headTitleView = null;
	private ListView optionList = null;
	private EditText customEdit = null;
	private Button okButton = null;
	private Button cancelButton = null;
	
	private ConfirmListener callback = null;
	/**
	 * Rows backing the adapter, replaced only through setOptions.
	 */
	private List<Item> items = new ArrayList<Item>();
	/**
	 * Index into items of the checked row, or -1 for none; the adapter and OK both read it.
	 */
	private int checked = -1;
	private Selection selection = null;
	private OptionAdapter adapter = null;
	
	public ClearOptionsDialog(Context context, ConfirmListener listener) {
		super(context);
		this.callback = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("dialog_clear_options"));
		
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		optionList = (ListView) findViewById(getResId("lv_options"));
		customEdit = (EditText) findViewById(getResId("et_custom"));
		okButton = (Button) findViewById(getResId("btnOK"));
		cancelButton = (Button) findViewById(getResId("btnCancel"));
		
		headTitleView.setButtonLeft(null, View.GONE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(dismissListener);
		customEdit.setVisibility(View.GONE);
		
		adapter = new OptionAdapter();
		optionList.setAdapter(adapter);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	public void setDialogTitle(String title) {
		headTitleView.setTitle(title);
	}
	
	public void setHeaderTitle(String title) {
		setDialogTitle(title);
	}
	
	public void setupHeader(String title) {
		setDialogTitle(title);
	}
	
	/**
	 * options, when non-null, is used instead of list. checked is the preselected row (-1 = none).
	 * inputType 0 keeps the field's default text input.
	 */
	public void setOptions(Item[] options, String hint, int inputType, List<? extends Item> list, int checked) {
		// Clearing first makes each call replace the list rather than append to it.
		items.clear();
		if (options != null) {
			items.addAll(Arrays.asList(options));
		} else if (list != null) {
			items.addAll(list);
		}
		customEdit.setHint(hint);
		if (inputType != 0) {
			customEdit.setInputType(inputType);
		}
		// Runs after the list is filled so the index is checked against the new rows; an index out
		// of range, such as 5 with 3 rows, clears the choice.
		select(checked);
	}
	
	public void setupOptions(Item[] options, String hint, int inputType, List<? extends Item> list, int checked) {
		setOptions(options, hint, inputType, list, checked);
	}
	
	public void setItems(String title, String hint, int inputType, List<? extends Item> items) {
		setDialogTitle(title);
		// Nothing is preselected, so OK does nothing until a row is tapped.
		setOptions(null, hint, inputType, items, -1);
	}
	
	public Selection getSelection() {
		return selection;
	}
	
	private void select(int position) {
		// Choosing a row, even the same one again, resets the field to that row's value, so text
		// typed earlier is replaced.
		checked = position >= 0 && position < items.size() ? position : -1;
		Item item = checked >= 0 ? items.get(checked) : null;
		if (item != null && item.editable) {
			customEdit.setText(item.value != null ? item.value : "");
			customEdit.setSelection(customEdit.getText().length());
			customEdit.setVisibility(View.VISIBLE);
		} else {
			customEdit.setVisibility(View.GONE);
		}
		// Redraws every row so the previously checked radio button unchecks.
		adapter.notifyDataSetChanged();
	}
	
	private class OptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only a newly built row gets its radio button made non-clickable; recycled rows
				// keep that setting.
				convertView = getRLayout("list_item_clear_option");
				RadioButton check = (RadioButton) getRView(convertView, "rb_check");
				// The row takes the click, the radio button only shows the state.
				check.setClickable(false);
				check.setFocusable(false);
			}
			((TextView) getRView(convertView, "tv_name")).setText(items.get(position).text);
			((RadioButton) getRView(convertView, "rb_check")).setChecked(position == checked);
			return convertView;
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
			if (checked < 0) {
				return;
			}
			Item item = items.get(checked);
			Selection chosen = new Selection();
			chosen.index = chosen.type = chosen.position = checked;
			// An editable row's text is whatever is in the field, which may be empty.
			chosen.text = item.editable ? customEdit.getText().toString() : item.text;
			selection = chosen;
			if (callback != null) {
				callback.onConfirm();
			}
			dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
