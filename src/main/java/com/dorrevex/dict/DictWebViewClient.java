package com.dorrevex.dict;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevex.android.AppContext;

class DictWebViewClient extends WebViewClient {

	final MainActivity activity;

	DictWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		AppContext.log("onPageFinished(): url = ", url);
		activity.updateNavButtons();
	}

	/**
	 * Always returns true, so the view never navigates on a link tap.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AppContext.log("shouldOverrideUrlLoading(", url, ")");
		// We prevent the URL from being loaded by the Web view.
		// If the URL is of the form "dictionary://<percent_encoded_word>",
		// the word is looked up.
		String prefix = "dictionary://";
		if (url.startsWith(prefix)) {
			String word = Uri.decode(url.substring(prefix.length()));
			activity.submitWord(word);
		}
		return true;
	}

}
