/*
 * Web view that runs JavaScript and exposes a SelectedTextBridge as jsObject, so page scripts can
 * report the current selection. When text selection starts, startActionMode wraps the system's
 * callback with this view. The view forwards each call and turns the first menu item into a Look
 * Up button. Separately, run polls every 250 ms through the shared handler and shows or hides the
 * activity's lookUpButton; startActionMode and hideLookUpButton cancel that polling. A Look Up
 * click reads the selection again and submits it to the activity.
 */
package com.dorrevex.dict;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.ViewHelper;

class DictWebView extends WebView implements ActionMode.Callback,
		View.OnClickListener, Runnable {

	final MainActivity activity;

	ActionMode activeActionMode;
	ActionMode.Callback wrappedCallback;

	SelectedTextBridge bridge;

	public DictWebView(MainActivity activity, Context context) {
		super(context);

		this.activity = activity;

		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);

		// Add Javascript interface
		bridge = new SelectedTextBridge(activity);
		addJavascriptInterface(bridge, "jsObject");
	}

	/*
	 * Start: Overrides / interface implementation
	 */

	@Override
	public boolean showContextMenu() {
		AppContext.log("* * * * * * * * * * showContextMenu()");
		// Starts the polling loop; the first check runs 250 ms later.
		scheduleLookUpButton();
		return super.showContextMenu();
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		AppContext.log("* * * * * * * * * * startActionMode(", callback, ")");
		// Drops every pending posting of run before the selection menu appears.
		AppContext.handler.removeCallbacks(this);
		wrappedCallback = callback;
		// Passes this view instead of the given callback, so each callback call goes through the
		// overrides below before it reaches wrappedCallback.
		return super.startActionMode(this);
	}

	@Override
	public void run() {
		fetchSelectedText();
		// If the button is hidden and there is no selection, the loop stops because nothing is
		// rescheduled; if there is a selection, the button is shown and polling continues.
		if (activity.lookUpButton.getVisibility() == View.GONE) {
			AppContext.log("Look Up button NOT visible");
			if (bridge.selectedText != null) {
				activity.lookUpButton.setVisibility(View.VISIBLE);
				scheduleLookUpButton();
			}
		} else {
			AppContext.log("Look Up button visible");
			// Any state other than GONE, including INVISIBLE, lands here; an empty or absent
			// selection hides the button and ends the loop.
			if (bridge.selectedText == null
					|| bridge.selectedText.length() == 0) {
				activity.lookUpButton.setVisibility(View.GONE);
			} else {
				scheduleLookUpButton();
			}
		}
	}

	/*
	 * End: Overrides / interface implementation
	 */

	void hideLookUpButton() {
		// Removing the pending run first keeps a later poll from showing the button again.
		AppContext.handler.removeCallbacks(this);
		activity.lookUpButton.setVisibility(View.GONE);
	}

	void scheduleLookUpButton() {
		// Each call queues another run; removeCallbacks drops all of them at once.
		AppContext.handler.postDelayed(this, 250);
	}

	/*
	 * Start: ActionMode.Callback.
	 */

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		AppContext.log("* * * * * * * * * * onActionItemClicked(", mode, ", ", item, ")");
		return wrappedCallback.onActionItemClicked(mode, item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		AppContext.log("* * * * * * * * * * onCreateActionMode(", mode, ", ", menu, ")");
		activeActionMode = mode;
		boolean retval = wrappedCallback.onCreateActionMode(mode, menu);
		AppContext.log("should_create = ", retval);
		// The menu changes only when the wrapped callback accepts the mode and supplied at least
		// one item; otherwise the menu stays as the system built it.
		if (retval && menu.size() > 0) {
			mode.setTitle(null);
			TextView btn = ViewHelper.createBarButton(getContext(), 1);
			btn.setText(AppContext.localize("Look Up"));
			btn.setOnClickListener(this);
			MenuItem item = menu.getItem(0);
			item.setActionView(btn);
			item.setTitle("Look Up");
		}
		return retval;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		AppContext.log("* * * * * * * * * * onDestroyActionMode(", mode, ")");
		wrappedCallback.onDestroyActionMode(mode);
		activeActionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		AppContext.log("* * * * * * * * * * onPrepareActionMode(", mode, ", ", menu, ")");
		return wrappedCallback.onPrepareActionMode(mode, menu);
	}

	/*
	 * End: ActionMode.Callback.
	 */

	@Override
	public void onClick(View v) {
		AppContext.log("> > onClick(", v, ")");
		fetchSelectedText();
		// Nothing is submitted when the bridge has not answered by the end of the wait.
		if (bridge.selectedText != null) {
			activity.submitWord(bridge.selectedText);
		}
	}

	void fetchSelectedText() {
		// loadUrl returns before the script runs. The bridge fills selectedText later, so the loop
		// waits up to 5 × 100 ms = 500 ms. The earlier selection is cleared first, so only the
		// current one is read.
		bridge.selectedText = null;
		loadUrl("javascript:window.jsObject.setSelectedText" +
				"(window.getSelection().toString())");
		AppContext.log("before: selectedText: ", bridge.selectedText);
		int count = 5;
		while (bridge.selectedText == null && count-- > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException x) {
			}
		}
		AppContext.log("after selectedText: ", bridge.selectedText);
	}

}
