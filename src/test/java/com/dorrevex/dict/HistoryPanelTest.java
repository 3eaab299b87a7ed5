/*
 * Tests the look-up history panel and the SectionListAdapter behind it. Each test starts from
 * three searches made in order, book, apple and happy, each settled before the next, so the
 * history holds them oldest first. Tests open the panel through the history button and switch
 * between month and letter grouping with its labelled buttons. They check the list through its
 * adapter rather than through the rows on screen.
 */
package com.dorrevex.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.adapter.ItemFilter;
import com.dorrevex.android.adapter.ItemViewFactory;
import com.dorrevex.android.adapter.SectionListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryPanelTest {
	MainActivity a;

	@Before
	public void lookUpThreeWords() throws Exception {
		AppHost.startService();
		a = AppHost.launch();
		for (String word : new String[] { "book", "apple", "happy" }) {
			AppHost.search(a, word);
			// Waiting after each search keeps the look-ups in order, with each entry fetched
			// before the next search starts.
			AppHost.idleUntilSettled(a);
		}
	}

	ListView openPanel() {
		a.historyButton.performClick();
		// The panel arrives by animation, which must run to its end before the visibility check.
		AppHost.animate();
		assertEquals(View.VISIBLE, a.historyPanel.getVisibility());
		return AppHost.find(a.historyPanel, ListView.class);
	}

	/** The rows as the list shows them: section titles as they are, look-ups as their words. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// A section title is whatever the adapter holds at that position, marked with "# " so
			// it stands apart from the words.
			rows.add(item instanceof HistoryEntry ? ((HistoryEntry) item).word : "# " + item);
		}
		return rows;
	}

	void click(String label) {
		AppHost.findText(a.historyPanel, label).performClick();
	}

	@Test
	public void panelGroupsLookUpsByMonthOrByLetterWithCachedRows() {
		ListView list = openPanel();
		String month = AppContext.formatMonth(System.currentTimeMillis());
		// All three look-ups were made just now, so month grouping gives one section for the
		// current month, newest look-up first.
		assertEquals(Arrays.asList("# " + month, "happy", "apple", "book"), rows(list));

		click("Alphabetical");
		// Letter grouping orders both titles and words alphabetically: apple under A, book under
		// B, happy under H.
		assertEquals(Arrays.asList("# A", "apple", "# B", "book", "# H", "happy"), rows(list));

		// Position 1 is apple, the first row after the "A" title. With no convertView, the adapter
		// builds a fresh row.
		HistoryRowView row = (HistoryRowView) list.getAdapter().getView(1, null, list);
		assertEquals("apple", row.wordView.getText().toString());
		assertEquals("[ˈæpəl]", row.pronounceButton.getText().toString());
		assertEquals("\u2022 n. 苹果  | \u2022 n. 苹果树", row.definitionView.getText().toString());
		assertTrue(row.pronounceButton.isEnabled());
		// Registers apple's audio first, so the player that the click drives has a source to
		// start.
		PronunciationTest.registerAudioFile("apple");
		row.pronounceButton.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
	}

	@Test
	public void monthSectionsRunNewestFirstAcrossYears() throws Exception {
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String[] days = { "2025-12-20", "2026-02-03", "2026-11-30" };
		for (int i = 0; i < days.length; i++)
			((HistoryEntry) a.state.lookUpHistory.get(i)).timestamp = day.parse(days[i]).getTime();
		// The months cross a year change: 2026-11 before 2026-02 before 2025-12 shows the sections
		// run newest first by year, then by month.
		assertEquals(Arrays.asList("# 2026-11", "happy", "# 2026-02", "apple", "# 2025-12", "book"), rows(openPanel()));
	}

	@Test
	public void sectionTitleSticksToTheTopWhileItsRowsScrollPast() {
		// All 40 words begin with a, so section A holds 41 rows, enough for the list to scroll its
		// title row out of view.
		for (int i = 0; i < 40; i++) a.state.addLookUp("apple" + (char) ('a' + i % 26) + i);
		ListView list = openPanel();
		click("Alphabetical");
		// Position 10 is a word row inside section A.
		list.setSelection(10);
		AppHost.animate();
		ViewGroup parent = (ViewGroup) list.getParent();
		TextView sticky = null;
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) instanceof TextView && parent.getChildAt(i).isShown()) sticky = (TextView) parent.getChildAt(i);
		assertEquals("A", sticky.getText().toString());
		// The title is pinned: its top matches the list's top.
		assertEquals(list.getTop(), sticky.getTop());
	}

	@Test
	public void tappedRowClosesThePanelAndLoadsItsWord() {
		ListView list = openPanel();
		// In month grouping the rows are the title, happy, apple and book, so position 3 is book.
		list.performItemClick(null, 3, 3);
		AppHost.animate();
		assertEquals(View.GONE, a.historyPanel.getVisibility());
		assertEquals(View.VISIBLE, a.mainPanel.getVisibility());
		AppHost.idleUntilSettled(a);
		assertEquals("book", a.wordView.getText().toString());
	}

	@Test
	public void deleteRemovesCheckedLookUpsTheirEntriesAndEmptySections() {
		ListView list = openPanel();
		click("Alphabetical");
		// In letter grouping the rows are # A, apple, # B and book, so a long press on position 3
		// checks book and turns on multiple choice.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3));
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
		click("Delete (1)");
		// Deleting book empties section B, so its title row goes too.
		assertEquals(Arrays.asList("# A", "apple", "# H", "happy"), rows(list));
		assertFalse(a.entryFile("book").exists());
		assertEquals(2, a.state.lookUpHistory.size());

		click("Select All");
		click("Delete (2)");
		// With every look-up gone, no section is left, so the adapter has no rows at all, titles
		// included.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(a.state.lookUpHistory.isEmpty());
		assertFalse(a.entryFile("apple").exists());
		assertFalse(a.entryFile("happy").exists());
	}

	@Test
	public void editThenDoneAndBackLeaveEditModeThenClose() {
		ListView list = openPanel();
		click("Edit");
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
		// Position 1 is happy; checking it updates the count on the delete button.
		list.performItemClick(null, 1, 1);
		assertNotNull(AppHost.findText(a.historyPanel, "Delete (1)"));
		click("Done");
		assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());

		click("Edit");
		// The first back only leaves edit mode; the panel stays open.
		a.historyPanel.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
		assertEquals(View.VISIBLE, a.historyPanel.getVisibility());
		a.historyPanel.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.animate();
		assertEquals(View.GONE, a.historyPanel.getVisibility());
		// Closing the panel leaves the main screen showing the last word looked up.
		assertEquals("happy", a.wordView.getText().toString());
	}

	@Test
	public void sectionListPositionsMapToSectionsAndItems() {
		SectionListAdapter adapter = new SectionListAdapter();
		adapter.setData(Arrays.asList("A", "B", "C"),
				Arrays.asList(Arrays.asList("a1", "a2"), Arrays.asList(), Arrays.asList("c1", "c2", "c3")), null);
		assertEquals(7, adapter.getCount());
		assertEquals("A", adapter.getItem(0));
		assertEquals("a2", adapter.getItem(2));
		assertEquals("C", adapter.getItem(3));
		assertEquals("c1", adapter.getItem(4));
		assertEquals("c3", adapter.getItem(6));
		// Title rows are not enabled, so they can't be clicked or checked.
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		// View type 1 is a title and type 0 an item, so titles and items are recycled separately.
		assertEquals(1, adapter.getItemViewType(3));
		assertEquals(0, adapter.getItemViewType(6));
		// Position 5 is c2, which is item 1 of section 2. Sections count from 0, and the empty B
		// is counted.
		assertEquals(2, AppContext.unpackSection(adapter.packedIdAt(5)));
		assertEquals(1, AppContext.unpackItem(adapter.packedIdAt(5)));
		// A position past the last row gives -1.
		assertEquals(-1, adapter.packedIdAt(7));
	}

	/** A factory whose filter takes whole words only, where the default takes any substring. */
	static class WholeWordFactory implements ItemViewFactory, ItemFilter {
		public View createView(int index, Object item, View convertView, ViewGroup parent) {
			return new TextView(parent.getContext());
		}

		public boolean matches(Object item, String filterText) {
			// Matches only when the whole item equals the filter text, so "b" passes and "ab" does
			// not.
			return item.equals(filterText);
		}
	}

	@Test
	public void sectionListFilterSetBeforeTheDataUsesTheNewFactoryAndSections() {
		SectionListAdapter adapter = new SectionListAdapter();
		// A filter set before any data is kept and applied once setData supplies the items and a
		// factory.
		adapter.setFilter("B");
		adapter.setData(Arrays.asList("A", "B"), Arrays.asList(Arrays.asList("ab", "b"), Arrays.asList("b")), new WholeWordFactory());
		// Only "b" passes in each section, giving the rows A, b, B, b.
		assertEquals(4, adapter.getCount());
		assertEquals("b", adapter.getItem(1));

		adapter.setData(Arrays.asList("A"), Arrays.asList(Arrays.asList("b", "c")), new WholeWordFactory());
		// The new data is filtered with the same text: only "b" is left under A, which gives the
		// title and one row.
		assertEquals(2, adapter.getCount());
	}
}
