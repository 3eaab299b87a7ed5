/*
 * Downloads one URL off the main thread and reports to a TaskCallback when done. fetch returns the
 * body only on a 2xx status; otherwise it leaves the error body or the exception in result.
 * deliver then picks success or failure by whether the body is null.
 */
package com.dorrevex.android;

import app.net.DownloadListener;
import app.net.HttpFetcher;

import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;

public
class HttpFetchTask extends AsyncTask {

public String url;

private int retryDelayMs;
private DownloadListener downloadListener;
private TaskCallback callback;
private Object callbackParam, result;
private String userAgent;

@Override
protected Object doInBackground(Object[] params) {
	// Only the first parameter is read, and it is taken as the URL.
	return fetch((String) params[0]);
}

@Override protected void onPostExecute(Object output) {
	deliver((byte[]) output);
}

public
HttpFetchTask(TaskCallback receiver) {
	callback = receiver;
}

public void setCallbackParam(Object value) { callbackParam = value; }

protected byte[] fetch(String... params) {
	log("URL: ", params[0]);
	try {
		HttpFetcher fetcher = new HttpFetcher(downloadListener);
		fetcher.setConnectTimeout(15000);
		if (userAgent != null) fetcher.setUserAgent(userAgent);
		byte[] data = fetcher.downloadBytes(params[0]);
		int sc = fetcher.getResponseCode();
		log("data.length: ", data.length);
		// Statuses of 300 and up keep the body as the failure payload. Below 200 the method
		// returns null and leaves result untouched.
		if (sc >= 500) { result = data; return null; }
		if (sc >= 400) { result = data; return null; }
		if (sc >= 300) { result = data; return null; }
		if (sc >= 200) { return data; }
		return null; // Unexpected status code
	}
	catch (FileNotFoundException fnf) {
		result = fnf; return null;
	}
	catch (IOException ioe) {
		result = ioe;
		AppContext.logError(ioe);
		return null;
	}
	finally {
		// Runs after every outcome, delaying on the background thread before onPostExecute.
		if (retryDelayMs > 0) try {
			Thread.sleep(retryDelayMs);
		} catch (InterruptedException ie) { }
	}
}

protected void deliver(byte[] doc) {
	if (callback != null) {
		if (doc == null)
		callback.onTaskFailure(this, callbackParam, result);
		else
		callback.onTaskSuccess(this, callbackParam, doc);
	}
}

public void log(Object... args) {
	if (AppContext.debugMode && url != null)
	AppContext.logAt(1, url, args);
}

}
