/*
 * Builds a search bar from the "view_search_header" layout and passes its two buttons on to a
 * SearchListener. Every constructor runs initView, which inflates the layout and binds the edit
 * box and the two image buttons, so setListener can be called at any time after construction. The
 * search button trims the typed text, writes the trimmed text back into the box and hands it to
 * onSearch. The close button calls onClose and then empties the box, but only when the box holds
 * text.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 搜索栏视图：输入框+搜索按钮+清除按钮。
 *
 */
public class SearchHeaderView extends BaseResLinearLayout
{

    private EditText 	 mContentView = null;
    private ImageView 	 mSearchView = null;
    private ImageView 	 mCloseView = null;
    /**
     * Stays null until setListener is called; both click handlers check it before use.
     */
    private SearchListener mListener = null;

    public SearchHeaderView(Context context)
    {
        super(context);
        initView();
    }

    public SearchHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Each call inflates and appends another copy of the layout and rebinds the three fields to
     * that copy.
     */
    public void initView()
    {
        // The layout is inflated with no parent, so its root layout params are dropped; the next
        // line supplies full width and wrapped height instead.
        View view = LayoutInflater.from(getContext()).inflate(getResLayout("view_search_header"), null);
        this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mContentView = (EditText)view.findViewById(getResId("et_search"));
        mSearchView  = (ImageView) view.findViewById(getResId("iv_search"));
        mCloseView   = (ImageView) view.findViewById(getResId("iv_close"));

        // 默认关闭键盘。
        mContentView.clearFocus();
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mContentView.getWindowToken(), 0);

        // The listener fields are set by field initializers, which run before the constructor
        // body, so they are already non-null here.
        mSearchView.setOnClickListener(mSearchListener);
        mCloseView.setOnClickListener(mCloseListener);

    }

    private View.OnClickListener mSearchListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            // With no listener set the click does nothing, and the text is not even trimmed.
            if(mListener != null)
            {
                String key = mContentView.getText().toString();
                // Example: "  abc " is trimmed to "abc" and written back. Whitespace-only text
                // becomes "" and empties the box. An empty box skips this block, and onSearch
                // receives "".
                if(! TextUtils.isEmpty(key))
                {
                    // 去掉首尾空格，如与原输入文本不同则更新编辑框。
                    key = key.trim();
                    if(! key.equals(mContentView.getText().toString()))
                    {
                        mContentView.setText(key);
                        // setText moves the cursor to the start, so it is put back after the last
                        // character.
                        mContentView.setSelection(key.length());
                    }
                }
                mListener.onSearch(key);
            }
        }

    };

    private View.OnClickListener mCloseListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            // Clicks on an already empty box are ignored and onClose is not called.
            if(! TextUtils.isEmpty(mContentView.getText().toString()))
            {
                if(mListener != null)
                {
                    // onClose runs before the box is cleared, so the listener can still read the
                    // old text through getSearchText.
                    mListener.onClose();
                }
                mContentView.setText("");
            }
        }

    };

    /**
     * 设置回调侦听器。
     * @param listener
     */
    public void setListener(SearchListener listener)
    {
        mListener = listener;
    }

    /**
     * 获取编辑框内输入的文本。
     * @return
     */
    public String getSearchText()
    {
        // Returns the raw text without trimming, unlike the value given to onSearch.
        return mContentView.getText().toString();
    }

    /**
     * 搜索动作监听
     */
    public interface SearchListener
    {

        /**
         * 点击搜索按钮
         */
        public void onSearch(String key);

        /**
         * 点击关闭按钮
         */
        public void onClose();

    }

}
