/*
 * Shows a message with OK, Cancel and an optional extra button, and reports clicks to a
 * ConfirmListener. When that listener is also a DialogActionListener, it also gets the
 * button-specific methods. The style set before show is applied once in onCreate. A wait time
 * disables OK and starts a one-second countdown on the dialog's handler, which rewrites the label
 * and enables OK at zero. dismiss cancels any pending tick so it does not touch the closed
 * dialog's button.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.listener.DialogActionListener;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * 确认对话框: 内容, 取消, 可选的附加按钮, 确定.
 * Views exist only after the first show(), so the setters are called after it; setDialogStyle is
 * called before and applied in onCreate.
 */
public class ConfirmDialog extends BaseResDialog {

	private HeadTitleView headTitleView = null;
	private TextView messageText = null;
	private View buttonsLayout = null;
	private Button okButton = null;
	private Button neutralButton = null;
	private Button cancelButton = null;
	
	private ConfirmListener callback = null;
	
	/** Seconds the OK button stays disabled after opening (0 = none). */
	private int waitSeconds = 0;
	/** 1 aligns the message to the start instead of the centre. */
	private int messageStyle = 0;
	/**
	 * OK's label without the countdown suffix; each tick appends to it, so it is kept apart from
	 * the button text.
	 */
	private CharSequence okText = null;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds the
	 * dialog.
	 */
	private Handler handler = new Handler();
	
	public ConfirmDialog(Context context, ConfirmListener listener) {
		super(context);
		this.callback = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("dialog_confirm"));
		
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		messageText = (TextView) findViewById(getResId("tv_message"));
		buttonsLayout = findViewById(getResId("ll_buttons"));
		okButton = (Button) findViewById(getResId("btnOK"));
		neutralButton = (Button) findViewById(getResId("btnNeutral"));
		cancelButton = (Button) findViewById(getResId("btnCancel"));
		
		okButton.setOnClickListener(okListener);
		neutralButton.setOnClickListener(neutralListener);
		cancelButton.setOnClickListener(cancelListener);
		neutralButton.setVisibility(View.GONE);
		
		headTitleView.setButtonLeft(null, View.GONE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(dismissListener);
		// Default title, replaced by a later setDialogTitle.
		setDialogTitle(getRString("app_name"));
		
		if (messageStyle == 1) {
			messageText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		}
		// messageStyle and waitSeconds are read only here.
		if (waitSeconds > 0) {
			okText = okButton.getText();
			okButton.setEnabled(false);
			// The first tick runs at once. With 3 seconds, OK shows "OK(3)", then "OK(2)" and
			// "OK(1)" a second apart, and is enabled with its plain label one second after that.
			countDown.run();
		}
	}
	
	public void setDialogTitle(String title) {
		headTitleView.setTitle(title);
	}
	
	public void setMessage(String text) {
		messageText.setText(text);
	}
	
	public void setContentText(String text) {
		setMessage(text);
	}
	
	public void setText(String text) {
		setMessage(text);
	}
	
	/**
	 * Called before show(): waitSeconds keeps OK disabled with a countdown on it, style 1 aligns
	 * the message to the start.
	 */
	public void setDialogStyle(int waitSeconds, int style) {
		this.waitSeconds = waitSeconds;
		this.messageStyle = style;
	}
	
	public void setStyle(int waitSeconds, int style) {
		setDialogStyle(waitSeconds, style);
	}
	
	/** 附加按钮 */
	public void setLeftButton(String text, int visibility) {
		neutralButton.setText(text);
		neutralButton.setVisibility(visibility);
	}
	
	public void setNeutralButton(String text, int visibility) {
		setLeftButton(text, visibility);
	}
	
	public void setSecondButtonText(String text) {
		setLeftButton(text, View.VISIBLE);
	}
	
	/** 确定按钮 */
	public void setRightButton(String text) {
		okButton.setText(text);
		// Kept in okText so a running countdown shows the new label, not the old one.
		okText = text;
	}
	
	public void setPositiveText(String text) {
		setRightButton(text);
	}
	
	public void setButton(String text, int visibility) {
		setRightButton(text);
		okButton.setVisibility(visibility);
	}
	
	/** 整个按钮行 */
	public void setButtonVisibility(int visibility) {
		buttonsLayout.setVisibility(visibility);
	}
	
	private Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (waitSeconds > 0) {
				okButton.setText(okText + "(" + waitSeconds + ")");
				waitSeconds--;
				handler.postDelayed(this, 1000);
			} else {
				okButton.setText(okText);
				okButton.setEnabled(true);
			}
		}
	};
	
	@Override
	public void dismiss() {
		// Removes a queued tick; without this the countdown would keep posting after the dialog is
		// gone.
		handler.removeCallbacks(countDown);
		super.dismiss();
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
			if (callback != null) {
				// onConfirm always comes first; onRightClick follows only for a
				// DialogActionListener.
				callback.onConfirm();
				if (callback instanceof DialogActionListener) {
					((DialogActionListener) callback).onRightClick();
				}
			}
			dismiss();
		}
	};
	
	private View.OnClickListener neutralListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (callback instanceof DialogActionListener) {
				DialogActionListener actions = (DialogActionListener) callback;
				// All three names are called in this order; a plain ConfirmListener gets nothing
				// from this button before the dialog closes.
				actions.onLeftClick();
				actions.onNeutral();
				actions.onSecondary();
			}
			dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel and the header's back close without any callback.
			dismiss();
		}
	};
}
