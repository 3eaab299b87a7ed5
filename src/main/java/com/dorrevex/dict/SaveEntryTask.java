/*
 * Writes one DictEntry to its file on a background thread, creating the entry's letter directory
 * first. Only entries[0] is used; an IOException from saveObject is logged and swallowed, so the
 * task always returns null.
 */
package com.dorrevex.dict;

import android.os.AsyncTask;

import com.dorrevex.android.AppContext;

import java.io.File;
import java.io.IOException;

class SaveEntryTask extends AsyncTask<DictEntry, Void, Void> {

	final MainActivity activity;

	SaveEntryTask(MainActivity activity) {
		super();
		this.activity = activity;
	}

	/*
	 * Start of: AsyncTask
	 */

	@Override
	protected Void doInBackground(DictEntry... entries) {
		AppContext.log("entry: ", entries[0]);
		DictEntry entry = entries[0];
		File letterDir = activity.letterDir(entry.word);
		if (!letterDir.exists()) {
			letterDir.mkdirs();
		}
		File entryFile = activity.entryFile(entry.word);
		AppContext.log("Writing ", entryFile);
		try {
			AppContext.saveObject(entry, entryFile);
		} catch (IOException x) {
			AppContext.logError(x);
		}
		return null;
	}

	/*
	 * End of: AsyncTask
	 */

}
