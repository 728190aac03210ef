/*
 * Shows a title line, a detail line, a progress caption and a bar scaled to per mille, with a
 * Cancel button. Callers reset the bar, make the progress area visible, then feed text and values.
 * Cancel and Back both go through one path that notifies the listener before dismissing. The views
 * come from onCreate, so every setter needs the dialog shown first.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.BackListener;

/**
 * 进度对话框. Cancel or Back calls the cancel listener and dismisses.
 * The callers name the same steps differently, so each step has several names.
 */
public class ProgressDialog extends BaseResDialog {

	private TextView titleText = null;
	private TextView messageText = null;
	private TextView progressText = null;
	private ProgressBar progressBar = null;
	private Button cancelButton = null;
	
	private BackListener cancelListener = null;
	
	public ProgressDialog(Context context, BackListener cancelListener) {
		super(context);
		this.cancelListener = cancelListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("dialog_progress"));
		
		titleText = (TextView) findViewById(getResId("tv_title"));
		messageText = (TextView) findViewById(getResId("tv_message"));
		progressText = (TextView) findViewById(getResId("tv_progress"));
		progressBar = (ProgressBar) findViewById(getResId("pb_progress"));
		cancelButton = (Button) findViewById(getResId("btnCancel"));
		
		// Matches the per-mille values taken by setProgress(int).
		progressBar.setMax(1000);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		onCancel();
	}
	
	private void onCancel() {
		// The listener is told first, then the dialog closes; with no listener Cancel only closes.
		if (cancelListener != null) {
			cancelListener.onClick();
		}
		dismiss();
	}
	
	/** Step 1: bar to 0, caption cleared. */
	public void reset() {
		progressBar.setProgress(0);
		progressText.setText("");
	}
	
	public void resetProgress() {
		reset();
	}
	
	public void begin() {
		reset();
	}
	
	/** Step 2: progress area visible, Cancel enabled. */
	public void startProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		cancelButton.setEnabled(true);
	}
	
	public void startUpdate() {
		startProgress();
	}
	
	public void showProgressView() {
		startProgress();
	}
	
	public void enableCancel() {
		startProgress();
	}
	
	/** Top title line. */
	public void setText(int visibility, String text) {
		// Text is set along with visibility, so one call can fill and show the line, or hide it.
		titleText.setText(text);
		titleText.setVisibility(visibility);
	}
	
	public void setStatus(int visibility, String text) {
		setText(visibility, text);
	}
	
	public void setTopTitle(int visibility, String text) {
		setText(visibility, text);
	}
	
	public void setTitleText(int visibility, String text) {
		setText(visibility, text);
	}
	
	public void setSubTitle(int visibility, String text) {
		setText(visibility, text);
	}
	
	/** Detail line. */
	public void setDetail(String text) {
		messageText.setText(text);
	}
	
	public void setMessage(String text) {
		setDetail(text);
	}
	
	public void setCenterTitle(String text) {
		setDetail(text);
	}
	
	public void setDetailText(String text) {
		setDetail(text);
	}
	
	/** Shows the bar again. */
	public void refresh() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void updateView() {
		refresh();
	}
	
	public void showProgressBar() {
		refresh();
	}
	
	/**
	 * Only shows the bar; the detail line's text is left as it is.
	 */
	public void clearDetail() {
		refresh();
	}
	
	/** Caption, such as "Contacts(2/5)". */
	public void setProgressText(String text) {
		progressText.setText(text);
	}
	
	/**
	 * This String overload sets the caption, not the dialog's window title; a call with a
	 * non-String CharSequence still reaches Dialog.setTitle.
	 */
	public void setTitle(String text) {
		setProgressText(text);
	}
	
	/**
	 * Differs from setTitleText(int, String), which sets the top title line.
	 */
	public void setTitleText(String text) {
		setProgressText(text);
	}
	
	/**
	 * Likewise, setSubTitle(int, String) goes to the title line, while this one goes to the
	 * caption.
	 */
	public void setSubTitle(String text) {
		setProgressText(text);
	}
	
	/** 0..1000 */
	public void setProgress(int permille) {
		// Values above 1000 are clamped by the bar to its maximum.
		progressBar.setProgress(permille);
	}
}
