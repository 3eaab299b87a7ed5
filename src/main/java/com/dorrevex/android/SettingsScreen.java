package com.dorrevex.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.Symbols;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.GridLayout;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.layout.RootLayout;
import com.dorrevex.android.view.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public
class SettingsScreen extends PageStackView
	implements View.OnClickListener, Animation.AnimationListener {

static final String appTitle = AppContext.getStringByName("app_title");
/**
 * Reused as the email subject, the share subject and the header title.
 */
static final String feedbackSubject = appTitle + Symbols.SPACE + AppContext.appVersion;

static final int iconSize = AppContext.toPixels(40);
static final String[] menuLabels;

static {
	menuLabels = new String[] {
		AppContext.getString(Strings.send_feedback),
		AppContext.getString(Strings.rate_this_app),
		AppContext.getString(Strings.share_with_friends) };
}

static final ErrorInfo[] otherApps = new ErrorInfo[] {
	new ErrorInfo(Strings.converter_app, "com.dorrevex.converter", "icon_converter"),
	new ErrorInfo(Strings.dictionary_app, "com.dorrevex.dict", "icon_dict"),
	new ErrorInfo(Strings.flight_tracker_app, "com.dorrevex.flights", "icon_flights"),
	new ErrorInfo(Strings.parkview_app, "net.hitwit.parkview", "icon_parkview") };

static final ArrayList otherAppList
	= new ArrayList(otherApps.length);
static ErrorInfo currentApp;

static {
	// The entry whose title equals the running package becomes currentApp, which supplies the
	// header icon; the rest are listed as other apps. buildHeader needs that match to exist.
	for (int j = 0; j < otherApps.length; j++) {

		if (otherApps[j].title.equals(AppContext.packageName))
		currentApp = otherApps[j];
		else
		otherAppList.add(otherApps[j]);
	}
}

static final String[] feedbackRecipients = new String[]
	{ "feedback@mail.example" };

/**
 * Filled by buildMenu; its indexes line up with menuLabels and with the branches in onClick.
 */
private TextView[] menuItems = new TextView[menuLabels.length];
private TextView doneButton;
private LinearBox portraitLayout, landscapeLayout;
private RootLayout contentView;
private ViewHolder titleScreen;
private ViewHolder privacyPolicyPage;
private boolean landscape;
private CloseListener closer;
private ViewFactory headerProvider;

public
SettingsScreen(Context context, ViewFactory headerProvider,
	CloseListener closer) {

	super(context);

	this.headerProvider = headerProvider;
	this.closer = closer;

	doneButton = ViewHelper.createBarButton(context, 2);
	doneButton.setText(AppContext.localize("Done"));
	doneButton.setOnClickListener(this);

	titleScreen = new ViewHolder(buildContent(context),
		AppContext.getStringByName("activity_name"));
	titleScreen.leftView = doneButton;
	titleScreen.backTitle = AppContext.localize("Back");

	// Pushes the main page as the first stack entry, with Done on its left.
	push(titleScreen);

	AppContext.log("isFocusable(): ", isFocusable());
	AppContext.log("isFocusableInTouchMode(): ", isFocusableInTouchMode());

	// Focusable, so this view can take focus and receive onKeyUp for the back key.
	setFocusable(true);
	setFocusableInTouchMode(true);
}

private View buildContent(Context context) {

	View header = buildHeader(context);

	// Both layouts hold the same header and the lower sections. Only portrait gets the action
	// cells, since landscape shows them as header buttons.
	portraitLayout = LinearBox.createVertical();
	portraitLayout.crossSpacing = 12;
	portraitLayout.setVerticalMargin(12);
	portraitLayout.add(header);
	landscapeLayout = LinearBox.createVertical();
	landscapeLayout.crossSpacing = 10;
	landscapeLayout.setVerticalMargin(10);
	landscapeLayout.add(header);

	// The provider may return null, and then no extra section is added.
	if (headerProvider != null) {
		HeaderRow section = headerProvider.createView(context);

		if (section != null) {
			portraitLayout.add(section);
			landscapeLayout.add(section);
		}
	}

	HeaderRow e_section = new HeaderRow();

	for (String title : menuLabels) {

		ListCellView mi = new ListCellView(context, 9);
		mi.setText(title);
		// The tag is the same String object as in menuLabels, so onClick can match it by identity.
		mi.setTag(title);
		mi.setOnClickListener(this);
		e_section.applyItemBackground(mi);
	}

	portraitLayout.add(e_section);

	e_section = new HeaderRow();
	ListCellView mi = new ListCellView(context, 9);
	mi.setText(AppContext.localize("Privacy Policy"));
	mi.setAccessoryType(1);
	// The literal is interned, so the equal literal in onClick matches it by identity.
	mi.setTag("Privacy Policy");
	mi.setOnClickListener(this);
	e_section.applyItemBackground(mi);

	portraitLayout.add(e_section);
	landscapeLayout.add(e_section);

	e_section = new HeaderRow(context,
		AppContext.getString(Strings.other_apps_we_make));

	ErrorInfo app;

	for (Iterator it = otherAppList.iterator(); it.hasNext();) {

		app = (ErrorInfo) it.next();

		mi = new ListCellView(context);
		// app.message names the icon drawable and app.code the label string.
		Drawable icon = AppContext.getDrawable(app.message);
		AppContext.log("drawable: ", icon, ", width: ",
			icon.getIntrinsicWidth(), ", height: ",
			icon.getIntrinsicHeight());
		// Icons are drawn at the fixed iconSize square, whatever their intrinsic size.
		icon.setBounds(0, 0, iconSize, iconSize);
		mi.setIcon(icon);
		mi.setText(AppContext.getString(app.code));
		mi.setTag(app);
		mi.setOnClickListener(this);
		e_section.applyItemBackground(mi);
	}

	portraitLayout.add(e_section);
	landscapeLayout.add(e_section);

	// Left without a root box; onSizeChanged installs one on the first size pass.
	contentView = new RootLayout(context);
	contentView.setBackgroundDrawable(ViewHelper.theme.getPinstripeBackground());

	ScrollView scrollView = new ScrollView(context);
	// Fill viewport stretches short content to full height, so the background covers the screen.
	scrollView.setFillViewport(true);
	scrollView.addView(contentView);
	return scrollView;
}

private View buildHeader(Context context) {

	ImageView icon = new ImageView(context);
	icon.setImageDrawable(AppContext.getDrawable(currentApp.message));

	LinearBox vstack = new LinearBox(true);

	vstack.add(ViewHelper.createStyledTextView(context,
		feedbackSubject, 17, Typeface.BOLD));
	vstack.add(ViewHelper.createTextView(context,
		AppContext.getStringByName("copyright"), 13));
	vstack.add(ViewHelper.createTextView(context,
		AppContext.getStringByName("all_rights_reserved"), 13));

	BorderLayout hstack = new BorderLayout();
	hstack.spacing = 10;
	hstack.addWest(icon);
	hstack.addCenter(vstack);

	LinearBox vstack_2 = new LinearBox(true);
	vstack_2.gravity = Gravity.CENTER_HORIZONTAL;
	vstack_2.crossSpacing = 10;
	vstack_2.setHorizontalMargin(10);
	vstack_2.add(hstack);
	vstack_2.add(buildMenu(context));

	RootLayout header = new RootLayout(context);
	header.setRootBox(vstack_2);
	return header;

}

private GridLayout buildMenu(Context context) {

	GridLayout menu = GridLayout.create();
	menu.spacing = 5;

	for (int j = 0; j < menuLabels.length; j++) {

		menuItems[j] = ViewHelper.createSmallButton(context, menuLabels[j]);
		menuItems[j].setOnClickListener(this);
		menu.add(menuItems[j]);
	}

	return menu;
}

void showPrivacyPolicy() {

	// Built once on first use and reused on later pushes.
	if (privacyPolicyPage == null)
	privacyPolicyPage = new ViewHolder(
		createPrivacyPolicyView(getContext()), AppContext.localize("Privacy Policy"));

	push(privacyPolicyPage);
}

View createPrivacyPolicyView(Context context) {

	final String beginMarker = "<!-- begin main -->";
	TextView text = ListCellView.createStyledTextView(context, 2, true);
	text.setBackgroundDrawable(ViewHelper.theme.getGroupedCellOnlyBackground());

	try {
		String data = AppContext.readStream(AppContext.assets.open("PrivacyPolicy.html"));
		// Keeps only the text between the begin and end markers; if either marker is missing, the
		// whole file is shown. For example, with the begin marker at 100, the kept text starts at
		// 100 plus the marker's length.
		int start = data.indexOf(beginMarker);
		int end = data.indexOf("<!-- end main -->");

		if (start != - 1 && end != -1)
		data = data.substring(start + beginMarker.length(), end);

		text.setText(Html.fromHtml(data));
	}
	catch (IOException ioe) {
		// On a read failure the page still opens, with empty text.
		AppContext.logError(ioe);
	}

	Box vstack = new Box();
	vstack.setVerticalMargin(10);
	vstack.addOverlay(text);

	RootLayout page = new RootLayout(context);
	page.setBackgroundDrawable(ViewHelper.theme.getPinstripeBackground());
	page.setRootBox(vstack);

	ScrollView scrollView = new ScrollView(context);
	scrollView.setFillViewport(true);
	scrollView.addView(page);
	return scrollView;
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {

	AppContext.log("event: ", event);

	// super.onKeyUp runs once for each key. BACK closes this screen only when it returns false.
	boolean handled = super.onKeyUp(keyCode, event);
	if (keyCode == KeyEvent.KEYCODE_BACK && !handled) {
		closer.close(this);
		return true;
	}

	return handled;
}

@Override
public void onSizeChanged(int w, int h, int oldw, int oldh) {

	int visibility;

	AppContext.log("width: ", w, ", height: ", h,
		", old_width: ", oldw, ", old_height: ", oldh);

	// Orientation comes from the new size. The layout is swapped only when no root box is set yet
	// or the old size gave the other orientation.
	landscape = ViewHelper.isWideScreen(w, h);
	AppContext.log("landscapeLayout: ", landscape);

	do {
		if (contentView.getRootBox() == null ||
			landscape != ViewHelper.isWideScreen(oldw, oldh))
		{
			// Header action buttons show only in landscape; portrait shows them as list cells
			// instead.
			visibility = landscape ? View.VISIBLE : View.GONE;

			for (TextView menuItem : menuItems)
			menuItem.setVisibility(visibility);

			contentView.setRootBox(landscape ? landscapeLayout : portraitLayout);
		}
		else {
			break;
		}
	} while (false);
}

@Override
public void onVisibilityChanged(View changedView, int visibility) {

	// Only becoming visible matters here. Focus is taken again so back key events arrive, and the
	// header provider is told to release.
	if (visibility != View.VISIBLE) return;

	requestFocus();

	if (headerProvider != null) {
		headerProvider.release();
	}
}

void sendFeedback() {

	Intent intent = new Intent(Intent.ACTION_SENDTO);
	// SENDTO with a mailto URI limits the choice to email apps; the resolve check skips the start
	// when none is installed.
	intent.setData(Uri.parse("mailto:"));
	intent.putExtra(Intent.EXTRA_EMAIL, feedbackRecipients);
	intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);

	if (intent.resolveActivity(AppContext.packageManager) != null)
		AppContext.activity.startActivity(intent);
}

void shareApp() {

	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);

	final String shareText =
		AppContext.getString(Strings.give_it_a_try) +
			"https://play.google.com/store/apps/details?id=" + AppContext.packageName;

	intent.putExtra(Intent.EXTRA_TEXT, shareText);
	intent.setType("text/plain");

	// The chooser asks the user each time rather than using a default sharing app.
	AppContext.activity.startActivity(Intent.createChooser(intent,
		AppContext.getString(Strings.choose_a_way_to_share)));
}

// interface Animation.AnimationListener

@Override public void onAnimationEnd(Animation animation) {
	// Removes this view from layout once an animation it listens to finishes.
	setVisibility(View.GONE);
}

@Override public void onAnimationRepeat(Animation animation) { }
@Override public void onAnimationStart(Animation animation) { }

// interface View.OnClickListener

@Override public void onClick(View control) {

	log(control, "\tID = ", control.getId());

	// Header buttons are matched by identity first; other controls are list cells recognised by
	// their tags.
	if (control == doneButton) {

		closer.close(this);
	}
	else if (control == menuItems[0]) {

		sendFeedback();
	}
	else if (control == menuItems[1]) {

		RateMe.openAppStore();
	}
	else if (control == menuItems[2]) {

		shareApp();
	}
	else {

		Object tag = control.getTag();

		if (tag instanceof String) {

			if (tag == menuLabels[0])
			sendFeedback();
			else if (tag == menuLabels[1])
			RateMe.openAppStore();
			else if (tag == menuLabels[2])
			shareApp();
			else if (tag == "Privacy Policy")
			showPrivacyPolicy();
		}
		else if (tag instanceof ErrorInfo) {
			// Other-app cells carry their ErrorInfo, and its title is the package opened in the
			// store.
			ErrorInfo app = (ErrorInfo) tag;
			AppContext.launchAppStore(app.title);
		}
	}
}

}
