/*
 * Shows the ad footer container once an ad loads and collapses it with GONE when loading fails, so
 * the footer takes no space while there is no ad.
 */
package com.dorrevex.android;

import static com.dorrevex.android.AppContext.log;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
	final BaseActivity owner;
	final ViewGroup container;

	AdLoadListener(BaseActivity owner, ViewGroup container) {
		this.owner = owner;
		this.container = container;
	}

	@Override
	public void onAdLoaded() {
		log(": : : : : : : : : : Ad loaded");
		// The visibility check skips the setter when the container is already in the wanted state.
		if (container.getVisibility() != View.VISIBLE)
			container.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailedToLoad(int error) {
		log(": : : : : : : : : : Ad failed to load.  Error: ", error);
		if (container.getVisibility() != View.GONE)
			container.setVisibility(View.GONE);
	}
}
