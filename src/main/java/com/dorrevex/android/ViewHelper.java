/*
 * Static UI helpers that share one set of state: init, called from BaseActivity.onCreate, stores
 * the activity, its decor view, the theme and the audio and input services, and each later init
 * call replaces them. Builders for text views, buttons, bar buttons and list views take their
 * colors, sizes and backgrounds from that theme and localize their text. The file also holds
 * shared slide animations, a swap animation that scales a view to or from another view's content
 * box, a two-stage card flip finished by FlipEndAction, shadow and enabled-state helpers, and
 * tracking of the system fullscreen flag.
 */
package com.dorrevex.android;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.dorrevex.android.AppContext.displayMetrics;
import static com.dorrevex.android.AppContext.localize;
import static com.dorrevex.android.AppContext.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ViewHelper {
	/**
	 * Set in init; resetUiVisibility uses it, so that method must not run before init.
	 */
	private static View decorView;
	public static Activity activity;
    public static ThemeColors theme;
    public static AudioManager audioManager;
	public static InputMethodManager inputMethodManager;

	/**
	 * Debug builds slow every animation here to one second; otherwise each one lasts 300 ms.
	 */
	public static final int animDuration = AppContext.debugMode? 1000 : 300;

	public static final int[] activatedState = { android.R.attr.state_activated };
	public static final int[] enabledState = { android.R.attr.state_enabled };
	public static final int[] pressedState = { android.R.attr.state_pressed };
	public static final int[] selectedState = { android.R.attr.state_selected };
	public static final int[] noState = {};
	/**
	 * Ordered with enabled first and empty last, because a ColorStateList takes the first state
	 * set that matches; the empty set then covers disabled views.
	 */
	public static final int[][] stateColorList = {
		enabledState,
		noState
	};

    /**
     * Each of these is one shared instance handed to every view that uses it.
     */
    public static final LinearLayout.LayoutParams matchWidthParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    public static final LinearLayout.LayoutParams matchWidthWeightParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1.0f);
    public static final LinearLayout.LayoutParams matchHeightParams = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
    public static final LinearLayout.LayoutParams matchHeightWeightParams = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, 1.0f);

	/**
	 * Written by SystemUiListener and cleared in resetUiVisibility.
	 */
	static boolean fullscreen;
	/**
	 * Below API 24 no flags are requested; from 24 on, the layout extends under the status and
	 * navigation bars and stays stable.
	 */
	private static final int systemUiFlags =
		Build.VERSION.SDK_INT < 24? 0 :
		View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	/**
	 * The eight slide animations move by whole multiples of the view's own size, for example
	 * slideOutToTop ends at -1.0, one full height up. Each is a single shared instance whose
	 * duration the static block after it sets.
	 */
	public final static Animation slideOutToTop = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
	static {
		slideOutToTop.setDuration(animDuration);
	}
	public final static Animation slideInFromBottom = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static {
		slideInFromBottom.setDuration(animDuration);
	}
	public final static Animation slideOutToBottom = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	static {
		slideOutToBottom.setDuration(animDuration);
	}
	public final static Animation slideInFromTop = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static {
		slideInFromTop.setDuration(animDuration);
	}
	public final static Animation slideOutToLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static {
		slideOutToLeft.setDuration(animDuration);
	}
	public final static Animation slideInFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static {
		slideInFromRight.setDuration(animDuration);
	}
	public final static Animation slideOutToRight = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static {
		slideOutToRight.setDuration(animDuration);
	}
	public final static Animation slideInFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static {
		slideInFromLeft.setDuration(animDuration);
	}

	static final AnimationListenerFactory animationListenerFactory = new AnimationListenerFactory();

	static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

	static final VisibilityShowListener visibilityShowListener = new VisibilityShowListener();


	/**
	 * Stores the activity and its decor view before resetUiVisibility, which uses decorView; the
	 * theme is stored last, so theme-based builders must not run before init returns.
	 */
	public static void init(Activity activity, ThemeColors theme) {
		ViewHelper.activity = activity;

		decorView = activity.getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener());

		resetUiVisibility();

		audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		ViewHelper.theme = theme;
	}

	public static String paddingToString(View view) {
		return
			"left: " + view.getPaddingLeft() +
			", top: " + view.getPaddingTop() +
			", right: " + view.getPaddingRight() +
			", bottom: " + view.getPaddingBottom();
	}

	public static ViewGroup.LayoutParams wrapParams(int width, int height) {
		return new ViewGroup.LayoutParams(width, height);
	}

	public static LinearLayout.LayoutParams weightedParams() {
		return new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 1.0f);
	}

	public static LinearLayout.LayoutParams marginParams(int left_margin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.leftMargin = left_margin;
		return params;
	}

	public static void resetUiVisibility() {
		// assign fullscreen here then call setSystemUiVisibility:
		// this will trigger the OnSystemUiVisibilityChangeListener set in init
		fullscreen = false;
		decorView.setSystemUiVisibility(systemUiFlags);
	}

	public static boolean isFullscreen() {
		return fullscreen;
	}

	/**
	 * Computes the weighted luma of the color scaled to 0..1 and compares it with 0.5. White gives
	 * 1.0 and counts as light; pure red gives 0.299 and pure green 0.587, so green is light and
	 * red is dark.
	 */
	public static boolean isLightColor(int color) {
		return
			(0.299 * Color.red(color) +
			 0.587 * Color.green(color) +
			 0.114 * Color.blue(color)) /
			 255 > 0.5? true : false;
	}

	/**
	 * Created on the first alert and reused for later ones.
	 */
	private static AlertDialog alert_dialog;

	public static void showAlert(String title, String message) {
		// Alerts are dropped while the activity reports it cannot be dismissed, which for
		// BaseActivity means outside the resumed state.
		if (isResumed()) {
			if (alert_dialog == null) {
				alert_dialog = new AlertDialog.Builder(activity)
					.setNeutralButton(localize("OK"), null)
					.create();
			}
			alert_dialog.setTitle(localize(title));
			alert_dialog.setMessage(localize(message));
			alert_dialog.show();
		}
	}

	/**
	 * An activity that is not Dismissible always counts as resumed.
	 */
	public static boolean isResumed() {
		return
			!(activity instanceof Dismissible) || ((Dismissible)activity).canDismiss();
	}

	/**
	 * Does nothing when view's parent is already parent; otherwise it first detaches view from a
	 * ViewGroup parent, because a view that has a parent cannot be added to another.
	 */
	public static void moveViewTo(ViewGroup parent, View view) {
		ViewParent old_parent = view.getParent();
		if (old_parent != parent) {
			if (old_parent instanceof ViewGroup)
				((ViewGroup)old_parent).removeView(view);
			parent.addView(view);
		}
	}

	public static void showAndFocus(View view) {
		view.setVisibility(View.VISIBLE);
		view.requestFocus();
	}

	/**
	 * Wide means landscape and more than 480 dp across; at density 2 the width must exceed 960 px.
	 */
	public static boolean isWideScreen(int width, int height) {
		return width > height && width > 480 * displayMetrics.density;
	}

	public static TextView createTextView(Context context, String text, int font_size) {
		TextView text_view = new TextView(context);
		text_view.setTextColor(theme.getTitleColor());
		text_view.setText(localize(text));
		text_view.setTextSize(font_size);
		return text_view;
	}

	public static TextView createStyledTextView(
			Context context, String text, int font_size, int font_style) {
		TextView text_view = createTextView(context, text, font_size);
		text_view.setTypeface(null, font_style);
		return text_view;
	}

	public static TextView createButton(Context context, String label) {
		TextView button = new TextView(context);
		button.setBackgroundDrawable(theme.getButtonBackground());
		button.setGravity(Gravity.CENTER);
		button.setText(localize(label));
		button.setTextColor(theme.getButtonTextColors());
		button.setTextSize(theme.getButtonTextSize());
		// Text is bold only when the theme gives buttons a nonzero shadow radius.
		button.setTypeface(null, theme.getButtonShadowRadius() != 0 ? Typeface.BOLD : Typeface.NORMAL);
		return button;
	}

	public static TextView createSmallButton(Context context, String title) {
		TextView button = createButton(context, title);
		button.setTextSize(theme.getSmallButtonTextSize());
		return button;
	}

	public static ListView createListView(Context context) {
		ListView list_view = new ListView(context);
		list_view.setDivider(theme.getSelectedCellBackground());
		// One dp, cut down to whole pixels: density 1.5 gives a 1 px divider.
		list_view.setDividerHeight((int)displayMetrics.density);
		list_view.setBackgroundColor(theme.getCellBackgroundColor());
		list_view.setSelector(theme.getButtonStateBackground());
		return list_view;
	}

    /**
     * All four sides pass through AppContext.toPixels; the raw arguments are never applied
     * directly.
     */
    public static void setScaledPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(
            AppContext.toPixels(left), AppContext.toPixels(top),
            AppContext.toPixels(right), AppContext.toPixels(bottom)
        );
    }

	public static void setDrawablePadding(TextView view, int extra_padding) {
		view.setCompoundDrawablePadding(AppContext.toPixels(extra_padding));
	}

    public static void setEnabledState(View view, boolean enabled) {
        view.setEnabled(enabled);

        // The background, an ImageView's image and a TextView's compound drawables are all tinted
        // the same way; tintDrawable skips null entries.
        final Drawable background = view.getBackground();
        tintDrawable(background, enabled);

        if (view instanceof ImageView)
            tintDrawable(((ImageView)view).getDrawable(), enabled);

        if (view instanceof TextView) {
            Drawable[] drawables = ((TextView)view).getCompoundDrawables();
            for (Drawable drawable: drawables)
                tintDrawable(drawable, enabled);
        }
    }

    private static void tintDrawable(Drawable drawable, boolean enabled) {
        if (drawable != null) {
            // Disabling mutates the drawable first so the filter does not reach other drawables
            // that share its state. DST_OUT with a half-alpha black source then multiplies its
            // alpha by about 0.5 (1 - 128/255). Enabling only clears the filter.
            if (enabled)
                drawable.clearColorFilter();
            else
                drawable.mutate().setColorFilter(0x80000000, PorterDuff.Mode.DST_OUT);
        }
    }

	public static void clearListSelection(ListView list_view) {
		// Only the rows currently attached as children are reset; clearChoices then drops the
		// list's stored checked positions.
		final int count = list_view.getChildCount();
		for (int index = 0; index < count; index++) {
			View view = list_view.getChildAt(index);
			// Checkable rows are unchecked; any other row is marked not activated.
			if (view instanceof Checkable)
				((Checkable)view).setChecked(false);
			else
				view.setActivated(false);
		}
		list_view.clearChoices();
	}

	public static void setWhiteShadow(TextView text_view) {
		// Radius and downward offset are both one dp in pixels.
		text_view.setShadowLayer(1f * displayMetrics.density, 0f, 1f * displayMetrics.density, Color.WHITE);
	}

	public static void setBlackShadow(TextView text_view) {
		text_view.setShadowLayer(1f * displayMetrics.density, 0f, 1f * displayMetrics.density, Color.BLACK);
	}

	public static void setAdaptiveShadow(TextView text_view) {
	    // Density is cut to an int, so at density 2 the shadow has radius 2 and shifts 2 px. Light
	    // text gets a black shadow above it (dy -d), and dark text gets a white shadow below it.
	    int d = (int)displayMetrics.density;
		if (isLightColor(text_view.getTextColors().getDefaultColor()))
			text_view.setShadowLayer(d, 0, -d, Color.BLACK);
		else
			text_view.setShadowLayer(d, 0, d, Color.WHITE);
	}

	public static void hideKeyboard(View view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static TextView createLabel(Context context) {
		TextView label = new TextView(context);

		label.setTextColor(theme.getBarTextColors());
		label.setTextSize(theme.getBarTitleSize());
		// Bold when the bar is translucent; the adaptive shadow is used only when the theme sets a
		// nonzero bar text shadow color.
		if (theme.isBarTranslucent())
			label.setTypeface(null, Typeface.BOLD);
		label.setGravity(Gravity.CENTER);
		if (theme.getBarTextShadowColor() != 0)
			setAdaptiveShadow(label);
		return label;
	}

	public static TextView createBarButton(Context context, String text) {
		// Style 1 selects the plain bar button background; -1 means no icon.
		return createBarButton(context, 1, -1, text);
	}

	public static TextView createBarButton(Context context, int style) {
		// No icon and no text, so only the style picks a background.
		return createBarButton(context, style, -1, null);
	}

	/**
	 * Style 0 sets no background; 2, 3 and 4 pick the done, back and delete backgrounds; any
	 * other nonzero value gets the plain bar button background. icon_id -1 means no icon. A null
	 * text leaves the text unset and skips the icon padding.
	 */
	public static TextView createBarButton(Context context, int style, int icon_id, String text) {
		TextView text_view = new TextView(context);

		text_view.setGravity(Gravity.CENTER);

		text_view.setTextColor(theme.getBarButtonTextColors());
		text_view.setTextSize(theme.getBarButtonTextSize());
		if (theme.isBarButtonShadowed())
			text_view.setTypeface(null, Typeface.BOLD);
		if (theme.getBarButtonTextShadowColor() != 0)
			setAdaptiveShadow(text_view);

		// Checked in the order 3, 4, 2; every other nonzero style, including 1, falls through to
		// the plain background.
		if (style != 0) {
			text_view.setBackgroundDrawable(
                style == 3? theme.getBarBackButtonBackground() :
                style == 4? theme.getBarDeleteButtonBackground() :
                style == 2? theme.getBarDoneButtonBackground() :
				theme.getBarButtonBackground()
			);
		}

		// The icon goes on the left at its intrinsic size.
		if (icon_id != -1)
			text_view.setCompoundDrawablesWithIntrinsicBounds(icon_id, 0, 0, 0);

		// The 3 passed here is scaled by AppContext.toPixels before it becomes the gap between
		// icon and text.
		if (text != null) {
			setDrawablePadding(text_view, 3);
			text_view.setText(localize(text));
		}

		return text_view;
	}

	public static TextView createIconTitle(Context context, int icon_id) {
		// Null text leaves only the icon, with no drawable padding.
		return createIconText(context, icon_id, null);
	}

	/**
	 * Here icon_id 0 means no icon, unlike createBarButton, which uses -1. Horizontal padding
	 * comes from the theme's bar shadow radius and vertical padding from its shadow dy.
	 */
	public static TextView createIconText(Context context, int icon_id, String text) {
		TextView text_view = new TextView(context);

		if (icon_id != 0)
			text_view.setCompoundDrawablesWithIntrinsicBounds(icon_id, 0, 0, 0);
		if (text != null) {
			log("compound drawable padding: ", text_view.getCompoundDrawablePadding());
			setDrawablePadding(text_view, 3);
			log("compound drawable padding: ", text_view.getCompoundDrawablePadding());
			text_view.setText(localize(text));
		}

		text_view.setTextColor(theme.getBarTitleColors());
		text_view.setTextSize(theme.getBarBackTextSize());
		if (theme.isBarTitleShadowed())
			text_view.setTypeface(null, Typeface.BOLD);

		int padding_size = theme.getBarShadowRadius();
		int padding_shift = theme.getBarShadowDy();
		setScaledPadding(
			text_view,
			padding_size, padding_shift,
			padding_size, padding_shift
		);
		return text_view;
	}

	/**
	 * Scales and moves view between its full size in its parent and the content box of
	 * source_view, the area inside source_view's padding. Forwards, view shrinks from scale 1
	 * toward that box; backwards, it grows from the box to full size. view must be attached to a
	 * ViewGroup, and source_view or one of its ancestors must share that parent.
	 */
	public static void animateSwap(View view, final View source_view, Animation.AnimationListener listener, boolean backwards) {
		ViewGroup parent = (ViewGroup)view.getParent();
		View sibling_view = findSiblingChild(view, source_view);

		log("source_view: ", source_view);
		log("source_view padding: ", paddingToString(source_view));

		log("sibling_view: ", sibling_view);
		log("view: ", view);
		log("parent: ", parent);

		int source_left = source_view.getPaddingLeft();
		int source_top = source_view.getPaddingTop();
		int source_right = source_view.getPaddingRight();
		int source_bottom = source_view.getPaddingBottom();

		// Example: a source width of 200 with 10 px padding on each side gives min_width 180; in a
		// 360 px wide parent, going forwards ends at x scale 0.5.
		int min_width = source_view.getWidth() - source_left - source_right;
		int min_height = source_view.getHeight() - source_top - source_bottom;
		int max_width = parent.getWidth();
		int max_height = parent.getHeight();

		if (AppContext.debugMode)
			log(
				"min_width = ", min_width,
				",  min_height = ", min_height,
				",  max_width = ", max_width,
				",  max_height = ", max_height
			);

		float x_scale1 = backwards? (float)min_width / (float)max_width : 1.0f;
		float x_scale2 = backwards? 1.0f : (float)min_width / (float)max_width;
		float y_scale1 = backwards? (float)min_height / (float)max_height : 1.0f;
		float y_scale2 = backwards? 1.0f : (float)min_height / (float)max_height;

		// The offset adds source_view's own left and top plus those of each ancestor below parent;
		// adding the left and top padding lands it on the content box.
		Point offsets = computeOffset(source_view, parent);
		if (AppContext.debugMode)
			log("offsets: ", offsets);

		int x_offset = offsets.x + source_left;
		int y_offset = offsets.y + source_top;

		int x_delta1 = backwards? x_offset : 0;
		int x_delta2 = backwards? 0 : x_offset;
		int y_delta1 = backwards? y_offset : 0;
		int y_delta2 = backwards? 0 : y_offset;

		// A ScaleAnimation built this way pivots at the view's top-left corner, so the translation
		// alone places that corner on the target box; passing true makes both parts share the
		// set's interpolator.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(animDuration);
		Animation anim = new ScaleAnimation(x_scale1, x_scale2, y_scale1, y_scale2);
		set.addAnimation(anim);
		set.addAnimation(
			new TranslateAnimation(
				Animation.ABSOLUTE, x_delta1,
					Animation.ABSOLUTE, x_delta2,
				Animation.ABSOLUTE, y_delta1,
					Animation.ABSOLUTE, y_delta2)
		);
		// Backwards shows view before animating and hands sibling_view to the listener factory;
		// forwards makes sibling_view visible and hands it view.
		if (backwards) {
			showAndFocus(view);
			set.setAnimationListener(animationListenerFactory.createListener(listener, sibling_view));
		} else {
			sibling_view.setVisibility(View.VISIBLE);
			set.setAnimationListener(animationListenerFactory.createListener(listener, view));
		}
		view.startAnimation(set);
	}

	// returns source_view or its ancestor that shares the parent of view
	private static View findSiblingChild(View view, final View source_view) {
		// Walks up from source_view until it finds a view with the same parent as view; the loop
		// ends at the first parent that is not a View, and null comes back when nothing matches.
		ViewParent parent = view.getParent();
		View child = null;

		Object ancestor = source_view;
		while (ancestor instanceof View) {
			if (((View)ancestor).getParent() == parent) {
				child = (View)ancestor;
				break;
			}
			ancestor = ((View)ancestor).getParent();
		}
		return child;
	}

	/**
	 * Sums getLeft and getTop from child up to, but not including, ancestor. Example: a child at
	 * left 20 inside a container at left 30, whose parent is ancestor, gives x 50. Stops early at
	 * a null parent.
	 */
	private static Point computeOffset(View child, View ancestor) {
		int offset_x = 0;
		int offset_y = 0;
		while (true) {
			log("view: ", child, ", left: ", child.getLeft(), ", top: ", child.getTop());
			log("offset_x: ", offset_x, ", offset_y: ", offset_y);
			offset_x += child.getLeft();
			offset_y += child.getTop();
			log("offset_x: ", offset_x, ", offset_y: ", offset_y);
			ViewParent parent = child.getParent();
			if (parent == ancestor || parent == null)
				break;
			child = (View)parent;
		}
		return new Point(offset_x, offset_y);
	}

	/**
	 * First half of a flip to the left: view turns -90 degrees about its right edge while moving
	 * left by half its width, then FlipEndAction swings sibling_view in from +90 degrees about its
	 * left edge. Example: a width of 400 gives a 200 px shift.
	 */
	public static void flipOut(final View view, final View sibling_view) {
		int view_width = view.getWidth();
		float rotation = 90f;
		float ofs_x = view_width / 2f;

		// Below API 24 both views are given hardware layers for the flip.
		if (Build.VERSION.SDK_INT < 24) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			sibling_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		view.setPivotX(view_width - 1);
		// The sibling stays hidden through the first half; FlipEndAction shows and focuses it.
		sibling_view.setVisibility(View.GONE);

		ViewPropertyAnimator animator = view.animate();
		animator.rotationY(-rotation).translationX(-ofs_x);
		animator.setDuration(animDuration);
		animator.setInterpolator(accelerateInterpolator);
		animator.withEndAction(
			new FlipEndAction(view, sibling_view, 0, rotation, ofs_x)
		);
		animator.start();
	}

	/**
	 * Mirror of flipOut: view turns +90 degrees about its left edge while moving right, and the
	 * sibling enters from -90 degrees about its right edge (pivot width - 1).
	 */
	public static void flipIn(final View view, final View sibling_view) {
		int view_width = view.getWidth();
		float rotation = 90f;
		float ofs_x = view_width / 2f;

		if (Build.VERSION.SDK_INT < 24) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			sibling_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		view.setPivotX(0);
		sibling_view.setVisibility(View.GONE);

		ViewPropertyAnimator animator = view.animate();
		animator.rotationY(rotation).translationX(ofs_x);
		animator.setDuration(animDuration);
		animator.setInterpolator(accelerateInterpolator);
		animator.withEndAction(
			new FlipEndAction(view, sibling_view, view_width - 1, -rotation, -ofs_x)
		);
		animator.start();
	}

}
