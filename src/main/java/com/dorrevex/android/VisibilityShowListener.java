/*
 * Makes an ObjectAnimator's target view VISIBLE as the animation starts; the casts throw for any
 * other animator or target type.
 */
package com.dorrevex.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class VisibilityShowListener extends AnimatorListenerAdapter {
	@Override
	public void onAnimationStart(Animator animation) {
		((View)((ObjectAnimator)animation).getTarget()).setVisibility(View.VISIBLE);
	}
}
