/*
 * Robolectric tests of startup. They cover the main screen as first shown, and the saving of State
 * to the app-state file in the files directory and its restoring at the next launch. They also
 * cover the choice between that file and a newer external copy, a launch built without AppHost,
 * and the placing of views by the layout boxes.
 */
package com.dorrevex.dict;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.GridBox;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.layout.RootLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Before
	public void startService() throws Exception {
		AppHost.startService();
	}

	@Test
	public void startShowsTheMainScreenWithTheAdFooterHidden() {
		MainActivity a = AppHost.launch();
		assertTrue(a.searchView.isShown());
		assertEquals(a.getString(R.string.search_hint), a.searchView.searchField.getEditText().getHint().toString());
		// Only the input class is compared; the mask drops any flags the field adds to plain text.
		assertEquals(InputType.TYPE_CLASS_TEXT, a.searchView.searchField.getEditText().getInputType() & InputType.TYPE_MASK_CLASS);
		assertTrue(a.wordView.isShown());
		assertTrue(a.speakerButton.isShown());
		assertFalse(a.speakerButton.isEnabled());
		String[] words = { "Back", "Forward", "History", "Info" };
		TextView[] buttons = { a.backButton, a.forwardButton, a.historyButton, a.infoButton };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(words[i], buttons[i].getText().toString());
			// Index 0 of getCompoundDrawables is the left drawable, so each button must show an
			// icon to the left of its label.
			assertNotNull(buttons[i].getCompoundDrawables()[0]);
			assertTrue(buttons[i].isShown());
		}
		assertTrue(AppHost.page(a).contains("<body></body>"));
		// The footer stays hidden because AdView.loadAd here reports every load to its listener as
		// a failure.
		assertEquals(View.GONE, AppHost.adFooter(a).getVisibility());
	}

	@Test
	public void stateIsSavedOnPauseAndRestoredAtTheNextStart() {
		ActivityController<MainActivity> controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
		MainActivity a = controller.get();
		AppHost.search(a, "apple");
		AppHost.idleUntilSettled(a);
		AppHost.search(a, "book");
		AppHost.idleUntilSettled(a);
		controller.pause().stop().destroy();
		File saved = new File(AppContext.filesDirectory, "app-state");
		assertTrue(saved.isFile());

		// With the service stopped, the restored "book" page, with its "预订", has to come from the
		// saved state.
		AppHost.stopService();
		MainActivity next = AppHost.launch();
		assertEquals("book", next.wordView.getText().toString());
		assertEquals(2, next.state.lookUpHistory.size());
		assertTrue(next.state.canGoBack());
		assertTrue(AppHost.page(next).contains("预订"));
	}

	@Test
	public void newerExternalCopyOfTheStateWins() throws Exception {
		State external = new State();
		external.updateBreadcrumbHistory("quay");
		external.addLookUp("quay");
		MainActivity first = AppHost.launch();
		File internal = new File(AppContext.filesDirectory, "app-state");
		AppContext.saveObject(new State(), internal);
		// The first launch only supplies the external file's path.
		File copy = first.externalStateFile;
		copy.getParentFile().mkdirs();
		AppContext.saveObject(external, copy);
		// The external copy is dated 1000 ms after the internal file, so it counts as newer. Its
		// current word "quay" therefore wins over the empty internal state.
		copy.setLastModified(internal.lastModified() + 1000);

		MainActivity a = AppHost.launch();
		assertEquals("quay", a.state.getCurrentWord());
		assertEquals("quay", AppHost.idleUntilSettledWord(a));
	}

	@Test
	public void firstStartOnADeviceWithNoAndroidIdAndNoExternalStorage() {
		// Built by Robolectric directly rather than through AppHost; the search screen must still
		// appear.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(a.searchView.isShown());
	}

	/**
	 * Lays the box out in a root of exactly 300 by 300 pixels, measuring before placing as Android
	 * requires.
	 */
	static void layOut(Context context, Box box) {
		RootLayout root = new RootLayout(context);
		root.setRootBox(box);
		root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 300, 300);
	}

	@Test
	public void boxesPlaceEveryChildTheyMeasure() {
		MainActivity a = AppHost.launch();
		View spacer = new View(a);
		spacer.setLayoutParams(new ViewGroup.LayoutParams(0, 20));
		TextView below = new TextView(a);
		below.setText("below");
		LinearBox stack = new LinearBox(true);
		stack.add(spacer);
		stack.add(below);
		layOut(a, stack);
		// The vertical stack places the second child below the 20-pixel spacer, so its top is 20.
		assertEquals(20, below.getTop());

		TextView first = new TextView(a), second = new TextView(a);
		first.setText("first");
		second.setText("second");
		GridBox grid = new GridBox(new int[] { 1 });
		grid.add(first);
		grid.add(second);
		layOut(a, grid);
		assertEquals(first.getTop(), second.getTop());
		// The grid puts the two texts side by side: they share a top, and the second starts at or
		// after the first's right edge.
		assertTrue(second.getLeft() >= first.getRight());
	}
}
