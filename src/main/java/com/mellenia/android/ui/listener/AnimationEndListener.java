/*
 * Sets a view's visibility around an animation, so the view is shown during a fade in and hidden
 * once a fade out ends.
 */
package com.mellenia.android.ui.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * 动画显示/隐藏监听
 * type 0: fade in, the view is VISIBLE at start and at end; type 1: fade out, INVISIBLE at end.
 */
public class AnimationEndListener implements Animation.AnimationListener {

	private int type = 0;
	private View view = null;
	
	public AnimationEndListener(int type, View view) {
		this.type = type;
		this.view = view;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		// Only type 0 changes visibility at start, so a fade in is seen from its first frame.
		if (type == 0 && view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (view != null) {
			// Any type other than 0 ends INVISIBLE, which keeps the view's space in the layout.
			view.setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
