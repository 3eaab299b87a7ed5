/*
 * Receives the search field's text when a search is submitted.
 */
package com.dorrevex.android;

public interface SearchListener {
	void onSearchSubmitted(CharSequence text);
}
