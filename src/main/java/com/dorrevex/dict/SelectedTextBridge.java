/*
 * Receives the page's selection from JavaScript as jsObject.setSelectedText; DictWebView clears
 * and polls selectedText.
 */
package com.dorrevex.dict;

import android.webkit.JavascriptInterface;

class SelectedTextBridge {

	final MainActivity activity;
	String selectedText;

	SelectedTextBridge(MainActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void setSelectedText(String text) {
		selectedText = text;
	}

}
