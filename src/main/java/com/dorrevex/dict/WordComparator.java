package com.dorrevex.dict;

import java.util.Comparator;

/**
 * Orders HistoryEntry objects by word in reverse case-insensitive order, so "zebra" precedes
 * "apple"; ties fall back to newest first.
 */
final class WordComparator implements Comparator {
	public int compare(final Object obj1, final Object obj2) {
		final int result = ((HistoryEntry)obj2).word.compareToIgnoreCase(((HistoryEntry)obj1).word);
		return (result == 0) ? HistoryEntry.BY_TIMESTAMP.compare(obj1, obj2) : result;
	}
}
