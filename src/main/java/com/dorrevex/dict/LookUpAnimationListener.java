package com.dorrevex.dict;

import android.view.animation.Animation;

import com.dorrevex.android.AnimationAdapter;

class LookUpAnimationListener extends AnimationAdapter {

	final MainActivity activity;

	LookUpAnimationListener(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * Start: Animation.AnimationListener
	 */

	@Override
	public void onAnimationEnd(Animation animation) {
		// Null unless a row was tapped before the panel closed, so closing without a choice loads
		// nothing.
		final HistoryEntry entry = activity.historyPanel.getTappedEntry();
		if (entry != null) {
			// Look up word:
			activity.loadWord(entry.word);
			// Clear the tapped entry.
			activity.historyPanel.clearTappedEntry();
		}
	}

	/*
	 * End: Animation.AnimationListener
	 */

} // end LookUpAnimationListener
