/*
 * Relays a background task's outcome to the activity: on success onEntryLoaded receives the result
 * cast to byte[], and on failure it receives null, so the activity handles both cases in one
 * method.
 */
package com.dorrevex.dict;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallback;

class AudioDataCallback implements TaskCallback {

	final MainActivity activity;

	AudioDataCallback(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * Start of: TaskCallback
	 */

	@Override
	public void onTaskFailure(AsyncTask task, Object taskData, Object result) {
		activity.onEntryLoaded(null);
	}

	@Override
	public void onTaskSuccess(AsyncTask task, Object taskData, Object result) {
		activity.onEntryLoaded((byte[]) result);
	}

	/*
	 * End of: TaskCallback
	 */

}
