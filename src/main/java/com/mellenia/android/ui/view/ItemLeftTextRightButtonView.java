/*
 * A list row that shows a name label, a message label and a button, and passes button clicks to
 * one listener. Each constructor calls initView, so the child views are looked up before onCreate
 * or any setter can run. The click handler reads mListener only when a click happens, so a
 * listener stored later by onCreate still takes effect.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 左边为文本，右边为Button的组合控件.
 */
public class ItemLeftTextRightButtonView extends BaseResLinearLayout
{
    private TextView mName = null;
    private TextView mMessage = null;
    private Button mButton = null;
    private OnButtonListerner mListener = null;
    /**
     * Clicks that arrive before onCreate, or after onCreate was given a null listener, are
     * dropped.
     */
    private OnClickListener mClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick();
            }
        }
    };

    public ItemLeftTextRightButtonView(Context context)
    {
        super(context);
        initView();
    }

    public ItemLeftTextRightButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ItemLeftTextRightButtonView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView()
    {
        // The row fills the parent's width and takes its height from the layout's content.
        addView(getRLayout("view_item_left_text_right_button"), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        mName = (TextView)getRView("tv_name");
        mMessage = (TextView)getRView("tv_message");
        mButton = (Button)getRView("button");
        // The click handler is attached once, here, and reused for every listener that onCreate
        // stores later.
        mButton.setOnClickListener(mClickListener);
    }

    public void onCreate(String title, String message, OnButtonListerner listener)
    {
        setText(title);
        setMessage(message);
        // The listener is stored after the texts are set, and it replaces any listener stored
        // before.
        mListener = listener;
    }

    /**
     * 设置文本
     * 
     * @param title
     */
    public void setText(String title)
    {
        // A null or empty title clears the label, so text from an earlier call is never left
        // showing.
        if (!TextUtils.isEmpty(title)) {
            mName.setText(title);
        } else {
            mName.setText("");
        }
    }

    /**
     * 设置消息文本
     * 
     * @param message
     */
    public void setMessage(String message)
    {
        if (!TextUtils.isEmpty(message)) {
            mMessage.setText(message);
        } else {
            mMessage.setText("");
        }
    }

    /**
     * 设置按钮文本及可见性
     * 
     * @param title
     * @param visibility
     */
    public void setButtonText(String title, int visibility)
    {
        // A null or empty title clears the button text in the same way as the labels.
        if (!TextUtils.isEmpty(title)) {
            mButton.setText(title);
        } else {
            mButton.setText("");
        }
        // The visibility value is passed through as given, so callers pass View.VISIBLE, INVISIBLE
        // or GONE.
        mButton.setVisibility(visibility);
    }

    /**
     * 按钮点击事件监听接口.
     */
    public interface OnButtonListerner
    {
        /**
         * 按钮点击事件.
         */
        void onClick();
    }
}
