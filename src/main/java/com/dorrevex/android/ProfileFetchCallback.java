/*
 * Receives downloaded profile bytes; when they decode and the source accepts them, they are
 * written to the cache file for the next launch.
 */
package com.dorrevex.android;

import android.os.AsyncTask;

class ProfileFetchCallback implements TaskCallback {
	ProfileSource callback;

	public ProfileFetchCallback(ProfileSource callback) {
		this.callback = callback;
	}

	@Override
	public void onTaskSuccess(AsyncTask task, Object url, Object result) {
		byte[] data = (byte[]) result;
		if (data != null && ProfileLoader.applyData(data, callback)) {
			ProfileLoader.saveToFile(data);
		}
	}
	@Override
	public void onTaskFailure(AsyncTask task, Object url, Object result) {
		// ignored
	}
}
