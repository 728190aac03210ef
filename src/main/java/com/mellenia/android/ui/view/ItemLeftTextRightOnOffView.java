/*
 * A list row with a name label, an optional message line and a CheckBox used as an on/off switch.
 * initView looks up the child views, attaches the click handler and sizes the CheckBox to the
 * width of one drawable. onCreate and setText set the text and the checked state without notifying
 * anyone. The CheckedChangeListener is called only from the click handler, with the state the box
 * has after the user's tap.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.ui.listener.CheckedChangeListener;

/**
 * 左边为文本，右边为开关按钮的组合控件.
 */
public class ItemLeftTextRightOnOffView extends BaseResLinearLayout
{
    private View mItem = null;
    private TextView mName = null;
    private TextView mMessage = null;
    private CheckBox mOnOff = null;
    private CheckedChangeListener mListener = null;

    /**
     * This is a click listener, not a checked-change listener, so it fires only on user taps;
     * setChecked calls in setText never reach mListener.
     */
    private OnClickListener mCheckClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // By the time onClick runs, the CheckBox has already toggled, so isChecked gives the
            // new state.
            if (mListener != null && v instanceof CheckBox) {
                mListener.onCheckedChanged(((CheckBox)v).isChecked());
            }
        }
    };

    public ItemLeftTextRightOnOffView(Context context)
    {
        super(context);
        initView();
    }

    public ItemLeftTextRightOnOffView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ItemLeftTextRightOnOffView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView()
    {
        addView(getRLayout("view_item_left_text_right_onoff"), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        // mItem is kept only so that setItemPadding can change its padding.
        mItem = getRView("item");
        mName = (TextView)getRView("tv_name");
        mMessage = (TextView)getRView("tv_message");
        mOnOff = (CheckBox)getRView("chb_onoff");

        mOnOff.setOnClickListener(mCheckClickListener);

        // The switch width is forced to the intrinsic width of the drawable, so the box is exactly
        // as wide as that image. If the drawable reports no intrinsic width, the value is -1,
        // which is the same value as MATCH_PARENT.
        int width = getRDraw("ic_checkbox_open").getIntrinsicWidth();
        ViewGroup.LayoutParams params = mOnOff.getLayoutParams();
        params.width = width;
        mOnOff.setLayoutParams(params);

    }

    /**
     * This overload leaves any listener stored earlier in place.
     */
    public void onCreate(String text, boolean onoff)
    {
        setText(text, onoff);
    }

    public void onCreate(String text, boolean onoff, CheckedChangeListener listener)
    {
        setText(text, onoff);
        mListener = listener;
    }

    public boolean isChecked()
    {
        return mOnOff.isChecked();
    }

    /**
     * 设置文本
     * 
     * @param text
     * @param checked
     */
    public void setText(String text, boolean checked)
    {
        setText(text, false, checked);
    }

    /**
     * 设置文本
     * 
     * @param text
     * @param isBold
     * @param checked
     */
    public void setText(String text, boolean isBold, boolean checked)
    {
        // A null or empty text clears the label.
        if (!TextUtils.isEmpty(text)) {
            mName.setText(text);
        } else {
            mName.setText("");
        }
        // Passing false does not restore a normal typeface, so a label made bold stays bold on
        // later calls.
        if (isBold) {
            mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        mOnOff.setChecked(checked);
        // Every setText call makes the switch visible again, even if it was hidden before.
        mOnOff.setVisibility(VISIBLE);
    }

    /**
     * 设置文本
     * 
     * @param text
     * @param visibility
     */
    public void setMessage(String text, int visibility)
    {
        // The visibility is applied on both paths, so an empty text can still leave a blank line
        // visible when VISIBLE is passed.
        if (!TextUtils.isEmpty(text)) {
            mMessage.setText(text);
            mMessage.setVisibility(visibility);
        } else {
            mMessage.setText("");
        }
        mMessage.setVisibility(visibility);
    }

    /**
     * 设置项目控件的上下内边距
     * 
     * @param top
     * @param bottom
     */
    public void setItemPadding(int top, int bottom)
    {
        // The current left and right padding are read back so that only the top and bottom change.
        int left = mItem.getPaddingLeft();
        int right = mItem.getPaddingRight();
        mItem.setPadding(left, top, right, bottom);
    }

}
