/*
 * Panel that lists the look-up history in sections, grouped by month when sortMode is 0 and by
 * first letter when it is 1. For each mode it caches a list of section headers and a parallel list
 * of entry lists. These are rebuilt from activity.state.lookUpHistory only while that mode is
 * marked stale, then handed to the SectionListAdapter with this view as the row factory. Edit mode
 * swaps the top bar, allows multiple checks and deletes checked entries from the history and the
 * cached sections. Outside edit mode, tapping an entry records it as tappedEntry and closes the
 * panel through the host.
 */
package com.dorrevex.dict;

import android.annotation.SuppressLint;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.CloseListener;
import com.dorrevex.android.PageStackView;
import com.dorrevex.android.SegmentedControl;
import com.dorrevex.android.ViewHelper;
import com.dorrevex.android.layout.GridLayout;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.adapter.ItemViewFactory;
import com.dorrevex.android.adapter.SectionListAdapter;
import com.dorrevex.android.view.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

@SuppressLint("NewApi")
@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
public class HistoryListView extends PageStackView implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ItemViewFactory {

	// Twenty-six letter sections come first, then one for words starting with '-', then one for
	// everything else.
	private static final int SECTION_COUNT = 28;
	private static final String[] SECTION_LABELS;

	MainActivity activity;
	private CloseListener host;

	private int sortMode;
	private SegmentedControl sortPicker;
	private TextView closeButton;

	private SectionListAdapter adapter;
	private ListView listView;
	private ViewHolder listPage;

	private TextView editButton;
	private LinearBox selectionBar;
	private TextView doneEditButton;
	private TextView selectAllButton;
	private TextView deleteButton;

	private boolean editMode;
	// Used only while the sort mode switches during edit mode, to carry checked entries across the
	// reload.
	private HashSet checkedEntries;

	private HistoryEntry tappedEntry;

	// Indexed by sortMode; for each mode, sectionHeaders.get(i) labels the entry list
	// sectionEntries.get(i), so both lists must gain and lose sections together.
	private boolean[] sectionStale = new boolean[2];
	private ArrayList[] sectionEntries = new ArrayList[2];
	private ArrayList[] sectionHeaders = new ArrayList[2];

	static {
		SECTION_LABELS = new String[SECTION_COUNT];
		for (char c = 'A'; c <= 'Z'; ++c) {
			SECTION_LABELS[c - 'A'] = String.valueOf(c);
		}
		SECTION_LABELS[SECTION_COUNT-2] = "-";
		SECTION_LABELS[SECTION_COUNT-1] = AppContext.localize("Others");
	}

	public HistoryListView(MainActivity activity, CloseListener host) {
		super(activity);

		this.activity = activity;
		this.host = host;

		// Top bar
		sortMode = 0;
		sortPicker = SegmentedControl.of(GridLayout.create());
		sortPicker.createItem(activity, 0, AppContext.localize("Time"));
		sortPicker.createItem(activity, 0, AppContext.localize("Alphabetical"));
		sortPicker.setClickListener(this);
		sortPicker.setSelectedIndex(sortMode);
		closeButton = ViewHelper.createBarButton(activity, 2);
		closeButton.setText(AppContext.localize("Done"));
		closeButton.setOnClickListener(this);

		adapter = new SectionListAdapter();
		listView = ViewHelper.createListView(activity);
		listView.setOnItemClickListener(this);
		listPage = new ViewHolder(adapter.attachTo(listView));
		push(listPage);
		// The list page is pushed before setEditMode, which fills its bar slots; rows appear only
		// after loadTableData hands data to the adapter.
		setEditMode(false);
		// Both modes start stale, so the first loadTableData builds the current mode's sections.
		markAllStale();

		// Enable key events
		AppContext.log("isFocusable(): ", isFocusable());
		AppContext.log("isFocusableInTouchMode(): ", isFocusableInTouchMode());
		// The view needs focus for onKeyUp to receive the back key; onVisibilityChanged requests
		// focus each time the panel is shown.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		AppContext.log("event: ", event);
		switch (keyCode) {
		// Back first leaves edit mode and closes the panel only when not editing; either way the
		// key counts as handled.
		case KeyEvent.KEYCODE_BACK:
			if (editMode) {
				setEditMode(false);
			} else {
				closePanel();
			}
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		} // switch (keyCode)
		return handled;
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			requestFocus();
		}
	}

	public HistoryEntry getTappedEntry() {
		return tappedEntry;
	}

	public void clearTappedEntry() {
		tappedEntry = null;
	}

	private void setEditMode(boolean flag) {
		// refreshActionBar runs before updateDeleteLabel because it creates deleteButton the first
		// time edit mode is entered.
		editMode = flag;
		refreshActionBar();
		if (editMode) {
			updateDeleteLabel();
		} else {
			ViewHelper.clearListSelection(listView);
		}
		// Long press only enters edit mode, so it is disabled while editing; notifyDataSetChanged
		// rebinds the rows so their check boxes match the mode.
		listView.setOnItemLongClickListener(editMode ? null : this);
		listView.setChoiceMode(
				editMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		adapter.notifyDataSetChanged();
	}

	private void refreshActionBar() {
		if (editMode) {
			if (selectionBar == null) {
				TextView btn;

				btn = doneEditButton = ViewHelper.createBarButton(activity, 2);
				btn.setText(AppContext.localize("Done"));
				btn.setOnClickListener(this);

				btn = selectAllButton = ViewHelper.createBarButton(activity, 1);
				btn.setText(AppContext.localize("Select All"));
				btn.setOnClickListener(this);

				btn = deleteButton = ViewHelper.createBarButton(activity, 4);
				btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trash, 0, 0, 0);
				btn.setCompoundDrawablePadding(3);
				btn.setOnClickListener(this);

				LinearBox bar = selectionBar = LinearBox.create();
				bar.spacing = 5;
				bar.add(selectAllButton);
				bar.add(deleteButton);
			} // if (selectionBar == null)
			listPage.leftView = null;
			listPage.centerView = selectionBar;
			listPage.rightView = doneEditButton;
		} else {
			if (editButton == null) {
				editButton = ViewHelper.createBarButton(getContext(), 1);
				editButton.setText(AppContext.localize("Edit"));
				editButton.setOnClickListener(this);
			}
			listPage.leftView = closeButton;
			listPage.centerView = sortPicker.items;
			listPage.rightView = editButton;
		}
		refresh();
	}

	private void updateDeleteLabel() {
		// For example, three checked rows give an enabled "Delete (3)", and none gives a disabled
		// "Delete".
		int count = listView.getCheckedItemCount();
		log("checked_item_count: ", count);
		ViewHelper.setEnabledState(deleteButton, (count > 0));
		String title = AppContext.localize("Delete");
		if (count > 0) {
			title += " (" + count + ")";
		}
		deleteButton.setText(title);
	}
	
	private void selectAll() {
		for (int index = 0, count = adapter.getCount(); index < count; ++index) {
			// Positions the adapter reports as not enabled are skipped and stay unchecked.
			if (adapter.isEnabled(index)) {
				listView.setItemChecked(index, true);
			}
		}
		updateDeleteLabel();
		adapter.notifyDataSetChanged();
	}

	private void deleteChecked() {
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		int count = checkedItems.size();
		log("item_count: ", count);
		// Walks the checked positions from highest to lowest. Removing an entry or an emptied
		// section shifts only the data after it, so the lower positions still to be visited keep
		// their section and item.
		for (int i = count; --i >= 0;) {
			log("index: ", checkedItems.keyAt(i),
					", checked: ", checkedItems.valueAt(i));
			if (checkedItems.valueAt(i)) {
				int index = checkedItems.keyAt(i);
				listView.setItemChecked(index, false);
				deleteEntryAt(index);
			}
		}
		adapter.notifyDataSetChanged();
		updateDeleteLabel();
	}

	private void setSortMode(int sortMode) {
		if (sortMode != this.sortMode) {
			// Save checked entries to a hash set.
			if (editMode) {
				// Rows move between groupings, so checks are saved as entries rather than
				// positions. This must happen before sortMode changes, because saveCheckedEntries
				// resolves positions through the old mode's sections.
				saveCheckedEntries();
			}
			// Reload table with new data.
			this.sortMode = sortMode;
			// Forcing a rebuild reads the current history, not the sections cached the last time
			// this mode was shown.
			this.sectionStale[sortMode] = true;
			loadTableData();
			// Restore checked entries.
			if (editMode) {
				restoreCheckedEntries();
			}
		} // if (sortMode != this.sortMode)
	}

	private void saveCheckedEntries() {
		// Make a note of checked items.
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		if (checkedItems != null) {
			int count = checkedItems.size();
			log("item_count: ", count);
			if (checkedEntries == null) {
				checkedEntries = new HashSet(count);
			}
			for (int i = count; --i >= 0;) {
				log("index: ", checkedItems.keyAt(i),
						", checked: ", checkedItems.valueAt(i));
				if (checkedItems.valueAt(i)) {
					// Uncheck this item.
					int index = checkedItems.keyAt(i);
					listView.setItemChecked(index, false);
					// Add to the set.
					long section_item_id = adapter.packedIdAt(index);
					// The adapter's packed id splits into a section index and an item index within
					// that section, which locate the entry in the current mode's lists.
					int section_index = AppContext.unpackSection(section_item_id);
					int item_index = AppContext.unpackItem(section_item_id);
					log("section_index: ", section_index, ", item_index: ", item_index);
					HistoryEntry entry = ((ArrayList<HistoryEntry>) sectionEntries[sortMode].get(
							section_index)).get(item_index);
					log("Checked item: ", entry);
					checkedEntries.add(entry);
				}
			} // for
		} // if (checkedItems != null)
	}

	private void restoreCheckedEntries() {
		// Re-check the items saved in checkedEntries.
		if (checkedEntries != null && checkedEntries.size() != 0) {
			for (int index = 0, count = listView.getCount(); index < count; ++index) {
				Object item = adapter.getItem(index);
				log("Item #", index, ": ", item);
				// Matching uses the set's equality on the object the adapter returns for each
				// position; the set is emptied afterwards so old checks do not carry into the next
				// switch.
				if (checkedEntries.contains(item)) {
					log("Checking item...");
					listView.setItemChecked(index, true);
				}
			}
			checkedEntries.clear();
		} // if (checkedEntries)
	}

	void closePanel() {
		if (editMode) {
			setEditMode(false);
		}
		// Edit mode is left before the host is told to close, so the panel is in its normal state
		// when closed.
		host.close(this);
	}

	void markAllStale() {
		// Marks both sort modes for rebuild; each is rebuilt the next time loadTableData runs with
		// that mode.
		for (int i = 0; i < 2; ++i) {
			sectionStale[i] = true;
		}
	}

	private void groupByMonth(ArrayList historyData) {
		// Assign HistoryEntries to Lists.
		HashMap entries_by_month = new HashMap(127);
		ArrayList keys = new ArrayList(128);
		for (Object o : historyData) {
			HistoryEntry entry = (HistoryEntry) o;
			// Entries with the same formatMonth string form one section; keys records each month
			// once, in order of first appearance.
			String key = AppContext.formatMonth(entry.timestamp);
			ArrayList entries = (ArrayList) entries_by_month.get(key);
			if (entries == null) {
				entries = new ArrayList(128);
				entries_by_month.put(key, entries);
				keys.add(key);
			}
			entries.add(entry);
		}
		AppContext.log("entries_by_month = ", entries_by_month);

		// Sort the month keys in reverse order.
		Collections.sort(keys, Collections.reverseOrder());
		AppContext.log("keys = ", keys);

		// Sort the entries for each month and
		// group them by month.
		for (Object o : keys) {
			String key = (String) o;

			ArrayList entries = (ArrayList) entries_by_month.get(key);
			Collections.sort(entries, HistoryEntry.BY_TIMESTAMP);

			sectionEntries[sortMode].add(entries);
			sectionHeaders[sortMode].add(key);
		} // for
	}

	private static int letterSectionIndex(String s) {
		// Only the first character counts, so the word must be non-empty or charAt throws
		// StringIndexOutOfBoundsException. For example, 'b' gives 1, 'Q' gives 16, '-' gives 26
		// and '3' gives 27.
		int ch = s.charAt(0);
		if (ch >= 'a' && ch <= 'z') {
			return (ch - 'a');
		} else if (ch >= 'A' && ch <= 'Z') {
			return (ch - 'A');
		} else if (ch == '-') {
			return (SECTION_COUNT - 2);
		} else {
			return (SECTION_COUNT - 1);
		}
	}

	private void groupByLetter(ArrayList historyData) {
		// Assign HistoryEntries to Lists.
		ArrayList[] entries_for_letter = new ArrayList[SECTION_COUNT];
		for (int i = 0; i < SECTION_COUNT; ++i) {
			entries_for_letter[i] = null;
		}
		for (Object o : historyData) {
			HistoryEntry entry = (HistoryEntry) o;
			int section_index = letterSectionIndex(entry.word);
			if (entries_for_letter[section_index] == null) {
				entries_for_letter[section_index] = new ArrayList(128);
			}
			entries_for_letter[section_index].add(entry);
		}
		// Sort the entries for each letter and
		// group them by letter.
		for (int i = 0; i < SECTION_COUNT; ++i) {
			// Letters with no entries get no section, so the headers and entry lists stay aligned;
			// for example, the words apple, Zebra and 42 give sections A, Z and Others.
			if (entries_for_letter[i] != null) {
				Collections.sort(entries_for_letter[i], HistoryEntry.BY_WORD);
				AppContext.log("entriesForLetter[", i, "] = ", entries_for_letter[i]);
				sectionEntries[sortMode].add(entries_for_letter[i]);
				sectionHeaders[sortMode].add(SECTION_LABELS[i]);
			} // if (entries_for_letter[i] != null)
		} // for
	}

	void loadTableData() {
		AppContext.log("* * * * * * * * * * loadTableData()");

		// Lists are created on first use and cleared only when stale; when they are fresh, the
		// cached sections go to the adapter unchanged.
		if (sectionEntries[sortMode] == null) {
			sectionEntries[sortMode] = new ArrayList(64);
		} else if (sectionStale[sortMode]) {
			sectionEntries[sortMode].clear();
		}

		if (sectionHeaders[sortMode] == null) {
			sectionHeaders[sortMode] = new ArrayList(64);
		} else if (sectionStale[sortMode]) {
			sectionHeaders[sortMode].clear();
		}

		if (sectionStale[sortMode]) {
			ArrayList historyData = activity.state.lookUpHistory;
			// Any other sortMode leaves the lists empty but still clears the stale flag.
			if (sortMode == 0) {
				groupByMonth(historyData);
			} else if (sortMode == 1) {
				groupByLetter(historyData);
			}
			AppContext.log("dataForSection[", sortMode, "] = ", sectionEntries[sortMode]);
			sectionStale[sortMode] = false;
		} // if

		// This view is passed as the ItemViewFactory, so createView builds each entry row.
		adapter.setData(sectionHeaders[sortMode], sectionEntries[sortMode], this);
	}

	private void deleteEntryAt(int item_index) {
		long section_item_id = adapter.packedIdAt(item_index);
		int section_index = AppContext.unpackSection(section_item_id);
		int item_idx = AppContext.unpackItem(section_item_id);
		AppContext.log("section_index: ", section_index, ", item_index: ", item_idx);
		ArrayList entries = ((ArrayList<HistoryEntry>) sectionEntries[sortMode].get(
				section_index));
		HistoryEntry entry = (HistoryEntry) entries.get(item_idx);
		AppContext.log("Deleting: ", entry);
		// The entry is dropped from the stored history and from the entry cache before the section
		// lists are touched.
		activity.state.removeLookUp(entry);
		activity.deleteCachedEntry(entry.word);
		// Remove HistoryEntry from data source.
		int count = entries.size();
		// Removing the last entry of a section removes the whole section and its header together,
		// so no empty section or orphan header remains.
		if (count > 1) {
			entries.remove(item_idx);
		} else if (count == 1) {
			sectionHeaders[sortMode].remove(section_index);
			sectionEntries[sortMode].remove(section_index);
		}
	}

	/*
	 * Start of: ItemViewFactory
	 */

	@Override
	public View createView(int position, Object data, View convertView, ViewGroup parent) {
		// Recycled rows are reused as HistoryRowView; each bind refreshes the word, the cached
		// definition and the audio state.
		HistoryRowView view = (HistoryRowView) convertView;
		if (view == null) {
			view = new HistoryRowView(this, parent.getContext());
		}
		view.setCheckBoxVisible(editMode);
		view.bind((HistoryEntry) data, editMode);
		return view;
	}

	/*
	 * End of: ItemViewFactory
	 */

	/*
	 * Start of: OnItemClickListener
	 */

	@Override
	public void onItemClick(AdapterView listView, View itemView, int position, long id) {
		log("index = ", position, ",  id = ", id);
		// In edit mode the multiple-choice list toggles the row's check itself, so only the Delete
		// label needs updating.
		if (editMode) {
			updateDeleteLabel();
		} else {
			// Only HistoryEntry items act on a tap; other items do nothing. The entry stays in
			// tappedEntry until clearTappedEntry is called.
			Object data = listView.getItemAtPosition(position);
			if (data instanceof HistoryEntry) {
				tappedEntry = (HistoryEntry) data;
				log("tappedEntry = ", tappedEntry);
				closePanel();
			}
		}
	}

	/*
	 * End of: OnItemClickListener
	 */

	/*
	 * Start of: OnItemLongClickListener
	 */

	@Override
	public boolean onItemLongClick(AdapterView listView, View itemView, int position, long id) {
		boolean consume = false;
		log("index = ", position, ",  id = ", id);
		// A long press enters edit mode with the pressed row already checked; the press is
		// consumed only in that case.
		if (!editMode) {
			setEditMode(true);
			if (listView instanceof AbsListView) {
				((AbsListView) listView).setItemChecked(position, true);
				updateDeleteLabel();
			}
			consume = true;
		}
		return consume;
	}

	/*
	 * End of: OnItemLongClickListener
	 */

	/*
	 * Start of: OnClickListener
	 */

	@Override
	public void onClick(View v) {
		if (v == editButton) {
			setEditMode(true);
		} else if (v == doneEditButton) {
			setEditMode(false);
		} else if (v == selectAllButton) {
			selectAll();
		} else if (v == deleteButton) {
			deleteChecked();
		} else if (v == closeButton) {
			closePanel();
		} else {
			// Any other clicked view is taken as the sort picker, and its selected index becomes
			// the sort mode.
			setSortMode(sortPicker.getSelectedIndex());
		}
	}

	/*
	 * End of: OnClickListener
	 */

} // end HistoryListView
