/*
 * Notice ad view. init inflates view_adv_notice, wires the close button to the base class's
 * mCloseClickListener and starts hidden. onShowView requests the ad for the notice position
 * through getCurrentAdv with mShowListener. When that listener's onShow runs, it records the
 * showing with writeConfigure and schedules MSG_HIDE_VIEW on mHandler.
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 通知广告视图, shown at most once a day and hidden again after a while.
 */
public class AdvNoticeView extends BaseAdvView
{
    private static final String POS_NOTICE      = "notice";
    /**
     * 10 * 1000 = 10,000 ms between onShow and the MSG_HIDE_VIEW message.
     */
    private static final int    HIDE_DELAY      = 10 * 1000;

    private ImageView mAdvImage = null;

    public AdvNoticeView(Context context)
    {
        super(context);
        init();
    }

    public AdvNoticeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AdvNoticeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        initView();
        addView("view_adv_notice");
        mAdvImage = (ImageView) getRView("iv_adv");
        getRView("iv_close").setOnClickListener(mCloseClickListener);
        setVisibility(View.GONE);
    }

    /**
     * Asks for the notice ad unless one was shown within the last day.
     */
    public void onShowView()
    {
        // A request is made only when isConfigureValid gives false. The same field listener serves
        // every request.
        if(!isConfigureValid(POS_NOTICE))
        {
            getCurrentAdv(POS_NOTICE, mShowListener);
        }
    }

    @Override
    protected void updateView()
    {
        onRefreshAdvImage(mAdvImage);
    }

    private AdvShowListener mShowListener = new AdvShowListener()
    {
        @Override
        public void onShow()
        {
            writeConfigure();
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_VIEW, HIDE_DELAY);
        }
    };
}
