/*
 * Second half of a card flip: once the first view has turned edge-on, places the sibling edge-on
 * at the given pivot, rotation and translation, swaps visibility, and animates the sibling back
 * flat.
 */
package com.dorrevex.android;

import static com.dorrevex.android.ViewHelper.animDuration;
import static com.dorrevex.android.ViewHelper.decelerateInterpolator;
import static com.dorrevex.android.ViewHelper.showAndFocus;

import android.view.View;
import android.view.ViewPropertyAnimator;

class FlipEndAction implements Runnable {
	private View view;
	private View sibling_view;
	private int pivot_x;
	private float start_rotation;
	private float start_translation;

	public FlipEndAction(View view, View sibling_view,
			int pivot_x, float start_rotation, float start_translation) {
		this.view = view;
		this.sibling_view = sibling_view;
		this.pivot_x = pivot_x;
		this.start_rotation = start_rotation;
		this.start_translation = start_translation;
	}

	@Override
	public void run() {
		sibling_view.setPivotX(pivot_x);
		sibling_view.setRotationY(start_rotation);
		sibling_view.setTranslationX(start_translation);

		showAndFocus(sibling_view);
		view.setVisibility(View.GONE);

		// Rotation and translation both ease to zero over animDuration with the decelerating
		// interpolator, mirroring the accelerating first half.
		ViewPropertyAnimator animator = sibling_view.animate();
		animator.rotationY(0).translationX(0);
		animator.setDuration(animDuration);
		animator.setInterpolator(decelerateInterpolator);
		animator.start();
	}
}
