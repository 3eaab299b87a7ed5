package com.dorrevex.android;

/**
 * Implemented by content views that take text shared to the app or the clipboard's text; returns
 * true when the text was handled.
 */
public
interface StringPairMatcher {

boolean handleText(String sharedText, String clipboardText);

}
