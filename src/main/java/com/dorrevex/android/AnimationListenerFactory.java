/*
 * Builds a listener that hides a view once its animation ends, then passes the end on to an
 * optional second listener.
 */
package com.dorrevex.android;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the listeners of ViewHelper.animateSwap: at the end of the animation the given view is
 * hidden, then the given listener, if any, is told.
 */
class AnimationListenerFactory {

	Animation.AnimationListener createListener(final Animation.AnimationListener listener, final View view) {
		return new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden before the caller's listener runs, so that listener already
				// sees it GONE.
				view.setVisibility(View.GONE);
				if (listener != null) listener.onAnimationEnd(animation);
			}
		};
	}
}
