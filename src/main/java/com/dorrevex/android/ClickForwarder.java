/*
 * Relays each click on a SegmentedControl item to that control's onItemClicked, so selection and
 * listener both run.
 */
package com.dorrevex.android;

import android.view.View;

class
ClickForwarder implements View.OnClickListener {

final SegmentedControl owner;

ClickForwarder(SegmentedControl owner) {
	this.owner = owner;
}

@Override public void onClick(View control) {
	owner.onItemClicked(control);
}

}
