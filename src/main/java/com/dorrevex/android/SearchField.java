/*
 * Single-line search box with a clear button on its right. The button shows only while text is
 * present; it empties the field and can refocus it. Losing focus hides the keyboard, and releasing
 * back while editing drops focus first. Focus changes go to one outside listener, with this field,
 * not the inner editor, as the source.
 */
package com.dorrevex.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.RootLayout;

public
class SearchField extends RootLayout implements
	TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

private final LogAwareEditText editText;
private final ImageView clearButton;
private View.OnFocusChangeListener focusChangeListener;
/**
 * When true, clearing the text also focuses the editor.
 */
private boolean clearFocusesText;

public
SearchField(Context context) {
	super(context);

	editText = new LogAwareEditText(context);
	editText.setEditable(true);
	editText.setSingleLine();
	editText.setTextSize(ViewHelper.theme.searchTextSize());
	// Keeps the keyboard from opening the full-screen extract editor; a later setImeOptions call
	// replaces this flag.
	editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	editText.setOnFocusChangeListener(this);
	editText.addTextChangedListener(this);

	clearButton = new ImageView(context);
	clearButton.setImageResource(Drawables.clear_text);
	clearButton.setClickable(true);
	clearButton.setOnClickListener(this);
	// Starts hidden because the field starts empty; afterTextChanged shows it once text appears.
	clearButton.setVisibility(INVISIBLE);

	BorderLayout rootBox = new BorderLayout();
	rootBox.spacing = 5;
	rootBox.setVerticalCentering(true);
	rootBox.addCenter(editText);
	rootBox.addEast(clearButton);
	this.rootBox = rootBox;
}

public void applyIconStyle() {
	editText.setCompoundDrawablesWithIntrinsicBounds(Drawables.search_field_search, 0, 0, 0);
	editText.setCompoundDrawablePadding(AppContext.toPixels(5));
}

public void setInputType(int value) { editText.setInputType(value); }
public void setRawInputType(int value) { editText.setRawInputType(value); }
public void setHint(String value) { editText.setHint(value); }
public void setHint(int resId) { editText.setHint(resId); }
public int getImeOptions() { return editText.getImeOptions(); }
public void setImeOptions(int value) { editText.setImeOptions(value); }
public EditText getEditText() { return editText; }
public void setTextGravity(int value) { editText.setGravity(value); }
public void focusInput() { editText.requestFocus(); }
public void clearInputFocus() { editText.clearFocus(); }
public void hideKeyboard() { ViewHelper.hideKeyboard(editText); }

public void showKeyboard() {
	focusInput();
	ViewHelper.inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
}
public CharSequence getText() { return editText.getText(); }
public void setText(CharSequence value) { editText.setText(value); }

public void setOnEditorActionListener(TextView.OnEditorActionListener value)
{ editText.setOnEditorActionListener(value); }

/**
 * Stored rather than registered on this view; onFocusChange forwards the editor's focus events to
 * it, with this field as the view.
 */
@Override
public void setOnFocusChangeListener(View.OnFocusChangeListener value) {
	focusChangeListener = value;
}

public void addTextWatcher(TextWatcher watcher) {
	editText.addTextChangedListener(watcher);
}

public void setClearButtonFocusesText(boolean value) {
	clearFocusesText = value;
}

@Override
public boolean dispatchKeyEventPreIme(KeyEvent event) {

	AppContext.log("event: ", event);

	// Checked before the keyboard sees the key: releasing back while editing clears focus and
	// consumes the event, and onFocusChange then hides the keyboard.
	if (editText.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_UP) {
		clearInputFocus();
		return true;
	}
	else {
		return false;
	}
}

@Override public void onClick(View control) {

	AppContext.log("v: ", control);

	if (control == clearButton) {
		// Emptying the text fires afterTextChanged, which hides this button again.
		editText.setText(null);
		if (clearFocusesText) focusInput();
	}
}

@Override public void onFocusChange(View v, boolean focusGained) {

	AppContext.log("v: ", v, ", has_focus: ", focusGained);

	// Every focus loss, including the back key path, hides the keyboard here.
	if (!focusGained) ViewHelper.hideKeyboard(editText);

	if (focusChangeListener != null)
		focusChangeListener.onFocusChange(this, focusGained);
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after)
{}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) { }

@Override
public void afterTextChanged(Editable s) {

	AppContext.log("afterTextChanged(", s, ")");

	// Example: typing one letter makes the length 1 and shows the button; deleting it back to 0
	// hides it.
	clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
}

}
