/*
 * Stand-in for Google Play services' ad listener (not served on Maven Central): the callbacks the
 * app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
