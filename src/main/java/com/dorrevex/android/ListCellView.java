/*
 * A list row view that builds one of several text arrangements from an integer style in its
 * constructor and places it in the center of a BorderLayout that serves as the root box. Styles 0,
 * 8, 9 and 10 give a single title, 3 puts a title and a detail in a LinearBox, 1 puts the title
 * west and the detail in the center, and 11 puts the title in the center and the detail east. A
 * check image can be added on the west and an accessory image on the east. Static helpers choose
 * text size, font style and color from the style and from whether the text is a detail. The
 * checked state is kept as the view's activated state and shown as a background tint.
 */
package com.dorrevex.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.layout.RootLayout;

public class ListCellView extends RootLayout implements Checkable {
	
	/**
	 * Worked out once when the class loads: 40 dp times the screen density, so a density of 2.0
	 * gives 80 px. AppContext.displayMetrics must already be set by then.
	 */
	private static int minHeight = (int) (40 * AppContext.displayMetrics.density);
	
	public TextView titleView;
	public TextView detailView;
	
	private ImageView checkBox;
	
	private ImageView iconView;
	private int accessoryType;
	private View accessoryView;
	
	public ListCellView(Context context) {
		this(context, 0);
	}
	
	public ListCellView(Context context, int style) {
		super(context);
		
		// Side regions sit 5 units from the center and there is no vertical gap. BorderLayout
		// converts both values with AppContext.toPixels when it measures and lays out.
		BorderLayout border = new BorderLayout(5, 0);
		border.setMargins(ViewHelper.theme.cellMarginLeft(), ViewHelper.theme.cellMarginTop(), ViewHelper.theme.cellMarginRight(), ViewHelper.theme.cellMarginBottom());
		
		// Only styles 0, 1, 3, 8, 9, 10 and 11 create titleView, and only 1, 3 and 11 create
		// detailView. With the other styles these fields stay null, so the text setters need a
		// matching style.
		switch (style) {
		case 0:
		case 10:
		case 9:
		case 8:
			border.addCenter(createTitle(context, style));
			break;
			
		case 3:
			border.addCenter(buildStackedLayout(context));
			break;
			
		case 1:
			border.addCenter(buildLeftRightLayout(context));
			break;
			
		case 11:
			border.addCenter(buildCenteredLayout(context));
			break;
			
		case -1:
			break;
			
		default:
			// An unknown style is logged and, like -1, leaves the center empty.
			AppContext.log("> > > Unknow list cell style: ", style);
			break;
		}
		
		// Assigned last. The accessory and check box methods cast rootBox to BorderLayout.
		rootBox = border;
	}
	
	public void setAccessoryType(int type) {
		
		accessoryType = type;
		
		if (type == 0) {
			
			removeAccessory();
			
		} else {
			
			// An existing ImageView is reused, so it keeps any touch listener that was set on it.
			if (!(accessoryView instanceof ImageView)) {
				accessoryView = new ImageView(getContext());
			}
			
			((BorderLayout) rootBox).addEast(accessoryView);
			
			// Only types 1, 2 and 5 load an image. Any other non-zero type keeps the image the
			// view already had, or none.
			if (type == 1) {
				((ImageView)accessoryView).setImageResource(Drawables.disclosure_indicator);
			} else if (type == 2) {
				((ImageView)accessoryView).setImageResource(Drawables.detail_disclosure_button);
			} else if (type == 5) {
				((ImageView)accessoryView).setImageResource(Drawables.grabber);
			}
		}
	}
	
	public void setAccessoryImage(Drawable image) {
		
		if (image == null) {
			
			removeAccessory();
			
		} else {
			
			if (!(accessoryView instanceof ImageView)) {
				accessoryView = new ImageView(getContext());
			}
			
			// Adds the view only when it is not attached, as after removeAccessory or on the first
			// call, so repeated calls just swap the drawable.
			if (accessoryView.getParent() == null) {
				((BorderLayout) rootBox).addEast(accessoryView);
			}
			
			((ImageView)accessoryView).setImageDrawable(image);
		}
	}
	
	/**
	 * Detaches the view from the root box but keeps the reference, so a later setter reuses the
	 * same ImageView.
	 */
	private void removeAccessory() {
		if (accessoryView != null) {
			rootBox.remove(accessoryView);
		}
	}
	
	public void setAccessoryOnTouchListener(
			View.OnTouchListener accessoryTouchListener) {
		
		// Has effect only once an accessory view exists, so call it after setAccessoryType or
		// setAccessoryImage.
		if (accessoryView != null) {
			accessoryView.setOnTouchListener(accessoryTouchListener);
		}
	}
	
	@Override
	protected int getSuggestedMinimumHeight() {
		// Rows are never shorter than minHeight, even when the content is smaller.
		return Math.max(super.getSuggestedMinimumHeight(), minHeight);
	}
	
	public void setIcon(Drawable drawable) {
		
		// 检查Drawable的bounds，若未设置则会单独为其设置bounds属性，否则将显示不出来。
		if (drawable != null) {
			
			Rect bounds = drawable.getBounds();
			
			// A zero width or height is replaced by the intrinsic size while left and top are
			// kept. For example, bounds (0,0,0,0) with a 24x24 intrinsic size become (0,0,24,24).
			if (bounds.right - bounds.left == 0 || bounds.bottom - bounds.top == 0) {
				drawable.setBounds(bounds.left, bounds.top, bounds.left + drawable.getIntrinsicWidth(), bounds.top + drawable.getIntrinsicHeight());
			}
		}
		
		// Without an iconView the drawable goes at the title's left with 5 units of padding.
		// setCompoundDrawables uses the bounds, which is why they are fixed above. A null drawable
		// clears the icon.
		if (iconView == null) {
			
			titleView.setCompoundDrawables(drawable, null, null, null);
			titleView.setCompoundDrawablePadding(AppContext.toPixels(5));
			
		} else {
			iconView.setImageDrawable(drawable);
		}
	}
	
	public void setIcon(Bitmap bitmap) {
		// A bitmap icon is only shown when iconView exists; otherwise the call does nothing.
		if (iconView != null) {
			iconView.setImageBitmap(bitmap);
		}
	}
	
	public void setText(String text) {
		titleView.setText(text);
	}
	
	public void setTextGravity(int gravity) {
		titleView.setGravity(gravity);
	}
	
	public void setDetailText(String text) {
		detailView.setText(text);
	}
	
	public void setDetailTextGravity(int gravity) {
		detailView.setGravity(gravity);
	}
	
	public void setCheckBoxVisible(boolean visible) {
		
		if (visible) {
			// The check box is created on first use. GONE hides it without keeping its space.
			if (checkBox == null) {
				addCheckBox();
			} else {
				checkBox.setVisibility(View.VISIBLE);
			}
		} else {
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
		}
    }
	
	public void setCheckBoxVisibility(int visibility) {
		if (visibility == View.GONE) {
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
		} else {
			// Every value except GONE, including INVISIBLE, creates the check box if needed before
			// applying the visibility.
			if (checkBox == null) {
				addCheckBox();
			}
			checkBox.setVisibility(visibility);
		}
	}
	
	private void addCheckBox() {
		checkBox = new ImageView(getContext());
		checkBox.setImageResource(Drawables.multichoice);
		((BorderLayout) rootBox).addWest(checkBox);
	}
	
	public static void applyBaseStyle(TextView textView) {
		// Duplicating the parent state lets color state lists in the text follow the cell's
		// activated and pressed states.
		textView.setDuplicateParentStateEnabled(true);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setEllipsize(TextUtils.TruncateAt.END);
	}
	
	public static TextView createTextView(Context context) {
		TextView textView = new TextView(context);
		applyBaseStyle(textView);
		textView.setTextSize(ViewHelper.theme.getCellTextSize());
		return textView;
	}
	
	public static TextView createStyledTextView(Context context, int style, boolean isDetail) {
		
		TextView textView;
		
		// Style 8 uses a LogAwareEditText instead of a plain TextView. The styling is the same.
		if (style == 8) {
			textView = new LogAwareEditText(context);
		} else {
			textView = new TextView(context);
		}
		
		applyStyle(textView, style, isDetail);
		
		return textView;
	}
	
	public static void applyStyle(TextView textView, int style, boolean isDetail) {
		applyBaseStyle(textView);
		textView.setTextSize(textSizeFor(style, isDetail));
		textView.setTypeface(null, fontStyleFor(style, isDetail));
		textView.setTextColor(textColorFor(style, isDetail));
	}
	
	/**
	 * Only the detail text of styles 3, 1 and 11 gets its own size: large, detail size or small.
	 * Titles and all other styles use the cell text size.
	 */
	private static float textSizeFor(int style, boolean isDetail) {
		
		float size = 0;
		
		switch (style) {
		case 3:
			size = isDetail ? ViewHelper.theme.largeTextSize() : ViewHelper.theme.getCellTextSize();
			break;
			
		case 1:
			size = isDetail ? ViewHelper.theme.getCellDetailTextSize() : ViewHelper.theme.getCellTextSize();
			break;
			
		case 11:
			size = isDetail ? ViewHelper.theme.smallTextSize() : ViewHelper.theme.getCellTextSize();
			break;
			
		default:
			size = ViewHelper.theme.getCellTextSize();
			break;
		}
		
		return size;
	}
	
	/**
	 * Styles 3 and 1 make the title bold, while 11 makes the detail bold. Styles -1, 8 and 10 are
	 * always normal. Styles 0, 9 and unknown styles take the theme's font style.
	 */
	private static int fontStyleFor(int style, boolean isDetail) {
		
		int fontStyle = Typeface.NORMAL;
		
		switch (style) {
		case 3:
			fontStyle = isDetail ? Typeface.NORMAL : Typeface.BOLD;
			break;
			
		case 1:
			fontStyle = isDetail ? Typeface.NORMAL : Typeface.BOLD;
			break;
			
		case 11:
			fontStyle = isDetail ? Typeface.BOLD : Typeface.NORMAL;
			break;
			
		case -1:
		case 8:
		case 10:
			fontStyle = Typeface.NORMAL;
			break;
			
		default:
			fontStyle = ViewHelper.theme.fontStyle();
			break;
		}
		
		return fontStyle;
	}
	
	/**
	 * Detail text uses the detail colors in style 3 and the value colors in styles 1 and 11.
	 * Everything else uses the title colors.
	 */
	private static ColorStateList textColorFor(int style, boolean isDetail) {
		
		ColorStateList color = null;
		
		switch (style) {
		
		case 3:
			color = isDetail ? ViewHelper.theme.getCellDetailColors() : ViewHelper.theme.getCellTitleColors();
			break;
			
		case 1:
			color = isDetail ? ViewHelper.theme.getCellValueColors() : ViewHelper.theme.getCellTitleColors();
			break;
			
		case 11:
			color = isDetail ? ViewHelper.theme.getCellValueColors() : ViewHelper.theme.getCellTitleColors();
			break;
			
		default:
			color = ViewHelper.theme.getCellTitleColors();
			break;
		}
		
		return color;
	}

	private View createTitle(Context context, int style) {
		
		titleView = createStyledTextView(context, style, false);
		// Style 9 centers the title both ways; the other single-title styles only center it
		// vertically.
		titleView.setGravity(style == 9 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
		
		return titleView;
	}

	private Box buildStackedLayout(Context context) {
		
		titleView = createStyledTextView(context, 3, false);
		detailView = createStyledTextView(context, 3, true);
		
		LinearBox layout = new LinearBox(true, 1, Gravity.LEFT);
		layout.add(titleView);
		layout.add(detailView);
		
		return layout;
	}

	/**
	 * The title takes its measured width on the west, and the detail fills the rest,
	 * right-aligned.
	 */
	private Box buildLeftRightLayout(Context context) {
		
		titleView = createStyledTextView(context, 1, false);
		detailView = createStyledTextView(context, 1, true);
		detailView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		BorderLayout layout = new BorderLayout(5, 0);
		layout.addWest(titleView);
		layout.addCenter(detailView);
		
		return layout;
	}

	/**
	 * The title fills the center, and the detail keeps its measured width on the east.
	 */
	private Box buildCenteredLayout(Context context) {
		
		titleView = createStyledTextView(context, 11, false);
		detailView = createStyledTextView(context, 11, true);
		
		BorderLayout layout = new BorderLayout(5, 0);
		layout.addCenter(titleView);
		layout.addEast(detailView);
		
		return layout;
	}

	@Override
	public boolean isChecked() {
		return isActivated();
	}

	@Override
	public void setChecked(boolean checked) {
		
		// Sets the activated state first, so duplicated child states update. Unchecking removes
		// the whole background, not only the tint.
		setActivated(checked);
		
		if (checked) {
			setBackgroundColor(ViewHelper.theme.getBarTintColor());
		} else {
			setBackground(null);
		}
	}

	@Override
	public void toggle() {
		setChecked(!isActivated());
	}
}
