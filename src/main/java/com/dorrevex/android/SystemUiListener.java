/*
 * Copies the system fullscreen flag into ViewHelper.fullscreen whenever the decor view's system UI
 * visibility changes.
 */
package com.dorrevex.android;

import static com.dorrevex.android.AppContext.log;
import static com.dorrevex.android.ViewHelper.fullscreen;

import android.view.View;

class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		log("visibility: ", visibility);
		// Example: a visibility of 0 leaves the bit clear, so fullscreen becomes false.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
			fullscreen = false;
		else
			fullscreen = true;
	}
}
