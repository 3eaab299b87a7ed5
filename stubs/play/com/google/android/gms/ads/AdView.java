/*
 * Stand-in for Google Play services' banner view (not served on Maven Central): the members the
 * app calls, and an ad request that never fills, so the app's footer stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	/** What the ad network answers when it has no ad to show. */
	static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Fails at once and synchronously; Play services loads asynchronously and may fill.
	 */
	public void loadAd(AdRequest request) {
		if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
