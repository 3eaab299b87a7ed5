package com.dorrevex.dict;

import android.os.AsyncTask;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.TaskCallback;

/**
 * Handles the result of downloading a DictEntry's pronunciation.
 */
class PronunciationCallback implements TaskCallback {

	final MainActivity activity;

	PronunciationCallback(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * Start of: TaskCallback
	 */

	@Override
	public void onTaskFailure(AsyncTask task, Object taskData, Object result) {
		AppContext.log("error: ", result);
		// Pronunciation file failed to download.
		DictEntry entry = (DictEntry) taskData;
		// Runs on failure too, so the entry and its speaker button are refreshed whatever the
		// outcome.
		activity.finishAudioDownload(entry);
		activity.refreshSpeakerButton(entry);
	}

	@Override
	public void onTaskSuccess(AsyncTask task, Object taskData, Object result) {
		AppContext.log("data: ", result);
		// Pronunciation data downloaded.
		DictEntry entry = (DictEntry) taskData;
		// Populate DictEntry.pronunciationData:
		entry.pronunciationData = (byte[]) result;
		// Clear DictEntry.pronunciationFile:
		entry.pronunciationFile = null;
		// Other effects:
		activity.finishAudioDownload(entry);
		// Plays only when the activity is still waiting on this exact entry. Clearing it keeps the
		// sound from playing twice.
		if (activity.entryAwaitingAudio == entry) {
			// Play the entry the activity is waiting for.
			activity.playAudio(entry);
			activity.entryAwaitingAudio = null;
		}
	}

	/*
	 * End of: TaskCallback
	 */

} // end PronunciationCallback
