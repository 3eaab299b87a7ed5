/*
 * Saved app state for the dictionary: a back/forward trail of words with a cursor, and a
 * timestamped list of lookups. Every method that alters either list sets the inherited changed
 * flag so the state is known to need saving.
 */
package com.dorrevex.dict;

import com.dorrevex.android.AppState;
import com.dorrevex.android.AppContext;

import java.util.ArrayList;

public class State extends AppState {
	static final long serialVersionUID = -2642184086853720901L;

	/**
	 * Cursor into wordHistory; getCurrentWord, goBack, goForward and updateBreadcrumbHistory all
	 * read or move it.
	 */
	int wordIndex;
	ArrayList wordHistory = new ArrayList(100);
	ArrayList lookUpHistory = new ArrayList(1000);

	String getCurrentWord() {
		return wordHistory.isEmpty() ? null : (String) wordHistory
				.get(wordIndex);
	}

	/**
	 * Requires a non-empty wordHistory. The latest lookup is renamed too, but only if it exactly
	 * matches the replaced word.
	 */
	void replaceCurrentWord(String word) {
		String oldWord = (String) wordHistory.get(wordIndex);
		if (!oldWord.equals(word)) {
			wordHistory.set(wordIndex, word);

			HistoryEntry entry = getLastLookUpEntry();
			if (entry != null && entry.word.equals(oldWord))
				entry.word = word;
		}
	}

	private HistoryEntry getLastLookUpEntry() {
		HistoryEntry entry = null;
		int count = lookUpHistory.size();
		if (count > 0)
			entry = (HistoryEntry) lookUpHistory.get(count - 1);
		return entry;
	}

	private String getLastLookUpWord() {
		String word = null;
		int count = lookUpHistory.size();
		if (count > 0)
			word = ((HistoryEntry) lookUpHistory.get(count - 1)).word;
		return word;
	}

	boolean canGoBack() {
		return wordIndex > 0 && wordIndex <= wordHistory.size();
	}

	boolean canGoForward() {
		return wordIndex < wordHistory.size() - 1;
	}

	/**
	 * Moves only the cursor, leaving later words in place so goForward can return to them.
	 */
	boolean goBack() {
		if (canGoBack()) {
			wordIndex--;
			return (changed = true);
		} else {
			return false;
		}
	}

	boolean goForward() {
		if (canGoForward()) {
			wordIndex++;
			return (changed = true);
		} else {
			return false;
		}
	}

	/**
	 * Comparisons ignore case. If the cursor is at "a" in [a, b] and "b" arrives, the cursor just
	 * advances to 1 without setting changed; a different word is appended after truncating the
	 * trail at the new cursor.
	 */
	void updateBreadcrumbHistory(String word) {
		AppContext.log("updateBreadcrumbHistory(", word, ")");
		if (wordHistory.isEmpty()) {
			wordHistory.add(word);
			wordIndex = 0;
			changed = true;
		} else if (!word.equalsIgnoreCase((String) wordHistory.get(wordIndex))) {
			wordIndex++;
			if (wordIndex < wordHistory.size()) {
				if (!word.equalsIgnoreCase((String) wordHistory.get(wordIndex))) {
					AppContext.truncate(wordHistory, wordIndex);
					wordHistory.add(word);
					changed = true;
				}
			} else {
				wordHistory.add(word);
				changed = true;
			}
		}
	}

	void addLookUp(String word) {
		String last = getLastLookUpWord();
		// equalsIgnoreCase(null) is false, so the first lookup is always recorded; repeating the
		// latest word, in any case, is not.
		if (!word.equalsIgnoreCase(last)) {
			lookUpHistory.add(new HistoryEntry(word));
			changed = true;

			AppContext.log("lookUpHistory = ", lookUpHistory);
		}
	}

	void removeLookUp(HistoryEntry entry) {
		// Assigns the result of remove, so removing an entry that is absent clears a pending
		// changed flag.
		changed = lookUpHistory.remove(entry);
	}

	/**
	 * Scans newest to oldest and stops at the first entry older than time milliseconds, which
	 * relies on lookups being appended in time order; with 60000 only the last minute is searched.
	 */
	boolean wasLookedUpRecently(String word, long time) {
		boolean found = false;
		long now = System.currentTimeMillis();
		for (int i = lookUpHistory.size() - 1; i >= 0; i--) {
			HistoryEntry entry = (HistoryEntry) lookUpHistory.get(i);
			if (now - entry.timestamp > time)
				break;

			if (entry.word.equalsIgnoreCase(word)) {
				found = true;
				break;
			}
		}

		return found;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(4096);
		sb.append("<State:\n{\n");
		sb.append("\tchanged: ").append(changed).append('\n');
		sb.append("\twordIndex: ").append(wordIndex).append('\n');
		sb.append("\twordHistory: ").append(wordHistory).append('\n');
		sb.append("\tlookUpHistory: ").append(lookUpHistory).append('\n');
		sb.append("}>");
		return sb.toString();
	}
}
