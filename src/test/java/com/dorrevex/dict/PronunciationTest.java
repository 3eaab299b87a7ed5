/*
 * Robolectric tests of the speaker button, run against the dictionary service that the @Before
 * method starts for each test. A looked-up word's audio is fetched, written to the cache directory
 * under the word's name, played through the activity's MediaPlayer and then saved with the entry.
 * A tap made before the audio arrives is held and played on arrival. A page that names no audio
 * leaves the button disabled. ShadowMediaPlayer plays only registered files, so the second test
 * registers the file before it searches, since playback there starts on arrival.
 */
package com.dorrevex.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dorrevex.android.AppContext;

import lexicon.LexiconServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {
	@Before
	public void startService() throws Exception {
		AppHost.startService();
	}

	/** The host's part: Robolectric's MediaPlayer plays only files it has been told about. */
	static void registerAudioFile(String word) {
		// MediaInfo(500, 0) gives the file a 500 ms duration and no preparation delay, so playback
		// can reach STARTED without waiting.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(AppContext.cacheDirectory, word).getPath()),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void speakerPlaysTheServiceAudioWhichIsSavedWithTheEntry() throws Exception {
		MainActivity a = AppHost.launch();
		AppHost.search(a, "apple");
		assertTrue(AppHost.idleUntilSettled(a));
		assertTrue(a.speakerButton.isEnabled());
		registerAudioFile("apple");

		a.speakerButton.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
		assertArrayEquals(LexiconServer.audio("apple"), Files.readAllBytes(new File(AppContext.cacheDirectory, "apple").toPath()));
		File saved = a.entryFile("apple");
		// The entry file is written after playback starts, so the test polls for it instead of
		// reading it at once.
		assertTrue(AppHost.idleUntil(() -> Arrays.equals(LexiconServer.audio("apple"), AppHost.savedAudio(saved))));
	}

	@Test
	public void tapBeforeTheAudioArrivesPlaysItOnArrival() {
		MainActivity a = AppHost.launch();
		registerAudioFile("water");
		AppHost.search(a, "water");
		assertTrue(AppHost.idleUntil(() -> a.currentEntry != null));
		assertFalse(a.currentEntry.hasAudio());
		assertTrue(a.spinnerDrawable.isRunning());

		a.speakerButton.performClick();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(a.mediaPlayer).getState());
		assertTrue(AppHost.idleUntilSettled(a));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
		assertNull(a.entryAwaitingAudio);
	}

	@Test
	public void wordWhosePageNamesNoAudioLeavesTheSpeakerDisabled() {
		MainActivity a = AppHost.launch();
		AppHost.search(a, "quay");
		assertTrue(AppHost.idleUntilSettled(a));
		assertEquals("[ki]", a.pronunciationView.getText().toString());
		assertFalse(a.currentEntry.hasAudio());
		assertFalse(a.speakerButton.isEnabled());
	}
}
