/*
 * Builds a grouped section with optional content on top and a vertical stack of cells below it.
 * Each cell's background is restyled as cells are added, so the first, middle, last and only cells
 * get matching shapes.
 */
package com.dorrevex.android;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.LinearBox;

public
class HeaderRow extends BorderLayout {

private Object content;
/**
 * Items stack in this vertical box; the header content sits north of it.
 */
private LinearBox box = LinearBox.createVertical();

public
HeaderRow() {
	addCenter(box);
}

@SuppressWarnings("deprecation")
public
HeaderRow(Context context, String title) {

	this();

	TextView text = new TextView(context);
	text.setText(title);
	text.setTextSize(ViewHelper.theme.getGroupedSectionTextSize());
	text.setTypeface(null, ViewHelper.theme.sectionTitleTypeface());
	text.setTextColor(ViewHelper.theme.sectionTitleTextColor());

	int margin = ViewHelper.theme.sectionTitlePadding();
	ViewHelper.setScaledPadding(text, margin, 0, margin, 0);
	ViewHelper.paddingToString(text);

	setContent(text);
}

public
void setContent(Object value) {

	// An identical value does nothing, which avoids removing and re-adding the same view.
	if (value == content) return;

	remove(content);
	content = value;
	addNorth(content);
}

public void applyItemBackground(View item) {

	int n = box.count();

	if (n == 0) {
		item.setBackgroundDrawable(ViewHelper.theme.getGroupedCellOnlyBackground());
	}
	else {
		// Backgrounds depend on neighbours. With n == 1 the lone cell turns from only to first.
		// Adding a third cell turns cell 2 from last to middle, and the new cell gets the last
		// style.
		View prev = (View) box.getChild(n - 1);
		prev.setBackgroundDrawable(n == 1 ?
			ViewHelper.theme.getGroupedCellFirstBackground() : ViewHelper.theme.getGroupedCellMiddleBackground());
		item.setBackgroundDrawable(ViewHelper.theme.getGroupedCellLastBackground());
	}

	box.add(item);
}

}
