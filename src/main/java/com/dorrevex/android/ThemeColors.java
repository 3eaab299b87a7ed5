/*
 * Supplies fixed theme values (colors, color state lists, text sizes, paddings, shadow settings
 * and drawables) through one lazily created instance returned by getInstance. The color state
 * lists and three ColorDrawables are built once in static fields, and the same objects are handed
 * out on every call. Drawable getters other than getBarImage, getSelectedCellBackground and
 * getButtonStateBackground load resources through AppContext.resources, so they need
 * AppContext.init to have run first.
 */
package com.dorrevex.android;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ThemeColors {
	private static ThemeColors instance;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static ThemeColors getInstance(){
		if(instance == null) instance = new ThemeColors();
		return instance;
	}

	public int getBarTintColor(){
		return 0xFF3D80DF;
	}

	public Drawable getBarImage(){
		return null;
	}

	public int getTitleColor(){
		return Color.BLACK;
	}

	public Drawable getButtonBackground(){
		// AppContext.resources stays null until AppContext.init assigns it.
		return AppContext.resources.getDrawable(Drawables.rounded_rect_button);
	}

	/**
	 * Listed in match order: ColorStateList takes the first state set a view's state satisfies, so
	 * pressed is checked before enabled, and noState comes last.
	 */
	private static final int[][] buttonStates = new int[][]{
		ViewHelper.pressedState,
		ViewHelper.enabledState,
		ViewHelper.noState
	};

	/**
	 * Pairs by index with buttonStates: pressed white, enabled black, noState gray.
	 */
	private static final int[] buttonColorValues = new int[]{
		Color.WHITE,
		Color.BLACK,
		Color.GRAY
	};

	/**
	 * Must stay below buttonStates and buttonColorValues, because static fields initialize in
	 * textual order and moving this above them would pass null arrays.
	 */
	private static final ColorStateList buttonTextColors = new ColorStateList(buttonStates, buttonColorValues);

	public ColorStateList getButtonTextColors(){
		return buttonTextColors;
	}

	public float getButtonTextSize(){
		return 18f;
	}

	public float getSmallButtonTextSize(){
		return 14f;
	}

	public int getButtonShadowRadius(){
		return 1;
	}

	public Drawable getBarBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_background);
	}

	/**
	 * Pairs by index with ViewHelper.stateColorList, so its length must match that list's count of
	 * state sets.
	 */
	private static final int[] lightTextColorValues = new int[]{
		Color.WHITE,
		Color.GRAY
	};

	/**
	 * One shared instance returned by getBarTextColors, getBarButtonTextColors and
	 * getBarTitleColors alike.
	 */
	private static final ColorStateList lightTextColors = new ColorStateList(ViewHelper.stateColorList, lightTextColorValues);

	public ColorStateList getBarTextColors(){
		return lightTextColors;
	}

	public int getBarTextShadowColor(){
		return Color.BLACK;
	}

	public float getBarTitleSize(){
		return 19f;
	}

	public boolean isBarTranslucent(){
		return true;
	}

	public Drawable getBarButtonBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_button);
	}

	public Drawable getBarBackButtonBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_button_back);
	}

	public Drawable getBarDeleteButtonBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_button_delete);
	}

	public Drawable getBarDoneButtonBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_button_done);
	}

	public Drawable getBarLeftButtonBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_button_left);
	}

	public Drawable getBarMiddleButtonBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_button_middle);
	}

	public Drawable getBarRightButtonBackground(){
		return AppContext.resources.getDrawable(Drawables.bar_button_right);
	}

	public ColorStateList getBarButtonTextColors(){
		return lightTextColors;
	}

	public int getBarButtonTextShadowColor(){
		return Color.BLACK;
	}

	public float getBarButtonTextSize(){
		return 15f;
	}

	public boolean isBarButtonShadowed(){
		return true;
	}

	public ColorStateList getBarTitleColors(){
		return lightTextColors;
	}

	public float getBarBackTextSize(){
		return 16f;
	}

	public boolean isBarTitleShadowed(){
		return true;
	}

	public int getBarShadowRadius(){
		return 6;
	}

	public int getBarShadowDy(){
		return 2;
	}

	public int getBarPaddingX(){
		return 8;
	}

	public int getBarPaddingY(){
		return 2;
	}

	public float getLargeTitleSize(){
		return 19f;
	}

	public int getCellBackgroundColor(){
		return Color.WHITE;
	}

	public Drawable getSelectedCellBackground(){
		// Returns the same static ColorDrawable on every call, so all callers share one object.
		return selectedCellBackground;
	}

	public float getCellTextSize(){
		return 17f;
	}

	public int getCellDividerHeight(){
		return 1;
	}

	/**
	 * Match order for the three cell color lists below; pressed and activated are both checked
	 * before enabled.
	 */
	private static final int[][] cellStates = new int[][]{
		ViewHelper.pressedState,
		ViewHelper.activatedState,
		ViewHelper.enabledState,
		ViewHelper.noState
	};

	/**
	 * Index-paired with cellStates: pressed and activated draw white, enabled black, noState gray.
	 */
	private static final int[] cellTitleColorValues = new int[]{
		Color.WHITE,
		Color.WHITE,
		Color.BLACK,
		Color.GRAY
	};

	/**
	 * Index-paired with cellStates: light gray while pressed or activated, dark gray when enabled,
	 * gray for noState.
	 */
	private static final int[] cellDetailColorValues = new int[]{
		Color.LTGRAY,
		Color.LTGRAY,
		Color.DKGRAY,
		Color.GRAY
	};

	/**
	 * Differs from the title colors only in the enabled entry, which uses a fixed ARGB value.
	 */
	private static final int[] cellValueColorValues = new int[]{
		Color.WHITE,
		Color.WHITE,
		0xff526690,
		Color.GRAY
	};

	/**
	 * Declared after the value arrays for the same textual-order reason as buttonTextColors.
	 */
	private static final ColorStateList cellTitleColors = new ColorStateList(cellStates, cellTitleColorValues);

	private static final ColorStateList cellDetailColors = new ColorStateList(cellStates, cellDetailColorValues);

	private static final ColorStateList cellValueColors = new ColorStateList(cellStates, cellValueColorValues);

	public ColorStateList getCellTitleColors(){
		return cellTitleColors;
	}

	public float getCellDetailTextSize(){
		return 16f;
	}

	public float getSectionHeaderTextSize(){
		return 17f;
	}

	public float getSectionFooterTextSize(){
		return 17f;
	}

	public ColorStateList getCellDetailColors(){
		return cellDetailColors;
	}

	public ColorStateList getCellValueColors(){
		return cellValueColors;
	}

	public int getCellShadowRadius(){
		return 8;
	}

	public int getCellShadowDy(){
		return 2;
	}

	/**
	 * Read by getSelectedCellBackground; static initialization completes before any instance
	 * method runs, so declaring it below that getter is fine.
	 */
	private static final ColorDrawable selectedCellBackground = new ColorDrawable(0xffd9d9d9);

	public int getCellPaddingLeft(){
		return 8;
	}

	public int getCellPaddingTop(){
		return 2;
	}

	public float getSectionTextSize(){
		return 17f;
	}

	public int getSeparatorWidth(){
		return 1;
	}

	public int getTextSelectionColor(){
		return Color.WHITE;
	}

	/**
	 * Same ARGB value as getBarTintColor.
	 */
	private static final ColorDrawable highlightBackground = new ColorDrawable(0xff3d80df);

	private static final ColorDrawable clearBackground = new ColorDrawable(Color.TRANSPARENT);

	public Drawable getButtonStateBackground(){
		// A new StateListDrawable on each call, though the two ColorDrawables it holds are the
		// shared static ones.
		final StateListDrawable stateListDrawable = new StateListDrawable();
		// Added before noState because StateListDrawable, like ColorStateList, uses the first
		// entry that matches, so pressed must be tested first.
		stateListDrawable.addState(ViewHelper.pressedState, highlightBackground);
		stateListDrawable.addState(ViewHelper.noState, clearBackground);
		return stateListDrawable;
	}

	public Drawable getPinstripeBackground(){
		final Drawable drawable = AppContext.resources.getDrawable(Drawables.pinstripe);
		// Only a BitmapDrawable is set to tile in both directions; any other drawable type is
		// returned untouched.
		if(drawable instanceof BitmapDrawable) ((BitmapDrawable)drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return drawable;
	}

	public Drawable getGroupedCellFirstBackground(){
		return AppContext.resources.getDrawable(Drawables.grouped_cell_background_first);
	}

	public Drawable getGroupedCellLastBackground(){
		return AppContext.resources.getDrawable(Drawables.grouped_cell_background_last);
	}

	public Drawable getGroupedCellMiddleBackground(){
		return AppContext.resources.getDrawable(Drawables.grouped_cell_background_middle);
	}

	public Drawable getGroupedCellOnlyBackground(){
		return AppContext.resources.getDrawable(Drawables.grouped_cell_background_only);
	}

	public int getGroupedCellMargin(){
		return 30;
	}

	public float getGroupedSectionTextSize(){
		return 17f;
	}

	public int getGroupedCellBorderWidth(){
		return 1;
	}

	public int getGroupedCellSeparatorColor(){
		return 0xff4d576a;
	}

	public int getSpacing(){
		return 5;
	}

	public int getCrossSpacing(){
		return 5;
	}

	public float searchTextSize(){
		return 16f;
	}

	public int cellMarginLeft(){
		return 10;
	}

	public int cellMarginTop(){
		return 4;
	}

	public int cellMarginRight(){
		return 10;
	}

	public int cellMarginBottom(){
		return 4;
	}

	public float largeTextSize(){
		return 15f;
	}

	public float smallTextSize(){
		return 13f;
	}

	public int fontStyle(){
		return Typeface.BOLD;
	}

	public int sectionTitleTypeface(){
		return Typeface.BOLD;
	}

	public int sectionTitleTextColor(){
		return 0xff4c566c;
	}

	public int sectionTitlePadding(){
		return 10;
	}

	public int headerTextStyle(){
		return Typeface.BOLD;
	}

	public int headerTextColor(){
		return Color.WHITE;
	}

	public int headerPaddingLeft(){
		return 10;
	}

	public int headerPaddingTop(){
		return 2;
	}

	public int headerPaddingRight(){
		return 10;
	}

	public int headerPaddingBottom(){
		return 2;
	}
}
