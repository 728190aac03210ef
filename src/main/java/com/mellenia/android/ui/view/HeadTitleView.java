/*
 * Builds a header bar from view_header_title, with a logo and title in the middle and an image
 * button and a text label on each side. Clicks on the logo, title or down arrow go to
 * onClickTitle. Clicks on the left container or image go to onClickLeft and then to a separate
 * BackListener. Clicks on the right container or image go to onClickRight. showTitleStyle switches
 * between a left-aligned title with a logo and a centred title without one.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.ui.listener.BackListener;

public class HeadTitleView extends BaseResLinearLayout {

	/**
	 * TITLE_STYLE_LEFT shows the logo and left-aligns the title. Any other value, including
	 * TITLE_STYLE_MIDDLE, centres the title and hides the logo.
	 */
	public static final int		TITLE_STYLE_LEFT			= 0;
	public static final int		TITLE_STYLE_MIDDLE			= 1;
	
	private View				mView						= null;
	
	private LinearLayout		mLAppTitleView				= null;
	
	private View				mLMainLeftView				= null;
	private View				mLMainRightView				= null;
	
	private ImageView			mMainLeftView				= null;
	private ImageView			mMainRightView				= null;
	
	private TextView			mTextLeftView				= null;
	private TextView			mTextRightView				= null;
	
	private ImageView			mLogoView					= null;
	private TextView 			mTitleView 					= null;
	private ImageView			mDownView					= null;
	
	/**
	 * Last style passed to showTitleStyle; initView applies the left style.
	 */
	private int					mTitleStyle					= TITLE_STYLE_LEFT;
	
	private OnHeadTitleListener			mListener				= null;
	private BackListener				mBackListener			= null;
	
	private OnClickListener 	mTitleListener				= new OnClickListener() {

																@Override
																public void onClick(View v) {
																	if(mListener != null) {
																		mListener.onClickTitle();
																	}
																}
															};
	
	private OnClickListener 	mLeftListener				= new OnClickListener() {

																@Override
																public void onClick(View v) {
																	// A left click notifies both listeners in turn, so a
																	// BackListener still fires when an
																	// OnHeadTitleListener is also set.
																	if(mListener != null) {
																		mListener.onClickLeft();
																	}
																	if (mBackListener != null) {
																		mBackListener.onClick();
																	}
																}
															};
	
	private OnClickListener 	mRightListener				= new OnClickListener() {

																@Override
																public void onClick(View v) {
																	if(mListener != null) {
																		mListener.onClickRight();
																	}
																}
															};
															
	public interface OnHeadTitleListener {
		public void onClickTitle();
		public void onClickLeft();
		public void onClickRight();
	}
	
	public HeadTitleView(Context context) {
		super(context);
		initView();
	}
	
	public HeadTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public HeadTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	public void initView() {
		// Inflated without a root, then added at full width and wrapped height.
		mView = LayoutInflater.from(getContext()).inflate(getResLayout("view_header_title"), null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mView, params);
		
		mLAppTitleView = (LinearLayout) mView.findViewById(getResId("ll_app_title"));
		
		mLMainLeftView = mView.findViewById(getResId("main_left"));
		mLMainRightView = mView.findViewById(getResId("main_right"));
		
		mMainLeftView = (ImageView) mView.findViewById(getResId("main_left_imgbtn"));
		mMainRightView = (ImageView) mView.findViewById(getResId("main_right_imgbtn"));
		
		mTextLeftView = (TextView) mView.findViewById(getResId("main_left_text"));
		mTextRightView = (TextView) mView.findViewById(getResId("main_right_text"));
		
		mLogoView = (ImageView) mView.findViewById(getResId("main_center_logo"));
		mTitleView = (TextView) mView.findViewById(getResId("main_app_name"));
		mDownView = (ImageView) mView.findViewById(getResId("ic_arrow_down"));
		
		// Both side image buttons start hidden; passing a null drawable keeps whatever image the
		// layout defines.
		setButtonLeft(null, View.GONE);
		setButtonRight(null, View.GONE);
		
		showTitleStyle(mTitleStyle);
		
		mLogoView.setOnClickListener(mTitleListener);
		mTitleView.setOnClickListener(mTitleListener);
		mDownView.setOnClickListener(mTitleListener);
		
		// Both the side container and its image get the listener, so a tap on either one counts.
		mLMainLeftView.setOnClickListener(mLeftListener);
		mMainLeftView.setOnClickListener(mLeftListener);
		mLMainRightView.setOnClickListener(mRightListener);
		mMainRightView.setOnClickListener(mRightListener);
	}
	
	public void setListener(OnHeadTitleListener listener) {
		mListener = listener;
	}
	
	/**
	 * The two setListener overloads fill separate fields, so setting one never clears the other.
	 */
	public void setListener(BackListener backListener) {
		mBackListener = backListener;
	}

	public void setTitle(int  resId) {
		// Zero or negative ids are ignored and the old title stays.
		if(resId > 0) {
			mTitleView.setText(resId);
		}
	}
	
	public void setTitle(String title) {
		if(title != null) {
			mTitleView.setText(title);
		}
	}
	
	public void setLogo(int resId, int visible) {
		// Resolves the resource id to a drawable, then applies it with the given visibility.
		setLogo(getContext().getResources().getDrawable(resId), visible);
	}
	
	public void setLogo(Drawable icon, int visible) {
		if(icon != null) {
			mLogoView.setImageDrawable(icon);
		}
		// Visibility is applied even when the icon is null, so setLogo(null, View.GONE) just hides
		// the logo.
		mLogoView.setVisibility(visible);
	}
	
	public void setTextLeft(String name, int visible) {
		// Empty or null text clears the left label.
		if(!TextUtils.isEmpty(name)) {
			mTextLeftView.setText(name);
		} else {
			mTextLeftView.setText("");
		}
		
		mTextLeftView.setVisibility(visible);
	}
	
	public void setButtonLeft(int resId, int visible) {
		// An id of 0 or less keeps the current image and only changes visibility.
		if(resId > 0) {
			mMainLeftView.setImageResource(resId);
		}
		
		mMainLeftView.setVisibility(visible);
	}
	
	public void setButtonLeft(Drawable icon, int visible) {
		if(icon != null) {
			mMainLeftView.setImageDrawable(icon);
		}
		
		mMainLeftView.setVisibility(visible);
	}
	
	public void setTextRight(String name, int visible) {
		// Unlike the left label, empty text here leaves the previous right label in place, and
		// only the visibility changes.
		if(!TextUtils.isEmpty(name)) {
			mTextRightView.setText(name);
		}
		
		mTextRightView.setVisibility(visible);
	}
	
	public void setButtonRight(int resId, int visible) {
		if(resId > 0) {
			mMainRightView.setImageResource(resId);
		}
		
		mMainRightView.setVisibility(visible);
	}
	
	public void setButtonRight(Drawable icon, int visible) {
		if(icon != null) {
			mMainRightView.setImageDrawable(icon);
		}
		mMainRightView.setVisibility(visible);
	}
	
	public void showTitleStyle(int style) {
		mTitleStyle = style;
		
		switch(mTitleStyle) {
		case TITLE_STYLE_LEFT :
			mLogoView.setVisibility(View.VISIBLE);
			mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mLAppTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		default :
			mLogoView.setVisibility(View.GONE);
			mTitleView.setGravity(Gravity.CENTER);
			mLAppTitleView.setGravity(Gravity.CENTER);
			break;
		} 
	}
	
	/**
	 * Nothing in this view hides the arrow again; until this call it is in whatever state the
	 * layout gives it.
	 */
	public void showArrowDownView() {
		mDownView.setVisibility(View.VISIBLE);
	}
}
