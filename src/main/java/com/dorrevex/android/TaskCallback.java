/*
 * Reports an AsyncTask's success or failure, each with an id and object.
 */
package com.dorrevex.android;

import android.os.AsyncTask;

public interface TaskCallback {
	public void onTaskSuccess(AsyncTask task, Object id, Object object);
	public void onTaskFailure(AsyncTask task, Object id, Object object);
}
