/*
 * List row that shows one history entry: the word, a definition and pronunciation from the cached
 * dictionary entry, and two views that play its audio. Each bind looks the word up with
 * activity.loadCachedEntry and keeps the result in entry for the click handler. A null result
 * means the word is not cached, so the texts are blanked and audio is disabled.
 */
package com.dorrevex.dict;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.ListCellView;
import com.dorrevex.android.ViewHelper;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.GridBox;
import com.dorrevex.android.layout.LinearBox;

class HistoryRowView extends ListCellView implements View.OnClickListener {

	final HistoryListView owner;
	TextView wordView;
	TextView definitionView;
	TextView pronounceButton;
	ImageView speakerIcon;

	DictEntry entry;

	public HistoryRowView(HistoryListView owner, Context context) {
		super(context, ListView.LayoutParams.MATCH_PARENT);
		this.owner = owner;

		wordView = createStyledTextView(context, 3, false);
		definitionView
				= createStyledTextView(context, 3, true);

		pronounceButton = createTextView(context);
		pronounceButton.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, R.drawable.speaker_black, 0);
		pronounceButton.setCompoundDrawablePadding(3);
		// The button takes no drawable state from its parent, so pressing the row does not give it
		// a pressed look.
		pronounceButton.setDuplicateParentStateEnabled(false);
		pronounceButton.setOnClickListener(this);
		pronounceButton.setSoundEffectsEnabled(false);

		speakerIcon = new ImageView(context);
		speakerIcon.setOnClickListener(this);
		speakerIcon.setSoundEffectsEnabled(false);

		/*
		 * Layout:
		 *
		 * wordView pronounceButton
		 * definitionView speakerIcon
		 */

		int[] widths = new int[] { 1, 0 };
		// Two columns as drawn above: word and pronunciation on the first row, definition and
		// speaker on the second.
		GridBox grid = new GridBox(widths);
		grid.spacing = 5;
		grid.add(wordView);
		grid.add(pronounceButton);

		grid.add(definitionView);
		grid.add(speakerIcon);

		LinearBox right_box = new LinearBox(true);
		right_box.alignment = 2;
		right_box.add(definitionView);

		Box center = new Box();
		center.addOverlay(grid);
		center.addOverlay(right_box);
		((BorderLayout) rootBox).addCenter(center);
	}

	/*
	 * Instance methods
	 */

	public void bind(HistoryEntry historyEntry, boolean editMode) {
		wordView.setText(historyEntry.word);
		// Load the DictEntry for this word:
		entry = owner.activity.loadCachedEntry(historyEntry.word);
		AppContext.log("dictEntry: ", entry);
		boolean cached = (entry != null);

		if (!editMode) {
			// In edit mode the pronunciation text and enabled states keep the values from the
			// row's previous bind, and both audio views are only made invisible, so they keep
			// their space.
			pronounceButton.setText(cached ? entry.pronunciation : null);
		}

		definitionView.setText(cached ? entry.buildDefinitionText() : null);

		pronounceButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

		speakerIcon.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

		if (!editMode) {
			boolean audioPresent = false;
			if (cached && entry.hasAudio()) {
				audioPresent = true;
			}
			ViewHelper.setEnabledState(pronounceButton, audioPresent);
			speakerIcon.setEnabled(audioPresent);
		}
	} // end bind()

	/*
	 * Start of: OnClickListener
	 */

	@Override
	public void onClick(View v) {
		// Either audio view plays the entry found by the last bind.
		if (v == pronounceButton || v == speakerIcon) {
			owner.activity.playAudio(entry);
		}
	}

	/*
	 * End of: OnClickListener
	 */

} // end HistoryRowView
