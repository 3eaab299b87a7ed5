/*
 * Serves as the single listener for MainActivity's search screen. Typing fills and shows the
 * suggestion list, and picking a suggestion or submitting the search field looks the word up
 * through submitWord. Clicks are dispatched by comparing the view with the activity's button
 * fields. When playback completes, audio focus is given up. A word list used for suggestions comes
 * from MainActivity.findWordsByPrefix.
 */
package com.dorrevex.dict;

import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.ViewHelper;

class SearchListener implements MediaPlayer.OnCompletionListener, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, com.dorrevex.android.SearchListener {

    final MainActivity activity;
    // set while the text is changed from code, so no suggestions are shown for it
    boolean suppressTextChange;

    SearchListener(MainActivity parentInstance) {
        activity = parentInstance;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppContext.log("s: ", s);
        if (!suppressTextChange) {
            String key = String.valueOf(s).trim();
            int len = key.length();

            // Suggestions need at least two characters after trimming that pass isAsciiWordText;
            // shorter or empty text, or any other text, hides the list.
            if ((len > 1) && MainActivity.isAsciiWordText(key)) {
                // Example: typing " ab " trims to "ab", length 2, so the list gets every word
                // findWordsByPrefix returns for "ab".
                activity.suggestionAdapter.setItems(MainActivity.findWordsByPrefix(key));
                // The slide-in runs only when the list becomes visible, not on every keystroke.
                if (activity.suggestionList.getVisibility() != View.VISIBLE) {
                    activity.suggestionList.setVisibility(View.VISIBLE);
                    activity.suggestionList.startAnimation(ViewHelper.slideInFromTop);
                }
            } else {
                activity.suggestionList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppContext.log("index: ", position, ",  id: ", id);
        activity.searchView.searchField.hideKeyboard();
        activity.suggestionList.setVisibility(View.GONE);
        String word = (String) parent.getItemAtPosition(position);
        AppContext.log("word: ", word);
        // setText would otherwise trigger onTextChanged and reopen the list; the flag is cleared
        // before submitWord so later typing works again.
        suppressTextChange = true;
        activity.searchView.searchField.setText(word);
        suppressTextChange = false;
        activity.submitWord(word);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference; a view matching none of the fields does nothing.
        if (v == activity.speakerButton) {
            if (activity.currentEntry != null) {
                if (activity.currentEntry.hasAudio()) {
                    activity.playAudio(activity.currentEntry);
                } else {
                    // No audio yet: the entry is remembered so LookupCallback plays it once its
                    // download succeeds.
                    activity.entryAwaitingAudio = activity.currentEntry;
                }
            }
        } else if (v == activity.backButton) {
            activity.reloadPreviousWord();
        } else if (v == activity.forwardButton) {
            activity.reloadNextWord();
        } else if (v == activity.historyButton) {
            activity.showHistoryPanel();
        } else if (v == activity.infoButton) {
            activity.showInfoPanel();
        } else if (v == activity.lookUpButton) {
            // Looks up the text currently selected in the web view, as reported through its
            // bridge.
            activity.submitWord(activity.webView.bridge.selectedText);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppContext.log("onCompletion()");
        activity.audioManager.abandonAudioFocus(null);
    }

    @Override
    public void onSearchSubmitted(CharSequence text) {
        // Hides the list before submitting; unlike a suggestion click, the keyboard is left as it
        // is.
        activity.suggestionList.setVisibility(View.GONE);
        String s = String.valueOf(text);
        activity.submitWord(s);
    }
}
