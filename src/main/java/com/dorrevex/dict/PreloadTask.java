/*
 * Runs MainActivity.loadWordList on an AsyncTask background thread, keeping the word-list load off
 * the UI thread.
 */
package com.dorrevex.dict;

import android.os.AsyncTask;

class PreloadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return preload(params);
    }

    protected Void preload(Void... params) {
        MainActivity.loadWordList();
        return null;
    }

}
