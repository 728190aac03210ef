/*
 * Shows how many items a pull-to-refresh brought in, then fades the message out. The inner view
 * starts invisible. showCount formats the count into a string resource, makes the view visible and
 * starts a fade-out animation. That animation is handed to AnimationEndListener with code 1 and
 * the inner view.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.ui.listener.AnimationEndListener;

/**
 * 下拉刷新的提示信息控件.
 */
public class PullRefreshCountView extends BaseResLinearLayout
{
    private View mView = null;
    private TextView mCountView = null;

    public PullRefreshCountView(Context context)
    {
        super(context);
        initView();
    }

    public PullRefreshCountView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public PullRefreshCountView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView()
    {
        mView = LayoutInflater.from(getContext()).inflate(getResLayout("view_pull_refresh_count"), null);
        // The view starts invisible, so nothing shows until showCount is called.
        mView.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(mView, params);
        mCountView = (TextView)mView.findViewById(getResId("tv_pull_count"));
    }

    public void showCount(int count)
    {
        String format = getContext().getString(getResString("pull_refresh_count_format"));
        // The resource pattern must accept an int argument, or String.format throws.
        mCountView.setText(String.format(format, count));
        mView.setVisibility(View.VISIBLE);
        // A new animation is loaded on each call, so calling again during a fade restarts it from
        // the beginning.
        Animation animation = AnimationUtils.loadAnimation(getContext(), getResAnim("alpha_out"));
        animation.setAnimationListener(new AnimationEndListener(1, mView));
        mView.startAnimation(animation);
    }
}
