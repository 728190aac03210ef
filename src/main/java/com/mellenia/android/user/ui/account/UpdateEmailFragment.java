/*
 * Lets the user ask the server to send a validation mail to an entered address, then blocks
 * repeated sends with a countdown on the send button. A click on send checks the address, starts
 * the request tagged 257 and starts the countdown at once, without waiting for the reply. The
 * success callback then shows a message naming the address. The countdown runs through
 * countdownHandler, which calls updateSendButton again once a second with the counter one lower
 * until it reaches zero.
 */
package com.mellenia.android.user.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.view.HeadTitleView;

public class UpdateEmailFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	private HeadTitleView headTitleView = null;
	private EditText emailInput = null;
	private TextView messageView = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_update_email"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
	}

	@Override
	protected void setupView() {
		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
		emailInput = (EditText) getRView(mView, "user_email");
		messageView = (TextView) getRView(mView, "tv_message");

		headTitleView.setTitle(getResString("user_email_validate"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(mBackListener);

		getRView(mView, "btn_send").setOnClickListener(sendClickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops any pending countdown tick so the handler does not touch the button after the
		// fragment is destroyed.
		countdownHandler.removeMessages(0);
	}

	private View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String email = emailInput.getText().toString();
			// An empty or malformed address only moves focus to the input; no message is shown and
			// no request is sent.
			if (TextUtils.isEmpty(email) || !ValidUtils.checkEmail(email)) {

				emailInput.requestFocus();

				return;
			}

			// Hides the confirmation from an earlier send until this request succeeds.
			messageView.setVisibility(View.GONE);

			CommonHttpHandler handler = new CommonHttpHandler(mContext, 257, null, httpResultListener);
			UserCenterAPI.sendValidateEmail(handler, email);

			// 200 is the top of the countdown: the button is disabled now and enabled again after
			// 200 one-second ticks.
			updateSendButton(200);
		}
	};

	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			switch ((Integer) what) {
			case 257:

				// The address is read again from the input when the reply arrives, so the message
				// shows whatever the field holds at that moment.
				String email = emailInput.getText().toString();
				String message = getString(getResString("user_send_to_email_validate_message"));
				messageView.setText(String.format(message, email));
				messageView.setVisibility(View.VISIBLE);

				break;
			}
		}

		@Override
		public void onHttpFailed(Object what, Object arg, int code, String error) {

		}
	};

	/**
	 * Updates the send button for the resend countdown and schedules the next tick.
	 */
	private void updateSendButton(int counter) {
		Button sendBtn = (Button) getRView(mView, "btn_send");

		// Trace: 200 disables the button; 199 down to 1 only change the label; 0 enables it,
		// restores the plain label and black text, and schedules nothing, which ends the loop.
		if (counter >= 200) {
			sendBtn.setEnabled(false);
		} else if (counter <= 0) {
			sendBtn.setEnabled(true);
			sendBtn.setText(getResString("user_password_resend_to_email"));
			sendBtn.setTextColor(Color.BLACK);
		}

		// While counting, the label is the resend text followed by the counter in parentheses, for
		// example "...(5)", shown in gray.
		if (counter > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(getString(getResString("user_password_resend_to_email"))).append("(").append(counter).append(")");

			sendBtn.setText(buffer.toString());
			sendBtn.setTextColor(Color.GRAY);

			// The counter travels in msg.obj with what set to 0, the only case the handler acts
			// on.
			Message msg = countdownHandler.obtainMessage(0);
			msg.obj = counter;
			msg.what = 0;

			countdownHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/** 按钮状态更新的Handler **/
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// Each tick passes the counter minus one, so a start at 200 reaches 0 after 200
				// delays of one second.
				int counter = (Integer) msg.obj;
				updateSendButton(counter - 1);
				break;
			}
		}
	};
}
