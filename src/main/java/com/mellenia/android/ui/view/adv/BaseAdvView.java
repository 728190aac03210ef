/*
 * Base class for views that fetch and show one advertisement for a named position. A subclass
 * calls initView to open the "adv" preferences and then getCurrentAdv. The reply lands in
 * mAdsBean, and the abstract updateView runs whether the request succeeded or failed.
 * onRefreshAdvImage fills an image view from the bitmap cache or by download. Once a bitmap is
 * set, the view becomes visible, a display is reported to the server and AdvShowListener.onShow
 * fires. Clicking the image reports the click and opens the ad page. writeConfigure and
 * isConfigureValid store and check a per-position timestamp against a one-day window.
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.common.MobileUtils;
import com.mellenia.android.api.AdvAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.AdvCurrentBean;
import com.mellenia.android.api.parse.AdvParseAPI;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.fragment.WebFragment;
import com.mellenia.android.ui.view.BaseResLinearLayout;

/**
 * 通用广告视图
 *
 */
public abstract class BaseAdvView extends BaseResLinearLayout implements MelleniaAPIUtils.Defs
{
    /**
     * Sending this to mHandler sets the whole view GONE.
     */
    protected static final int MSG_HIDE_VIEW 		= 0x0000;

    /**
     * These ids travel with each request and come back as the id in mHttpListener. Only
     * API_GET_CURRENT_ADV is acted on; replies to the two counting requests are ignored.
     */
    private final static int API_GET_CURRENT_ADV 	     = 0x0101;
    private final static int API_ADD_OR_COUNT_ADV_USER   = 0x0102;
    private final static int API_ADD_ADV_USER_CLICK 	     = 0x0103;

    // 一天的时间
    private static final int DAY = 1000 * 60 * 60 * 24;

    // 动画
    protected Animation mAnimation 	 = null;

    // 广告记录
    protected AdvCurrentBean mAdsBean = null;

    /**
     * Set by getCurrentAdv and used by writeConfigure as the preference key, so writeConfigure
     * does nothing before the first getCurrentAdv.
     */
    private String 			mAdvPos       	= null;
    /**
     * Stays null until initView runs; both preference methods skip their work while it is null.
     */
    private SharedPreferences mPrefs 	  	= null;
    private AdvShowListener mListener     	= null;

    public BaseAdvView(Context context)
    {
        super(context);
    }

    public BaseAdvView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseAdvView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 打开广告参数文件
     */
    protected void initView()
    {
        // Private preferences file "adv": keys are position strings and values are times in
        // milliseconds.
        mPrefs = getContext().getSharedPreferences("adv", Context.MODE_PRIVATE);
    }

    /**
     * 添加内容对应视图
     * @param layoutName
     */
    protected void addView(String layoutName)
    {
        // The child added for the named layout fills the width and wraps its height.
        addView(getRLayout(layoutName), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 将DIP或DP值转换为像素
     *
     * @param context
     * 上下文
     * @param dpValue
     * DIP或DP值
     * @return 像素
     */
    protected static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 7dp at density 1.5
        // gives 10.5 + 0.5 = 11px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将像素转换为DP或DIP
     *
     * @param context
     * 上下文
     * @param pxValue
     * 像素
     * @return DIP或DP值
     */
    protected static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way; for example, 10px at density 1.5 gives 6.67 + 0.5, which truncates
        // to 7dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取当前广告信息
     *
     * @param pos    广告位置
     * @param listener
     */
    protected void getCurrentAdv(String pos, AdvShowListener listener)
    {
        // The position and listener are stored before the request, so later callbacks and
        // writeConfigure use them; a second call replaces both.
        mAdvPos  = pos;

        mListener = listener;

        AdvAPI.getCurrentAdv(new CommonHttpHandler(getContext(), false, API_GET_CURRENT_ADV, null, mHttpListener), pos);
    }

    /**
     * 添加或统计用户信息
     */
    protected void onAddOrCountUser()
    {
        // Nothing is sent until an ad has been loaded.
        if(mAdsBean != null)
        {
            // Sends the ad id together with the device maker, model, OS release, app name, app
            // version and device id.
            AdvAPI.addOrCountUserInfo(new CommonHttpHandler(getContext(), false, API_ADD_OR_COUNT_ADV_USER, null, mHttpListener),
                    mAdsBean.getId(), Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, getRString("app_name"),
                    MobileUtils.getVersionName(getContext()), MobileUtils.getDeviceId(getContext()));
        }

    }

    /**
     * 统计广告位点击次数
     */
    protected void onAddUserClickCount()
    {
        if(mAdsBean != null)
        {
            // Sends the ad id, app name, version and device id; the reply is not used.
            AdvAPI.addUserClickCount(new CommonHttpHandler(getContext(), false, API_ADD_ADV_USER_CLICK, null, mHttpListener), mAdsBean.getId(),
                    getContext().getString(getResString("app_name")), MobileUtils.getVersionName(getContext()), MobileUtils.getDeviceId(getContext()));
        }
    }

    /**
     * 开启活动
     */
    protected void onStartAdvActivity()
    {
        // Only mAdvClickListener calls this, and that listener is attached only after an ad image
        // has been shown.
        WebFragment.start(getContext().getApplicationContext(), mAdsBean);
    }

    /**
     * 刷新广告位图片
     * @param imageView
     */
    protected void onRefreshAdvImage(ImageView imageView)
    {
        // With no view, no ad or an empty image URL nothing happens, and this view's own
        // visibility is left as it was.
        if(imageView != null)
        {
            if((mAdsBean != null) && (! TextUtils.isEmpty(mAdsBean.getImageUrl())))
            {
                // The image view is shown at once, but the container stays hidden or shown as
                // before until a bitmap is actually set.
                imageView.setVisibility(View.VISIBLE);

                // 获取缓存图片
                Bitmap bm = BitmapCache.Instance().get(mAdsBean.getImageUrl());
                // A recycled bitmap counts as missing and is downloaded again.
                if((bm != null) && (! bm.isRecycled()))
                {
                    // Same steps as mImageCB.onSuccess: show the view, set the bitmap, attach the
                    // click handler, count the display and notify the listener.
                    this.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bm);
                    imageView.setOnClickListener(mAdvClickListener);

                    // 计数
                    onAddOrCountUser();

                    if(mListener != null)
                    {
                        mListener.onShow();
                    }
                }
                else
                {
                    // The image view rides along as the second parameter, so the download callback
                    // knows which view to fill.
                    HttpFileCacheParam param = new HttpFileCacheParam(mImageCB, mAdsBean.getImageUrl(), null, imageView);
                    HttpFileCacheWork.Instance().offer(param, true);
                }

            }

        }

    }

    /**
     * 将当前时间写入参数文件。
     */
    protected void writeConfigure()
    {
        // One timestamp is kept per position; commit writes it before returning.
        if((mPrefs != null) && (! TextUtils.isEmpty(mAdvPos)))
        {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong(mAdvPos, System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * 判断是否有效。
     * @param tag
     * @return
     */
    protected boolean isConfigureValid(String tag)
    {
        // Starts as valid, so a missing preferences file or an empty tag counts as valid.
        boolean isValid = true;

        if((mPrefs != null) && (! TextUtils.isEmpty(tag)))
        {
            // 最后记录的时间
            long lastTime = mPrefs.getLong(tag, 0);
            // Example: a key never written reads 0 and is invalid. A time 25 hours old gives
            // 90,000,000ms, which exceeds DAY (86,400,000) and is invalid; 23 hours old is still
            // valid.
            if(lastTime == 0)
            {
                isValid = false;
            }
            else if(System.currentTimeMillis() - lastTime > DAY)
            {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * 更新界面
     */
    protected abstract void updateView();

    /**
     * 关闭按钮点击事件
     */
    protected View.OnClickListener mCloseClickListener = new View.OnClickListener()
    {

        // Only hides the view; it writes no timestamp and sends nothing to the server.
        @Override
        public void onClick(View view)
        {

            // 点击关闭事件
            setVisibility(View.GONE);
        }

    };

    /**
     * 每个广告位点击事件
     */
    protected View.OnClickListener mAdvClickListener = new View.OnClickListener()
    {

        // The click is counted before the page opens. The view hides itself only when no animation
        // is set; with an animation it stays visible.
        @Override
        public void onClick(View view)
        {

            // 添加用户点击次数
            onAddUserClickCount();
            // 开启活动
            onStartAdvActivity();

            // 非动画的，直接关闭
            if(mAnimation == null)
            {
                setVisibility(View.GONE);
            }
        }

    };

    /**
     * 图片下载结果回调函数
     */
    private HttpFileCacheWork.DownFileCallBack mImageCB = new HttpFileCacheWork.DownFileCallBack()
    {

        @Override
        public void onSuccess(HttpFileCacheParam param)
        {
            // The second parameter is the image view given in onRefreshAdvImage.
            ImageView imageView = (ImageView) param.getParam2();
            // The bitmap is read from BitmapCache by URL rather than taken from the parameter.
            Bitmap bm = BitmapCache.Instance().get(param.getUrl());
            // If the view is missing or the bitmap is missing or recycled, nothing is shown,
            // counted or reported.
            if((imageView != null) && (bm != null) && (! bm.isRecycled()))
            {
                setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bm);
                imageView.setOnClickListener(mAdvClickListener);

                // 计数
                onAddOrCountUser();

                if(mListener != null)
                {
                    mListener.onShow();
                }
            }
        }

        @Override
        public void onDownload(HttpFileDownProgress downFile)
        {

        }

        @Override
        public void onFailed(HttpFileCacheParam data)
        {

            // INVISIBLE keeps the image's space in the layout; this view's own visibility is not
            // changed.
            ImageView imageView = (ImageView) data.getParam2();
            if(imageView != null)
            {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

    };

    protected CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener()
    {

        @Override
        public void onHttpSuccess(Object id, Object data, String result)
        {
            switch((Integer) id)
            {
                case API_GET_CURRENT_ADV:
                    // Replaces any ad loaded earlier before the subclass redraws.
                    mAdsBean = AdvParseAPI.getCurrentAdv(result);
                    updateView();
                    break;
            }

        }

        @Override
        public void onHttpFailed(Object id, Object data, int code, String errorMsg)
        {
            switch((Integer) id)
            {
                case API_GET_CURRENT_ADV:
                    // updateView still runs, using the previous mAdsBean, which is null if no ad
                    // has loaded yet.
                    updateView();
                    break;
            }
        }

    };

    /**
     * 隐藏视图。
     */
    protected Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // The no-argument Handler is bound to the Looper of the thread that constructs this
            // view.
            super.handleMessage(msg);

            switch(msg.what)
            {
                // 隐藏当前视图
                case MSG_HIDE_VIEW:
                    setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * 显示时回调接口。
     *
     */
    public interface AdvShowListener
    {

        /**
         * Called each time an ad bitmap is put into the image view, whether it came from the cache
         * or from a download.
         */
        public void onShow();

    }

}
