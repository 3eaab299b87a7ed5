package com.dorrevex.android.view;

import android.view.View;

/**
 * Told by PageStackView when a page's view is left or entered; the flag is true on a push and
 * false on a pop.
 */
public interface ViewStateListener {
	void onPageExited(View view, boolean forward);
	void onPageEntered(View view, boolean forward);
}
