/*
 * Robolectric tests of the ways words reach the app from outside the search field. These are text
 * shared through an ACTION_SEND intent, a word on the clipboard when the activity resumes, and the
 * Look Up item that the web view adds to the text-selection action mode. Text that is not a single
 * word raises an alert instead of a lookup. The action-mode test needs a second thread, select, to
 * play the page script's part of handing over the selection.
 */
package com.dorrevex.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedTextTest {
	@Before
	public void startService() throws Exception {
		AppHost.startService();
	}

	static ActivityController<MainActivity> share(String text) {
		return AppHost.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
	}

	static void copy(String text) {
		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	@Test
	public void sharedWordIsLookedUpAndBackReturnsOk() {
		// The text "  \"Happy!\" " must come out as "happy": the spaces, quotes and exclamation
		// mark go, and the capital is lowered.
		MainActivity a = share("  \"Happy!\" ").get();
		assertTrue(AppHost.idleUntilSettled(a));
		assertEquals("happy", a.wordView.getText().toString());
		a.onBackPressed();
		// Back after a shared lookup ends the activity with RESULT_OK for the app that shared the
		// text.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sharedTextThatIsNoWordRaisesTheAlert() {
		MainActivity a = share("what a nice day").get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(a.getString(R.string.not_a_word), shadowOf(alert).getTitle().toString());
		assertEquals("what a nice day", shadowOf(alert).getMessage().toString());
		assertTrue(a.state.wordHistory.isEmpty());
	}

	@Test
	public void sharedTextLimits() {
		assertEquals("你好", AppHost.idleUntilSettledWord(share("你好").get()));
		// Two Han characters are taken as a word, five are not, and neither are 31 Latin letters.
		assertTrue(share("你好你好你").get().state.wordHistory.isEmpty());
		assertTrue(share("abcdefghijklmnopqrstuvwxyzabcde").get().state.wordHistory.isEmpty());
	}

	@Test
	public void clipboardWordIsLookedUpUnlessCurrentOrSeenThisWeek() {
		copy("apple");
		ActivityController<MainActivity> controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
		MainActivity a = controller.get();
		assertEquals("apple", AppHost.idleUntilSettledWord(a));

		AppHost.search(a, "book");
		AppHost.idleUntilSettled(a);
		controller.pause();
		controller.resume();
		// Resuming with "apple" still on the clipboard does not look it up again: the current word
		// stays "book" and the look-ups stay at two.
		assertEquals("book", a.state.getCurrentWord());
		assertEquals(2, a.state.lookUpHistory.size());

		copy("book");
		controller.pause();
		controller.resume();
		// A clipboard word that is already the current word adds no look-up.
		assertEquals(2, a.state.lookUpHistory.size());

		copy("glad");
		controller.pause();
		controller.resume();
		assertEquals("glad", AppHost.idleUntilSettledWord(a));
	}

	@Test
	public void keyboardOpensWhenThereIsNothingToShow() {
		MainActivity a = AppHost.launch();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue(a.searchView.searchField.getEditText().hasFocus());
	}

	@Test
	public void lookUpItemOfTheSelectionActionModeSubmitsTheSelectedText() {
		MainActivity a = AppHost.launch();
		Menu menu = new RoboMenu(a);
		ActionMode.Callback system = new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode mode, Menu m) {
				m.add("Copy");
				return true;
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu m) {
				return false;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}
		};
		a.webView.startActionMode(system);
		// If the web view kept no active mode from startActionMode, a do-nothing mode stands in.
		// onCreateActionMode must then put "Look Up" first, ahead of the system's "Copy".
		ActionMode mode = a.webView.activeActionMode != null ? a.webView.activeActionMode : new RoboActionMode();
		assertTrue(a.webView.onCreateActionMode(mode, menu));
		MenuItem first = menu.getItem(0);
		assertEquals("Look Up", first.getTitle().toString());

		select(a, "apple");
		// The item is clicked through its action view, not through onActionItemClicked.
		first.getActionView().performClick();
		assertEquals("apple", AppHost.idleUntilSettledWord(a));

		select(a, "glad");
		first.getActionView().performClick();
		assertEquals("glad", AppHost.idleUntilSettledWord(a));
	}

	/**
	 * The page's part, as a device runs it: once the app asks for the selection (the bridge holds
	 * no text), the page's script hands it the selected text from its own thread.
	 */
	static void select(MainActivity a, String selection) {
		// Polls for up to 2000 ms until the bridge holds no selected text and the web view has
		// loaded a URL, then hands over the selection. If that never happens it gives up quietly,
		// and the lookup assertion fails instead.
		Thread page = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) {
				if (a.webView.bridge.selectedText == null && shadowOf(a.webView).getLastLoadedUrl() != null) {
					a.webView.bridge.setSelectedText(selection);
					return;
				}
				Thread.yield();
			}
		});
		// As a daemon, the thread cannot keep the JVM alive after the tests.
		page.setDaemon(true);
		page.start();
	}

	/**
	 * Every member does nothing or returns null, so it fits only where the code under test reads
	 * none of them.
	 */
	static class RoboActionMode extends ActionMode {
		public void setTitle(CharSequence title) {}
		public void setTitle(int resId) {}
		public void setSubtitle(CharSequence subtitle) {}
		public void setSubtitle(int resId) {}
		public void setCustomView(android.view.View view) {}
		public void invalidate() {}
		public void finish() {}
		public Menu getMenu() { return null; }
		public CharSequence getTitle() { return null; }
		public CharSequence getSubtitle() { return null; }
		public android.view.View getCustomView() { return null; }
		public android.view.MenuInflater getMenuInflater() { return null; }
	}
}
