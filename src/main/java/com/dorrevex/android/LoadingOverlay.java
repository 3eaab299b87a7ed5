/*
 * Full-screen overlay that shows a spinning animation above a title and a message, and stays
 * hidden until show is called. show fills the labels, starts the animation and raises the overlay
 * above its siblings; hide reverses this.
 */
package com.dorrevex.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.layout.RootLayout;

public
class LoadingOverlay extends RootLayout {

private ImageView spinner;
private AnimationDrawable spinnerAnimation;
private TextView titleView, messageView;

public
LoadingOverlay(Context context) {
	super(context);

	setBackgroundColor(-0x33333334);
	// Clickable, so taps on the visible overlay are consumed instead of reaching the views below.
	setClickable(true);
	setVisibility(INVISIBLE);

	spinner = new ImageView(context);
	spinner.setImageResource(Drawables.spinner_large);
	// This cast holds only if the spinner_large resource is an animation-list drawable.
	spinnerAnimation = (AnimationDrawable) spinner.getDrawable();

	LinearBox rootBox = new LinearBox(true);
	rootBox.alignment = rootBox.gravity = Gravity.CENTER_HORIZONTAL;
	rootBox.add(spinner);

	titleView = createLabel(context);
	rootBox.add(titleView);

	messageView = createLabel(context);
	rootBox.add(messageView);

	setRootBox(rootBox);
}

private TextView createLabel(Context context) {
	TextView label = new TextView(context);
	label.setTextColor(Color.WHITE);
	label.setTextSize(25);
	label.setTypeface(null, Typeface.BOLD);
	ViewHelper.setBlackShadow(label);
	return label;
}

public void show(String heading, String message) {
	titleView.setText(heading);
	messageView.setText(message);
	spinnerAnimation.start();
	setVisibility(VISIBLE);
	// Raising it in the parent keeps the overlay drawn over siblings added after it.
	ViewGroup parentView = (ViewGroup) getParent();
	if (parentView != null)
	parentView.bringChildToFront(this);
}

public void hide() {
	setVisibility(INVISIBLE);
	spinnerAnimation.stop();
}

}
