/*
 * Robolectric tests of the suggestion list under the search field, of back and forward through
 * looked-up words, and of State's breadcrumb rules called directly. Suggestions come from the
 * bundled assets/words file through MainActivity.letterIndex. The list tests therefore wait first
 * until that index is filled after launch.
 */
package com.dorrevex.dict;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsAndNavigationTest {
	@Before
	public void startService() throws Exception {
		AppHost.startService();
	}

	static List<Object> shown(MainActivity a) {
		List<Object> words = new ArrayList<>();
		// Collects the adapter's items in order, so the comparisons also check order.
		for (int i = 0; i < a.suggestionAdapter.getCount(); i++) words.add(a.suggestionAdapter.getItem(i));
		return words;
	}

	@Test
	public void typingTwoLettersListsTheWordsThatStartWithThemAndATapLooksItUp() throws Exception {
		MainActivity a = AppHost.launch();
		assertTrue(AppHost.idleUntil(() -> MainActivity.letterIndex != null && MainActivity.letterIndex[26 * 26] > 0));
		// The expected lists filter this same file in its own order, so the suggestions must keep
		// that order.
		List<String> bundled = Files.readAllLines(Paths.get("src/main/assets/words"));

		a.searchView.searchField.setText("ha");
		assertEquals(View.VISIBLE, a.suggestionList.getVisibility());
		assertEquals(bundled.stream().filter(w -> w.startsWith("ha")).collect(Collectors.toList()), shown(a));
		a.searchView.searchField.setText("bo");
		assertEquals(bundled.stream().filter(w -> w.startsWith("bo")).collect(Collectors.toList()), shown(a));
		a.searchView.searchField.setText("boo");
		assertEquals(bundled.stream().filter(w -> w.startsWith("boo")).collect(Collectors.toList()), shown(a));
		assertTrue(shown(a).contains("book"));

		// A trailing hyphen hides the list, and so does a single letter.
		a.searchView.searchField.setText("ha-");
		assertEquals(View.GONE, a.suggestionList.getVisibility());
		a.searchView.searchField.setText("h");
		assertEquals(View.GONE, a.suggestionList.getVisibility());

		a.searchView.searchField.setText("hap");
		assertEquals(Arrays.asList("happy"), shown(a));
		// Tapping the only row hides the list, puts the word in the field and looks it up.
		a.suggestionList.performItemClick(null, 0, 0);
		assertEquals(View.GONE, a.suggestionList.getVisibility());
		assertEquals("happy", a.searchView.searchField.getText().toString());
		assertTrue(AppHost.idleUntilSettled(a));
		assertEquals("happy", a.wordView.getText().toString());
	}

	@Test
	public void backHidesTheSuggestionList() {
		MainActivity a = AppHost.launch();
		assertTrue(AppHost.idleUntil(() -> MainActivity.letterIndex != null && MainActivity.letterIndex[26 * 26] > 0));
		a.searchView.searchField.setText("qu");
		assertEquals(View.VISIBLE, a.suggestionList.getVisibility());
		// Back with the list open only closes the list; the activity keeps running.
		a.onBackPressed();
		assertEquals(View.GONE, a.suggestionList.getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void backAndForwardMoveThroughTheLookedUpWords() {
		MainActivity a = AppHost.launch();
		for (String word : new String[] { "apple", "book", "water" }) {
			AppHost.search(a, word);
			AppHost.idleUntilSettled(a);
		}
		AppHost.finishPage(a);
		assertTrue(a.backButton.isEnabled());
		assertFalse(a.forwardButton.isEnabled());

		// Two backs from "water" lead to "apple", the first word, so back becomes disabled and
		// forward enabled.
		a.backButton.performClick();
		a.backButton.performClick();
		AppHost.idleUntilSettled(a);
		AppHost.finishPage(a);
		assertEquals("apple", a.wordView.getText().toString());
		assertTrue(AppHost.page(a).contains("苹果"));
		assertFalse(a.backButton.isEnabled());
		assertTrue(a.forwardButton.isEnabled());

		a.forwardButton.performClick();
		AppHost.idleUntilSettled(a);
		AppHost.finishPage(a);
		assertEquals("book", a.wordView.getText().toString());
		assertTrue(a.backButton.isEnabled());
		assertTrue(a.forwardButton.isEnabled());
	}

	static State stateWith(String... words) {
		State state = new State();
		for (String word : words) state.updateBreadcrumbHistory(word);
		return state;
	}

	@Test
	public void breadcrumbRules() {
		// "Apple" after "apple" adds nothing: a word that differs from the current one only in
		// case is not appended.
		State state = stateWith("apple", "Apple");
		assertEquals(Arrays.asList("apple"), state.wordHistory);

		state = stateWith("apple", "book", "water");
		state.goBack();
		state.goBack();
		state.changed = false;
		// From index 0, updating with the next word, "book", only moves the index to 1. The
		// forward words stay, and changed stays false.
		state.updateBreadcrumbHistory("book");
		assertEquals(Arrays.asList("apple", "book", "water"), state.wordHistory);
		assertEquals(1, state.wordIndex);
		assertFalse(state.changed);
		assertTrue(state.canGoForward());

		state.goBack();
		// Any other word at index 0 drops the forward words and is appended: [apple, book, water]
		// becomes [apple, quay], and changed is set.
		state.updateBreadcrumbHistory("quay");
		assertEquals(Arrays.asList("apple", "quay"), state.wordHistory);
		assertEquals("quay", state.getCurrentWord());
		assertFalse(state.canGoForward());
		assertTrue(state.changed);
	}
}
