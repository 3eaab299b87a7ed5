/*
 * Turns a box of bar buttons into a segmented control. createItem appends styled buttons whose ids
 * are their positions, and clicks come back through ClickForwarder. Selection marks only the child
 * at the chosen position.
 */
package com.dorrevex.android;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrevex.android.layout.Box;

public
class SegmentedControl {

public final Box items;
public final boolean selectOnClick;

/**
 * -1 means nothing is selected.
 */
protected int selectedIndex = -1;

private View.OnClickListener clickListener, itemClickHandler;
private int layoutMode = 1;

public static
SegmentedControl of(Box items) {
	return new SegmentedControl(items, true);
}

public
SegmentedControl(Box items, boolean selectOnClick) {

	this.items = items;
	this.selectOnClick = selectOnClick;
	this.itemClickHandler = new ClickForwarder(this);
}

public void setClickListener(View.OnClickListener listener) {
	clickListener = listener;
}

public int getSelectedIndex() { return selectedIndex; }
public void setSelectedIndex(int value) {
	// Walks every child and marks only the one at value; -1 or an index out of range clears them
	// all.
	for (int j = items.count() - 1; j >= 0; j--)
	((View) items.getChild(j)).setSelected(j == value);
	selectedIndex = value;
}

protected void onItemClicked(View sender) {

	// Works because createItem gives each item its position as its id, which holds while items are
	// only appended.
	if (selectOnClick) setSelectedIndex(sender.getId());

	if (clickListener != null) clickListener.onClick(sender);
}

public TextView createItem(Context context, int resId, String label) {

	int index = items.count();

	TextView control =
		ViewHelper.createBarButton(context, 0);

	control.setId(index);

	if (resId != 0)
	control.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

	if (label != null) control.setText(AppContext.localize(label));

	// Shows a selection that was set before this item existed.
	if (index == selectedIndex) control.setSelected(true);

	control.setOnClickListener(itemClickHandler);

	if (layoutMode == 0) {
		int spacingH = ViewHelper.theme.getBarPaddingX();
		int spacingV = ViewHelper.theme.getBarPaddingY();

		ViewHelper.setScaledPadding(control,
			spacingH, spacingV, spacingH, spacingV);
	}
	else if (layoutMode == 1) {
		// Example for three items: item 0 gets the full button background. Adding item 1 turns
		// item 0 into the left piece and makes item 1 the right piece. Adding item 2 turns item 1
		// into a middle piece.
		if (index == 0) {
			control.setBackgroundDrawable(ViewHelper.theme.getBarButtonBackground());
		}
		else {
			View prev = (View) items.getChild(index - 1);
			prev.setBackgroundDrawable(index == 1 ?
				ViewHelper.theme.getBarLeftButtonBackground() : ViewHelper.theme.getBarMiddleButtonBackground());
			control.setBackgroundDrawable(ViewHelper.theme.getBarRightButtonBackground());
		}
	}

	items.add(control);
	return control;
}

}
