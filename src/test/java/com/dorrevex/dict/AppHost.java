/*
 * Helpers the Robolectric tests share for driving MainActivity: one static LexiconServer that
 * lasts across launches, launching the activity with the settings a device has, typing searches,
 * and pumping the main looper until a condition holds. The view helpers search the window's view
 * tree depth first. The shadow helpers read back the client and the data the app gave its WebView.
 * Tests start the server in their setup and stop it when they need the service to be unreachable.
 */
package com.dorrevex.dict;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorrevex.android.AppContext;


import lexicon.LexiconServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part of a device, for the tests and the launcher: the dictionary service stand-in,
 * what a device has that Robolectric leaves out (ANDROID_ID, mounted external storage), and the
 * main looper run until the app's background work has come back.
 */
class AppHost {
	static LexiconServer service;

	static void startService() throws IOException {
		// The server starts only when none is running, so calling this from every test's setup
		// doesn't bind the port twice.
		if (service == null) service = LexiconServer.start(LexiconServer.PORT);
	}

	static MainActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	/** Types text into the search field and presses the keyboard's search key. */
	static void search(MainActivity a, String text) {
		a.searchView.searchField.setText(text);
		// onEditorAction hands IME_ACTION_SEARCH to the edit text's action listener, as the
		// keyboard's search key would.
		a.searchView.searchField.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static void stopService() {
		if (service != null) service.stop();
		// The field is cleared even when it was already null, so the next startService starts a
		// new server.
		service = null;
	}

	static ActivityController<MainActivity> launch(Intent intent) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "host-device-id");
		// Both are set before buildActivity, so they are in place by the time the activity is
		// created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		// setup() runs the activity through create, start and resume, so the activity is ready for
		// input when it is returned.
		controller.setup();
		return controller;
	}

	/**
	 * Runs the main looper one task at a time until done holds, for ten seconds at most, so that
	 * nothing after the task that makes it hold has run yet; returns done.
	 */
	static boolean idleUntil(BooleanSupplier done) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The deadline guards against a condition that never holds: the loop then ends and returns
		// false instead of hanging.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			if (done.getAsBoolean()) return true;
			// Running one task per pass lets done be checked between tasks. When the looper is
			// idle, the 10 ms sleep gives background threads time to post their results.
			if (!looper.isIdle()) looper.runOneTask();
			else try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; the final check still reports the current
				// state.
				break;
			}
		}
		return done.getAsBoolean();
	}

	/** Until no look-up is under way and the speaker has stopped waiting for audio. */
	static boolean idleUntilSettled(MainActivity a) {
		return idleUntil(() -> a.lookupStatus.getVisibility() != View.VISIBLE && !a.spinnerDrawable.isRunning());
	}

	/** The footer that holds the ad view: the content view's one sibling. */
	static View adFooter(MainActivity a) {
		ViewGroup root = (ViewGroup) find(a.getWindow().getDecorView(), ClipboardIntentHandler.class).getParent();
		// The footer is whichever of the parent's first two children isn't the
		// ClipboardIntentHandler.
		return root.getChildAt(0) instanceof ClipboardIntentHandler ? root.getChildAt(1) : root.getChildAt(0);
	}

	/** What the WebView tells its client once the page the app loaded has finished. */
	static void finishPage(MainActivity a) {
		// The shadow keeps the client the app set, so this call runs the app's page-finished code
		// directly.
		shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, MainActivity.ASSET_URI);
	}

	static <T extends View> T find(View view, Class<T> type) {
		// The match is cast to type; null stays null when nothing matches.
		return type.cast(find(view, type::isInstance));
	}

	/** The first view under root, root included, that matches. */
	static View find(View root, Predicate<View> matches) {
		// The search is depth first with each parent tested before its children, so the outermost
		// match wins.
		if (matches.test(root)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), matches);
				if (found != null) return found;
			}
		return null;
	}

	/** Lets the clock run for a second, so that animations started now reach their end. */
	static void animate() {
		// idleFor moves the shadow clock forward and runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The shown text view under root whose text is text. */
	static TextView findText(View root, String text) {
		// isShown leaves out views on a GONE panel. The result is null when no view matches, and a
		// caller's performClick would then throw.
		return (TextView) find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
	}

	/** The word the header shows once the look-up has settled. */
	static String idleUntilSettledWord(MainActivity a) {
		idleUntilSettled(a);
		return a.wordView.getText().toString();
	}

	/** The entry page the app last loaded into its WebView. */
	static String page(MainActivity a) {
		// This is the data of the last loadDataWithBaseURL call only.
		return shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
	}

	/** The audio of the entry saved in file, or null while the background save has not made it whole. */
	static byte[] savedAudio(File file) {
		try {
			// Any failure, such as a missing or half-written file, reads as null, so idleUntil
			// keeps waiting.
			return ((DictEntry) AppContext.loadObject(file)).getAudio();
		} catch (Exception e) {
			return null;
		}
	}
}
