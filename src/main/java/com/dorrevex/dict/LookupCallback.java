/*
 * Handles the end of an audio download task whose tag is its DictEntry. On success it stores the
 * bytes as the entry's voiceUSData and plays them if the user pressed the speaker while waiting.
 * On failure it retries through the pronunciation download when the entry has a pronunciation file
 * but no data yet, otherwise it ends the download and refreshes the speaker button.
 */
package com.dorrevex.dict;

import android.os.AsyncTask;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.TaskCallback;

class LookupCallback implements TaskCallback {

    final MainActivity activity;

    LookupCallback(MainActivity parentInstance) {
        activity = parentInstance;
    }

    @Override
    public void onTaskFailure(AsyncTask task, Object tag, Object data) {
        AppContext.log("error: ", data);
        // The tag must be the DictEntry the download was started for; any other type throws
        // ClassCastException.
        DictEntry entry = (DictEntry) tag;
        if ((entry.pronunciationData == null) && (entry.pronunciationFile != null)) {
            activity.downloadPronunciation(activity.entryParser.getPronunciationUrl(entry), entry,
                    activity.pronunciationCallback);
        } else {
            activity.finishAudioDownload(entry);
            activity.refreshSpeakerButton(entry);
        }
    }

    @Override
    public void onTaskSuccess(AsyncTask task, Object tag, Object data) {
        AppContext.log("data: ", data);
        DictEntry entry = (DictEntry) tag;
        entry.voiceUSData = (byte[]) data;
        activity.finishAudioDownload(entry);
        // Identity check, then cleared, so a later download of another entry does not play
        // unasked.
        if (activity.entryAwaitingAudio == entry) {
            activity.playAudio(entry);
            activity.entryAwaitingAudio = null;
        }
    }

}
