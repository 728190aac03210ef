// Stand-in for the vendored pull-to-refresh widget library (com.mellenia.android.pulltorefresh.library).
package com.mellenia.android.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view T between two indicators that sit just outside the widget's bounds.
 * Dragging past the start (PULL_FROM_START) or the end (PULL_FROM_END) of T scrolls the
 * matching indicator in; releasing after a pull of at least the indicator's height starts a
 * refresh: the indicator stays in with a spinning ProgressBar and the listener hears
 * onPullDownToRefresh or onPullUpToRefresh. onRefreshComplete puts everything back.
 * Built in code only: no resources and no custom XML attributes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The drag moves the content by half the finger's distance. */
	private static final float FRICTION = 2.0f;
	private static final int INDICATOR_DP = 48;

	private final T mRefreshableView;
	private final ProgressBar mHeaderProgress;
	private final ProgressBar mFooterProgress;
	private final int mIndicatorSize;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener = null;
	private boolean mRefreshing = false;
	private boolean mIsBeingDragged = false;
	/** The direction of the current drag: PULL_FROM_START or PULL_FROM_END. */
	private Mode mPullDirection = null;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mIndicatorSize = (int) (INDICATOR_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderProgress = new ProgressBar(context);
		mFooterProgress = new ProgressBar(context);
		addView(createIndicator(context, mHeaderProgress), new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(createIndicator(context, mFooterProgress), new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
		// The negative padding lays the indicators out just above and below the visible area.
		setPadding(0, -mIndicatorSize, 0, -mIndicatorSize);
	}

	/** Creates the wrapped view; the widget's XML attributes are passed on to it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static View createIndicator(Context context, ProgressBar progress) {
		FrameLayout indicator = new FrameLayout(context);
		progress.setIndeterminate(true);
		progress.setVisibility(View.INVISIBLE);
		indicator.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		return indicator;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** DISABLED turns pulling off; a refresh already running is not touched. */
	public void setMode(Mode mode) {
		mMode = null == mode ? Mode.DISABLED : mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Hides the indicator after a refresh. */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	/** Reached directly when T did not take the touch (e.g. an empty list), or after the intercept. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(event.getY());
			}
			if (mIsBeingDragged) {
				int offset = Math.round((mInitialY - event.getY()) / FRICTION);
				scrollTo(0, mPullDirection == Mode.PULL_FROM_START ? Math.min(0, offset) : Math.max(0, offset));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= mIndicatorSize) {
					startRefreshing();
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** A drag starts past the touch slop, in an allowed direction, when T is at that edge. */
	private void checkStartDrag(float y) {
		float dy = y - mInitialY;
		if (mIsBeingDragged || Math.abs(dy) <= mTouchSlop) {
			return;
		}
		if (dy > 0 && mMode == Mode.PULL_FROM_START && !mRefreshableView.canScrollVertically(-1)) {
			mPullDirection = Mode.PULL_FROM_START;
			mIsBeingDragged = true;
		} else if (dy < 0 && mMode == Mode.PULL_FROM_END && !mRefreshableView.canScrollVertically(1)) {
			mPullDirection = Mode.PULL_FROM_END;
			mIsBeingDragged = true;
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		boolean fromStart = mPullDirection == Mode.PULL_FROM_START;
		(fromStart ? mHeaderProgress : mFooterProgress).setVisibility(View.VISIBLE);
		scrollTo(0, fromStart ? -mIndicatorSize : mIndicatorSize);
		if (null != mOnRefreshListener) {
			if (fromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}
}
