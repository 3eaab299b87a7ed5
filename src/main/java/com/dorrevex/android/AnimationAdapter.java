/*
 * Gives Animation.AnimationListener empty methods, so a listener such as the one
 * AnimationListenerFactory builds overrides only onAnimationEnd.
 */
package com.dorrevex.android;

import android.view.animation.Animation;

/**
 * Empty Animation.AnimationListener; subclasses override only what they need.
 */
public class AnimationAdapter implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
