/*
 * Holds two strings that can't change after construction. It is Serializable so that it can be
 * written with ObjectOutputStream along with the objects that hold it.
 */
package com.dorrevex.dict;

import java.io.Serializable;

/**
 * Two strings, such as a part of speech and its meaning, or a sentence and its translation.
 */
public class StringPair implements Serializable {
	static final long serialVersionUID = 1L;

	private final String first;
	private final String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	@Override
	public String toString() {
		// A null part prints as "null": ("adj.", null).
		return "(" + first + ", " + second + ")";
	}
}
