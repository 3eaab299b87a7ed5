package com.dorrevex.dict;

import java.util.Comparator;

/**
 * Orders HistoryEntry objects newest first; equal timestamps compare as 0.
 */
final class TimestampComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {
		long t1 = ((HistoryEntry) obj1).timestamp;
		long t2 = ((HistoryEntry) obj2).timestamp;
		return (t2 > t1) ? 1 : (t2 == t1) ? 0 : -1;
	}
}
