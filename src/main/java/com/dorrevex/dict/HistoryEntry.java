/*
 * Records a looked-up word and when, in epoch milliseconds, with shared comparators for sorting
 * history.
 */
package com.dorrevex.dict;

import app.net.AppBase;

import java.io.Serializable;
import java.util.Comparator;

public class HistoryEntry implements Serializable {
	static final long serialVersionUID = -3848652558000887620L;
	
	/**
	 * Newest first.
	 */
	public static final Comparator BY_TIMESTAMP = new TimestampComparator();
	/**
	 * Descending by word ignoring case, then newest first.
	 */
	public static final Comparator BY_WORD = new WordComparator();

	String word;
	long timestamp;
	
	public HistoryEntry(String word) {
		this.word = word;
		timestamp = System.currentTimeMillis();
	}
	
	@Override
	public String toString() {
		return String.format("<HistoryEntry: %s %s>", word, AppBase.formatTime(timestamp));
	}
}
