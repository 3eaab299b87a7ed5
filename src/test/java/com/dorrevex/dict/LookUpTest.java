/*
 * Tests word look-ups from end to end against the LexiconServer. A typed word is fetched, shown as
 * an HTML page with its pronunciation and links, and saved under entries/ in a folder named by its
 * first letter, so a later launch shows it without the service. Other tests cover Chinese labels
 * under a zh-CN locale, the pages for unknown words and for an unreachable service, links inside a
 * page, and a profile from the service replacing the one saved on the device.
 */
package com.dorrevex.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorrevex.android.AppContext;

import lexicon.LexiconServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LookUpTest {
	@Before
	public void startService() throws Exception {
		AppHost.startService();
	}

	@Test
	public void typedWordShowsItsEntryAndLoadsFromItsFileNextTime() {
		MainActivity a = AppHost.launch();
		AppHost.search(a, "Happy");
		// The status shows while the look-up is under way, before the looper has run its result.
		assertEquals(View.VISIBLE, a.lookupStatus.getVisibility());
		assertTrue(AppHost.idleUntilSettled(a));

		// The typed "Happy" comes back in lower case as "happy".
		assertEquals("happy", a.wordView.getText().toString());
		assertEquals("[ˈhæpi]", a.pronunciationView.getText().toString());
		String page = AppHost.page(a);
		assertTrue(page.contains("<span class=label>adj.&nbsp;</span>快乐的；幸福的"));
		assertTrue(page.contains("<li>满意的</li>"));
		// Example sentences keep the order the service sent them in.
		assertTrue(page.indexOf("I am <b>happy</b> to") < page.indexOf("<b>happy</b> at the"));
		assertTrue(page.contains("comparative:</td>\t<td><a href='dictionary://happier'>happier</a>"));
		assertTrue(page.contains("<a href='dictionary://glad'>glad</a>"));
		assertTrue(page.contains("<a href='dictionary://unhappy'>unhappy</a>"));
		File saved = new File(AppContext.filesDirectory, "entries/h/happy");
		// The audio reaches the saved file after the entry is shown, in the background, so the
		// test waits until the file holds it.
		assertTrue(AppHost.idleUntil(() -> AppHost.savedAudio(saved) != null));

		AppHost.stopService();
		MainActivity next = AppHost.launch();
		AppHost.search(next, "happy");
		// With the service stopped, an INVISIBLE status shows the entry came from its saved file
		// with no request made.
		assertEquals(View.INVISIBLE, next.lookupStatus.getVisibility());
		assertTrue(AppHost.page(next).contains("快乐的；幸福的"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void partOfSpeechLabelsAreChineseUnderThePrcLocale() {
		MainActivity a = AppHost.launch();
		AppHost.search(a, "happy");
		AppHost.idleUntilSettled(a);
		assertTrue(AppHost.page(a).contains("<span class=label>形容词：</span>快乐的"));
	}

	@Test
	public void unknownWordShowsTheServiceSuggestionsOrAskToCheckTheSpelling() {
		MainActivity a = AppHost.launch();
		AppHost.search(a, "hapy");
		AppHost.idleUntilSettled(a);
		String page = AppHost.page(a);
		assertTrue(page.contains(a.getString(R.string.word_not_found)));
		// A near miss lists the service's suggestions as look-up links.
		assertTrue(page.contains("<a href='dictionary://happy'>happy</a>"));

		AppHost.search(a, "zzxq");
		AppHost.idleUntilSettled(a);
		page = AppHost.page(a);
		assertTrue(page.contains("<span class=word>zzxq</span>"));
		// With no suggestions, the page shows the typed word and asks the user to check the
		// spelling.
		assertTrue(page.contains(a.getString(R.string.check_your_spelling)));
	}

	@Test
	public void unreachableServiceShowsLookUpFailedWithTryAgain() {
		AppHost.stopService();
		MainActivity a = AppHost.launch();
		AppHost.search(a, "apple");
		AppHost.idleUntilSettled(a);
		String page = AppHost.page(a);
		assertTrue(page.contains(a.getString(R.string.lookup_failed)));
		assertTrue(page.contains(a.getString(R.string.check_your_connection)));
		assertTrue(page.contains("<a href='dictionary://apple'>Try Again</a>"));
		assertEquals("apple", a.wordView.getText().toString());
		// With no entry there is no audio, so the speaker stays disabled.
		assertFalse(a.speakerButton.isEnabled());
	}

	@Test
	public void entryLinkLooksUpItsWord() {
		MainActivity a = AppHost.launch();
		AppHost.search(a, "happy");
		AppHost.idleUntilSettled(a);
		assertTrue(shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "dictionary://glad"));
		AppHost.idleUntilSettled(a);
		assertEquals("glad", a.wordView.getText().toString());
		assertTrue(AppHost.page(a).contains("高兴的"));
	}

	@Test
	public void profileFromTheServiceReplacesTheSavedOneAndIsSaved() throws Exception {
		MainActivity first = AppHost.launch();
		// The server's profile file, read from the working directory, is the base for an older
		// copy saved on the device.
		String rows = new String(Files.readAllBytes(Paths.get("stubs/service/lexicon/profile.txt")), "UTF-8").trim();
		File saved = first.getFileStreamPath("profile." + AppContext.appVersion);
		try (FileOutputStream out = new FileOutputStream(saved)) {
			// The saved copy differs only in its look-up path, so the later check can tell which
			// profile the app is using. It is encrypted the way the server encrypts, so the app
			// can read it.
			out.write(LexiconServer.encrypt(rows.replace("/dict/lookup?q=%@", "/dict/old?q=%@")));
		}

		AppHost.launch();
		byte[] served = LexiconServer.profile();
		// urlFormat switching to the served path shows that the fetched profile replaced the saved
		// one.
		assertTrue(AppHost.idleUntil(() -> "http://service.lexicon.example:38380/dict/lookup?q=%@".equals(DictionaryParser.urlFormat)));
		// The test waits for equal length, then checks equal bytes: the saved file has been
		// rewritten with what the server sent.
		assertTrue(AppHost.idleUntil(() -> saved.length() == served.length));
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
	}
}
