/*
 * Builds an ad request and loads it into the owner's ad view; BaseActivity posts this task to the
 * handler right after creating that view.
 */
package com.dorrevex.android;

import com.google.android.gms.ads.AdRequest;

class AdLoadTask implements Runnable {
	final BaseActivity owner;

	AdLoadTask(BaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AdRequest.Builder adReq = new AdRequest.Builder();
		if (AppContext.debugMode) {
			adReq.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("0D9224768E67DDA6EE74100DC084F225")
				.addTestDevice("527BACE78BF8D46E2E634D0460C55CBF");
		}
		// Any Throwable from building or loading the request is logged and not thrown out of run.
		try {
			owner.adView.loadAd(adReq.build());
		} catch (Throwable t) {
		    AppContext.logError(t);
		}
	}
}
