/*
 * A full-size overlay that shows either a spinning loading image or a message panel. The message
 * panel has an icon, a title, a summary, a refresh button and a login button. Each onShow method
 * stops the spinner, fills the title and summary from string resources and picks which buttons
 * appear. It then makes the whole overlay visible. A tap on either button hides the overlay first
 * and then calls onClick or onLogin on the stored listener. The setMsg methods let callers replace
 * the icon, texts and button look after a preset has been shown.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.base.BaseApplication;

/**
 * 加载动画及各种消息显示的控件.
 */
public class LoadingMessageView extends BaseResRelativeLayout
{
    /**
     * This nested interface hides View.OnClickListener inside this class, which is why the button
     * handlers spell out View.OnClickListener in full.
     */
    public interface OnClickListener
    {
        void onClick();

        void onLogin();
    }

    /** 加载动画显示主控件.*/
    private View mLoadView = null;

    /** 加载动画显示控件.*/
    private ImageView mAnimView = null;

    /** 加载动画.*/
    private Animation mAnimation = null;

    /** 消息显示控件.*/
    private View mMsgView = null;

    /** 消息显示图标.*/
    private ImageView mIcon = null;

    /** 消息显示标题.*/
    private TextView mTitle = null;

    /** 消息显示概述.*/
    private TextView mSummary = null;

    /** 消息显示按钮.*/
    private Button mBtnClick = null;

    private Button mBtnLogin = null;

    private OnClickListener mListener = null;

    /** 刷新按钮事件监听器.*/
    private View.OnClickListener mRefershListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The overlay hides itself before the callback, so a callback that shows a new state,
            // such as onShowLoadView, is not undone afterwards.
            setVisibility(View.INVISIBLE);
            if (mListener != null) {
                mListener.onClick();
            }
        }
    };

    /** 登录按钮事件监听器.*/
    private View.OnClickListener mLoginListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            setVisibility(View.INVISIBLE);
            if (mListener != null) {
                mListener.onLogin();
            }
        }
    };

    public LoadingMessageView(Context context)
    {
        super(context);
        initView();
    }

    public LoadingMessageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public LoadingMessageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView()
    {
        // The layout is inflated without a parent and then added so that it fills this layout in
        // both directions.
        View view = LayoutInflater.from(getContext()).inflate(getResLayout("view_loading_message"), null);
        addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mLoadView = view.findViewById(getResId("rl_loading"));
        mAnimView = (ImageView)view.findViewById(getResId("iv_loading"));
        mMsgView = view.findViewById(getResId("rl_msg_view"));
        mIcon = (ImageView)view.findViewById(getResId("iv_icon"));
        mTitle = (TextView)view.findViewById(getResId("tv_title"));
        mSummary = (TextView)view.findViewById(getResId("tv_summary"));
        mBtnClick = (Button)view.findViewById(getResId("btn_click"));
        mBtnLogin = (Button)view.findViewById(getResId("btn_login"));

        mBtnClick.setOnClickListener(mRefershListener);
        mBtnLogin.setOnClickListener(mLoginListener);
    }

    /**
     * mAnimation also records whether the spinner is running. Repeated VISIBLE calls do not
     * restart it, and any other value cancels it and clears the field, so the next VISIBLE call
     * loads the animation again.
     */
    public void setLoadingVisibility(int visibility)
    {
        mLoadView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (mAnimation == null) {
                mAnimation = AnimationUtils.loadAnimation(this.getContext(), getResAnim("rotate_loading"));
                mAnimView.startAnimation(mAnimation);
            }
        } else {
            if (mAnimation != null) {
                mAnimation.cancel();
                mAnimation = null;
            }
        }
    }

    public void onShowLoadView()
    {
        setLoadingVisibility(View.VISIBLE);
        // INVISIBLE keeps the message panel's space in the layout while the spinner shows.
        mMsgView.setVisibility(View.INVISIBLE);
        this.setVisibility(VISIBLE);
    }

    public void onShowUpgradeMsgView()
    {
        setLoadingVisibility(View.INVISIBLE);
        mTitle.setText(getContext().getString(getResString("server_upgrade")));
        mTitle.setTextColor(Color.GRAY);
        // The refresh button is made INVISIBLE and the login button GONE, so this message offers
        // nothing to tap.
        mSummary.setVisibility(View.GONE);
        mBtnClick.setVisibility(View.INVISIBLE);
        mMsgView.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.GONE);
        this.setVisibility(VISIBLE);
    }

    public void onShowVersionLowMsgView()
    {
        setLoadingVisibility(View.INVISIBLE);
        mTitle.setText(MRes.getResString(getContext(), "server_version_low"));
        mSummary.setText(MRes.getResString(getContext(), "app_market_search"));
        mBtnClick.setText(MRes.getResString(getContext(), "click_search_install"));
        mTitle.setTextColor(Color.BLACK);
        mSummary.setVisibility(View.VISIBLE);
        // The refresh button is shown here, so a tap hides the overlay and calls the listener's
        // onClick.
        mBtnClick.setVisibility(VISIBLE);
        mMsgView.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.GONE);
        this.setVisibility(VISIBLE);
    }

    public void onShowNetErrorMsgView()
    {
        setLoadingVisibility(View.INVISIBLE);
        mTitle.setText(MRes.getResString(getContext(), "network_exception"));
        mSummary.setText(MRes.getResString(getContext(), "check_network"));
        mBtnClick.setText(MRes.getResString(getContext(), "click_refresh"));
        mTitle.setTextColor(Color.BLACK);
        mSummary.setVisibility(View.VISIBLE);
        // For a network error, a tap on the refresh button leads to the listener's onClick, which
        // can start the load again.
        mBtnClick.setVisibility(View.VISIBLE);
        mMsgView.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.GONE);
        this.setVisibility(VISIBLE);
    }

    public void onCheckNoLoginMsgView()
    {
        // This only acts when no user info is stored. Otherwise nothing changes, including the
        // overlay's visibility.
        if (BaseApplication.getApplication().getUserInfo() == null) {
            setLoadingVisibility(View.INVISIBLE);
            mTitle.setText(MRes.getResString(getContext(), "user_login_exception"));
            mSummary.setText(MRes.getResString(getContext(), "check_network"));
            mBtnLogin.setText(MRes.getResString(getContext(), "user_login"));
            mTitle.setTextColor(Color.BLACK);
            mSummary.setVisibility(View.VISIBLE);
            // Only the login button is offered here, so a tap leads to onLogin and never to
            // onClick.
            mBtnClick.setVisibility(View.GONE);
            mBtnLogin.setVisibility(VISIBLE);
            mMsgView.setVisibility(View.VISIBLE);
            this.setVisibility(VISIBLE);
        }
    }

    public void onShowNotDataMsgView()
    {
        setLoadingVisibility(View.INVISIBLE);
        mTitle.setText(MRes.getResString(getContext(), "not_data"));
        mTitle.setTextColor(Color.GRAY);
        // This matches the upgrade message: gray title, no summary and no button to tap.
        mSummary.setVisibility(View.GONE);
        mBtnClick.setVisibility(View.INVISIBLE);
        mMsgView.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.GONE);
        this.setVisibility(VISIBLE);
    }

    public void onHideView()
    {
        // INVISIBLE hides the overlay but keeps its space in the parent layout.
        this.setVisibility(INVISIBLE);
    }

    public void setMsgListener(OnClickListener listener)
    {
        // A null listener is accepted: button taps then only hide the overlay.
        mListener = listener;
    }

    public void setMsgIcon(int drawable)
    {
        // The icon is set as the ImageView's background, not as its image source.
        mIcon.setBackgroundResource(drawable);
    }

    public void setMsgIcon(Drawable drawable)
    {
        mIcon.setBackgroundDrawable(drawable);
    }

    public void setMsgTitle(int text)
    {
        // The int overloads take a string resource ID, while the String overloads set the text
        // directly.
        mTitle.setText(text);
    }

    public void setMsgTitle(String text)
    {
        mTitle.setText(text);
    }

    public void setMsgSummary(int text)
    {
        mSummary.setText(text);
    }

    public void setMsgSummary(String text)
    {
        mSummary.setText(text);
    }

    /**
     * This applies the background first and then the text, both to the refresh button.
     */
    public void setMsgButton(int drawable, int text)
    {
        setMsgButtonBackground(drawable);
        setMsgButtonText(text);
    }

    public void setMsgButton(Drawable drawable, String text)
    {
        setMsgButtonBackground(drawable);
        setMsgButtonText(text);
    }

    /**
     * Only the refresh button is styled; the login button is never changed by these setters.
     */
    public void setMsgButtonBackground(int drawable)
    {
        mBtnClick.setBackgroundResource(drawable);
    }

    public void setMsgButtonBackground(Drawable drawable)
    {
        mBtnClick.setBackgroundDrawable(drawable);
    }

    public void setMsgButtonText(int text)
    {
        mBtnClick.setText(text);
    }

    public void setMsgButtonText(String text)
    {
        mBtnClick.setText(text);
    }
}
