/*
 * Keeps the latest system-window insets reported by the framework and applies them as padding,
 * unless the app is fullscreen or the static flag asks content to run under the system bars.
 */
package com.dorrevex.android;

import android.content.Context;
import android.graphics.Rect;
import com.dorrevex.android.layout.RootLayout;

public class InsetsAwareView extends RootLayout {

	private static boolean showUnderSystemWindows = false;

	private final Rect systemInsets = new Rect();

	public InsetsAwareView(Context context) {
		super(context);
	}

	public void applyInsetPadding(){
		final boolean fullScreen = ViewHelper.isFullscreen();
		log("currentInsets: ", systemInsets, ", full_screen: ", fullScreen, " showUnderSystemWindows: ", showUnderSystemWindows);
		if (!fullScreen && !showUnderSystemWindows) {
			setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
		} else {
			setPadding(0, 0, 0, 0);
		}
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		systemInsets.set(insets);
		applyInsetPadding();
		// Returning true marks the insets as consumed by this view.
		return true;
	}

}
