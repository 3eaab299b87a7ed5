package com.dorrevex.android.view;

import android.view.View;

/**
 * Callbacks carrying a view's new selected or checked state as the flag.
 */
public interface ViewStateListener {
	void onSelectedChanged(View view, boolean selected);
	void onCheckedChanged(View view, boolean checked);
}
