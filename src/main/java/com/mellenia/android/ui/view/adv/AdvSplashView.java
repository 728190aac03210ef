/*
 * Splash ad view. init inflates view_adv_splash and keeps iv_adv for the image. onShowView
 * requests the splash ad without a show listener, and updateView draws it through
 * onRefreshAdvImage. onStartAnimation does not depend on the ad request: it runs the splash_show
 * animation on the whole view and calls back when the animation finishes.
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 启动页广告视图. The animation decides when the splash ends.
 */
public class AdvSplashView extends BaseAdvView
{
    public interface AnimListener
    {
        void onEnd();
    }

    private ImageView mAdvImage = null;

    public AdvSplashView(Context context)
    {
        super(context);
        init();
    }

    public AdvSplashView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AdvSplashView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        initView();
        addView("view_adv_splash");
        mAdvImage = (ImageView) getRView("iv_adv");
    }

    /**
     * Starts the show animation on this view and reports its end. mAnimation being set keeps an
     * ad click from hiding the view.
     */
    public void onStartAnimation(final AnimListener listener)
    {
        // A new Animation is loaded on every call and stored in mAnimation, replacing any earlier
        // one.
        mAnimation = AnimationUtils.loadAnimation(getContext(), getResAnim("splash_show"));
        mAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The listener may be null; the animation then still runs, but nothing is told
                // that it ended.
                if(listener != null)
                {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        startAnimation(mAnimation);
    }

    /**
     * 获取启动页广告
     */
    public void onShowView()
    {
        // No listener is passed, so nothing further happens here when the ad is shown.
        getCurrentAdv("splash", null);
    }

    @Override
    protected void updateView()
    {
        onRefreshAdvImage(mAdvImage);
    }
}
