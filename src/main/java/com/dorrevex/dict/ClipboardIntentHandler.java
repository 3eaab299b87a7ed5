/*
 * Acts as the root layout of MainActivity and passes lifecycle calls and incoming text on to it:
 * pause forwards to the activity's web view, destroy releases its media player, and handleText
 * decides whether text becomes a lookup. Intent text takes priority over clipboard text. Both are
 * normalized and accepted only as ASCII word text of at most 30 characters or Chinese text of at
 * most 4 characters. A clipboard word is also skipped when it is already the current word or was
 * looked up within the last week.
 */
package com.dorrevex.dict;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.Destroyable;
import com.dorrevex.android.Pausable;
import com.dorrevex.android.StringPairMatcher;
import com.dorrevex.android.ViewHelper;
import com.dorrevex.android.layout.RootLayout;

class ClipboardIntentHandler extends RootLayout implements Pausable, Destroyable, StringPairMatcher {

    /**
     * Owning activity; every method here reaches its views, state and player through this
     * reference.
     */
    final MainActivity activity;

    public ClipboardIntentHandler(MainActivity parentInstance, Context context) {
        super(context);
        activity = parentInstance;
    }

    @Override
    public void pause() {
        AppContext.log("* * * * * * * * * * * * * * * * * * * * onPause()");
        activity.webView.onPause();
    }

    @Override
    public void destroy() {
        // The activity's player holds native resources until it is released.
        activity.mediaPlayer.release();
    }

    /**
     * Returns true whenever intent text is present, even if rejected; for clipboard text it
     * returns true only when the word was actually submitted.
     */
    @Override
    public boolean handleText(String intent_text, String clipboard_text) {
        AppContext.log("* * * * * * * * * * * * * * * * * * * * intent_text: ", intent_text,
                ", clipboard_text: ", clipboard_text);
        boolean isValid;
        if (intent_text != null) {
            String s = MainActivity.normalizeWord(intent_text);
            AppContext.log("s = ", s);
            final int len = s.length();
            // Length is measured after normalizeWord, so a 31-character ASCII string is rejected
            // even if it is a word, and a 5-character string accepted only by isChineseText is
            // rejected.
            isValid = (MainActivity.isAsciiWordText(s) && (len <= 30)) || (MainActivity.isChineseText(s) && (len <= 4));
            if (isValid) {
                activity.submitWord(s);
            } else {
                // The alert shows the normalized text, not the raw intent text.
                ViewHelper.showAlert(AppContext.getString(R.string.not_a_word), s);
            }
            // Runs for valid and rejected intent text alike, so a visible history panel closes
            // either way.
            if (activity.historyPanel != null) {
                if (activity.historyPanel.getVisibility() == View.VISIBLE) {
                    activity.historyPanel.setVisibility(View.GONE);
                }
            }
            // intent text is always treated as handled
            return true;
        } else {
            // Starts false so a null clipboard falls through to the keyboard check below.
            isValid = false;
            if ((clipboard_text != null)) {
                String clip = MainActivity.normalizeWord(clipboard_text);
                AppContext.log("clip = ", clip);
                final int len = clip.length();
                isValid = (MainActivity.isAsciiWordText(clip) && (len <= 30)) || (MainActivity.isChineseText(clip) && (len <= 4));
                if (isValid) {
                    // skip the clipboard word if it was already looked up in the last week
                    isValid = !clip.equals(activity.state.getCurrentWord()) && !activity.state.wasLookedUpRecently(clip, DateUtils.WEEK_IN_MILLIS);
                    if (isValid) {
                        // Unlike the intent path, the history panel is hidden only when a
                        // clipboard word is really submitted.
                        activity.submitWord(clip);
                        if (activity.historyPanel != null) {
                            if (activity.historyPanel.getVisibility() == View.VISIBLE) {
                                activity.historyPanel.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // With nothing submitted and no word on screen yet, the keyboard opens so the user can
            // type one.
            if (!isValid) {
                if (activity.state.getCurrentWord() == null) {
                    activity.searchView.searchField.showKeyboard();
                }
            }
        }
        return isValid;
    }
}
