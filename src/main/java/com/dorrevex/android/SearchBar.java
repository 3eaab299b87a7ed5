/*
 * A horizontal bar holding a search field and a Cancel button that is shown only while the field
 * has focus. The keyboard's search action drops focus and passes the text to the listener; Cancel
 * drops focus and, when configured, also clears the text. The bar registers itself as the field's
 * editor and focus listener and as the button's click listener.
 */
package com.dorrevex.android;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchBar extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	private TextView cancelButton;
	private boolean cancelClearsText;
	public final SearchField searchField;

	private SearchListener searchListener;

	public SearchBar(Context context) {
		super(context);
		setBackgroundResource(Drawables.bar_background_search);
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(HORIZONTAL);

		searchField = new SearchField(context);
		searchField.setBackgroundResource(Drawables.search_field);
		searchField.applyIconStyle();
		searchField.setHint(AppContext.localize("Search"));
		// OR-ing keeps any IME options already set while adding the search action.
		searchField.setImeOptions(searchField.getImeOptions() | EditorInfo.IME_ACTION_SEARCH);
		searchField.setOnEditorActionListener(this);
		searchField.setOnFocusChangeListener(this);
		searchField.setLayoutParams(ViewHelper.weightedParams());
		addView(searchField);

		cancelButton = ViewHelper.createBarButton(context, "Cancel");
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		cancelButton.setLayoutParams(ViewHelper.marginParams(10));
		addView(cancelButton);
	}

	public void setSearchListener(SearchListener listener){
		this.searchListener = listener;
	}
	/**
	 * Off by default, so Cancel keeps the typed text unless this is set.
	 */
	public void setCancelButtonClearsText(boolean b){
		cancelClearsText = b;
	}
	private void clearSearch(){
		if (cancelClearsText) {
			searchField.setText(null);
		}
		searchField.clearInputFocus();
	}

	@Override
	public void onClick(View v) {
		AppContext.log("v: ", v);
		if (v == cancelButton) clearSearch();
	}

	@Override
	public void onFocusChange(View v, boolean has_focus) {
		AppContext.log("v: ", v, ", has_focus: ", has_focus);
		cancelButton.setVisibility(has_focus ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent ev) {
		AppContext.log("text_view: ", textView, ", action_id: ", actionId, ", ev: ", ev);
		// Other actions return false so default handling continues; with no listener set, the
		// search action still drops focus and is consumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchField.clearInputFocus();
			if (searchListener != null) {
				searchListener.onSearchSubmitted(searchField.getText());
			}
			return true;
		}
		return false;
	}
}
