package com.dorrevex.android.layout;

import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The first layer of layout.
 * "Box"es are layout protocols based with their children/overlays measurement.
 * Each box acts as a layout algorithm.
 */
public class Box {
	/**
	 * Single shared instance handed to every overlay that lacks params; all such views then hold
	 * the same object, so it must not be mutated.
	 */
	public static final ViewGroup.LayoutParams FILL_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private String cachedString;
	private String simpleName;

	/**
	 * Entries are either a View or a Box; anything else fails a cast in the measuring, layout and
	 * attach code.
	 */
	protected ArrayList children;
	LinkedList overlays;
	/**
	 * parameter used by parent container, could be null, used as placeholder
	 */
	public ViewGroup.LayoutParams layoutParams;
	public String tag;
	public int marginLeft, marginTop, marginRight, marginBottom;
	/**
	 * spacing between column cells, or horizontal spacing when laying out horizontally
	 */
	public int spacing;
	/**
	 * spacing between row cells, or vertical spacing when laying out vertically
	 */
	public int crossSpacing;
	/**
	 * layout position, determined during layout
	 */
	public int left, top, right, bottom;
	/**
	 * preferred size after measurement
	 */
	protected int measuredWidth, measuredHeight;
	/**
	 * Set by RootLayout.attachBox; while null, add and remove only change the lists and no view is
	 * attached to or removed from a parent.
	 */
	protected RootLayout owner;

	public Box() {
		children = new ArrayList(8);
		overlays = new LinkedList();
	}

	public int count() {
		return children.size();
	}

	public Object getChild(int index) {
		return children.get(index);
	}

	/**
	 * add a view at the end of child list
	 *
	 * @param child new child
	 */
	public void add(Object child) {
		addTo(child, children);
	}

	/**
	 * Null throws; an object already in the list is logged and ignored, so it is never held twice.
	 * When an owner exists, the new child is attached at once, boxes recursively through
	 * attachBox.
	 */
	private void addTo(Object object, List<Object> list) {
		if (object == null) {
			throw new RuntimeException("Adding null!");
		}
		if (list.contains(object)) {
			log("! ! ! Already contains child.");
		} else {
			list.add(object);
			if (owner != null) {
				if (object instanceof View) {
					ViewHelper.moveViewTo(owner, (View) object);
				} else {
					owner.attachBox((Box) object);
				}
			}
		}
	}

	/**
	 * Both lists are tried, so the miss is logged for whichever list lacks the object.
	 */
	public void remove(Object child) {
		removeFrom(child, children);
		removeFrom(child, overlays);
	}

	private void removeFrom(Object view, List<Object> list) {
		if (!list.contains(view)) {
			log("! ! ! Doesn't contain view.");
		} else {
			list.remove(view);
			if (owner != null) {
				if (view instanceof View) {
					owner.removeView((View) view);
				} else {
					owner.detachBox((Box) view);
				}
			}
		}
	}

	/**
	 * Params are set before adding so that, unless it already has its own, the overlay measures as
	 * MATCH_PARENT in both directions.
	 */
	public void addOverlay(Object view) {
		setLayoutParamsIfAbsent(view, FILL_PARAMS);
		addTo(view, overlays);
	}

	public void setMargins(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	public void setHorizontalMargin(int margin) {
		marginRight = marginLeft = margin;
	}

	public void setVerticalMargin(int margin) {
		marginTop = marginBottom = margin;
	}

	/**
	 * count visible child
	 *
	 * @return count of visible child
	 */
	protected int countVisible() {
		// Boxes have no visibility and always count; only GONE views are left out.
		int count = 0;
		for (Object child : children) {
			if (child instanceof View) {
				if (((View) child).getVisibility() != View.GONE) {
					count++;
				}
			} else {
				count++;
			}
		}
		return count;
	}

	// #region public APIs
	/**
	 * layout children<br>
	 * layout position (left, top, right, bottom) is box-relative,
	 * pad zeros if child view doesn't fill
	 *
	 * @param left   parent layout left in pixels, relative to root
	 * @param top    parent layout top in pixels, relative to root
	 * @param right  parent layout right in pixels, relative to root
	 * @param bottom parent layout bottom in pixels, relative to root
	 */
	public void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
		log("(changed: ", changed, ", left: ", left, ", top: ", top, ", right: ", right, ", bottom: ", bottom,
				"), size: ", (right - left), " x ", (bottom - top));
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Overlays and content both get the rectangle inset by the margins; overlays are laid out
		// first.
		for (Object overlay : overlays) {
			layoutChild(overlay, changed, left + AppContext.toPixels(this.marginLeft), top + AppContext.toPixels(this.marginTop),
					right - AppContext.toPixels(this.marginRight), bottom - AppContext.toPixels(this.marginBottom));
		}
		onLayout(changed, left + AppContext.toPixels(this.marginLeft), top + AppContext.toPixels(this.marginTop),
				right - AppContext.toPixels(this.marginRight), bottom - AppContext.toPixels(this.marginBottom));
	}

	/**
	 * measure with suggested limit in MeasureSpec, the result is stored in
	 * measuredWidth and measuredHeight
	 *
	 * @param widthSpec  packed MeasureSpec define horizontal size limit
	 * @param heightSpec packed MeasureSpec define vertical size limit
	 */
	public void measure(int widthSpec, int heightSpec) {
		log("(width_spec: ", View.MeasureSpec.toString(widthSpec), ", height_spec: ", View.MeasureSpec.toString(heightSpec), ")");
		// Subclasses fill in the content size here; overlays can only enlarge it, and margins are
		// added last. Content 100 x 40 with a 120 x 30 overlay and converted margins of 8 per side
		// gives 136 x 56.
		resetSize(widthSpec, heightSpec);
		log("natural size: ", measuredWidth, " x ", measuredHeight);
		// measure overlays
		for (Object overlay : overlays) {
			int size = measureChild(overlay, widthSpec, heightSpec);
			int width = widthOf(size), height = heightOf(size);
			log("cover view: ", overlay, ", width: ", width, ", height: ", height);
			measuredWidth = Math.max(measuredWidth, width);
			measuredHeight = Math.max(measuredHeight, height);
		}
		// padding
		measuredWidth += AppContext.toPixels(this.marginLeft) + AppContext.toPixels(this.marginRight);
		measuredHeight += AppContext.toPixels(this.marginTop) + AppContext.toPixels(this.marginBottom);
		log(" padded size: ", measuredWidth, " x ", measuredHeight);
	}
	// #endregion

	/**
	 * owner will be informed to add/remove views in response to child/overlay add
	 */
	protected void setOwner(RootLayout owner) {
		this.owner = owner;
	}

	/**
	 * called at {@link Box#layoutChildren}, override for a different child layout
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	/**
	 * reset sizes, accumulate (or find max) while parsing child size, then add padding
	 */
	protected void resetSize(int measureWidthSpec, int measureHeightSpec) {
		measuredWidth = measuredHeight = 0;
	}

	protected int measureChild(Object object, int measureWidthSpec, int measureHeightSpec) {
		// This box's margins are passed as padding, so each child's spec is shrunk by them before
		// the child's own params apply.
		int horizontalMargin = AppContext.toPixels(this.marginLeft) + AppContext.toPixels(this.marginRight);
		int verticalMargin = AppContext.toPixels(this.marginTop) + AppContext.toPixels(this.marginBottom);
		int size = 0; // default return value
		if (object instanceof View) {
			View view = (View) object;
			// A GONE view is not measured and reports a packed size of 0.
			if (view.getVisibility() != View.GONE) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				if (layoutParams == null) {
					// A zero spec is UNSPECIFIED with size 0, letting a view without params take
					// its natural size.
					view.measure(0, 0);
				} else {
					view.measure(ViewGroup.getChildMeasureSpec(measureWidthSpec, horizontalMargin, layoutParams.width),
							ViewGroup.getChildMeasureSpec(measureHeightSpec, verticalMargin, layoutParams.height));
				}
				// Both sizes pass through a short cast, so they must fit in 16 bits to survive
				// packing.
				size = AppContext.pack((short) view.getMeasuredWidth(), (short) view.getMeasuredHeight());
			}
		} else {
			Box box = (Box) object;
			if (box.layoutParams == null) {
				box.measure(0, 0);
			} else {
				box.measure(ViewGroup.getChildMeasureSpec(measureWidthSpec, horizontalMargin, box.layoutParams.width),
						ViewGroup.getChildMeasureSpec(measureHeightSpec, verticalMargin, box.layoutParams.height));
			}
			size = AppContext.pack((short) box.measuredWidth, (short) box.measuredHeight);
		}
		return size;
	}

	// #region Logging
	public void log(Object... msg) {
		if (AppContext.debugMode && tag != null) {
			AppContext.logAt(1, tag, msg);
		}
	}

	@Override
	public String toString() {
		// Built once; a tag set after the first call is not reflected.
		if (cachedString == null) {
			if (simpleName == null) {
				simpleName = getClass().getSimpleName();
			}
			cachedString = new StringBuilder().append("<").append(simpleName).append(": ").
					append(tag == null ? Integer.toHexString(hashCode()) : tag).append(">").toString();
		}
		return cachedString;
	}
	// #endregion

	// #region utilities
	public static boolean isGone(Object obj) {
		return obj instanceof View && ((View) obj).getVisibility() == View.GONE;
	}

	/**
	 * Null and GONE views are absent; boxes are always present.
	 */
	public static boolean isPresent(Object object) {
		boolean rtn = true;
		if (object == null) {
			rtn = false;
		} else if (object instanceof View && ((View) object).getVisibility() == View.GONE) {
			rtn = false;
		}
		return rtn;
	}

	public static void setLayoutParamsIfAbsent(Object object, ViewGroup.LayoutParams layoutParams) {
		if (object instanceof View) {
			View view = (View) object;
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(layoutParams);
			}
		} else {
			Box box = (Box) object;
			if (box.layoutParams == null) {
				box.layoutParams = layoutParams;
			}
		}
	}

	public static int measuredWidthOf(Object object) {
		return object instanceof View ? ((View) object).getMeasuredWidth() : ((Box) object).measuredWidth;
	}

	public static int measuredHeightOf(Object object) {
		return object instanceof View ? ((View) object).getMeasuredHeight() : ((Box) object).measuredHeight;
	}
	// #endregion

	/**
	 * layout a child(view or box) to specified location
	 *
	 * @param changed layout size changed in parent
	 */
	protected final void layoutChild(Object child, boolean changed, int left, int top, int right, int bottom) {
		log("> > > (", left, ", ", top, ")\t", (right - left), " x ", (bottom - top));
		if (child instanceof View) {
			View view = (View) child;
			int width = right - left, height = bottom - top;
			// The view is re-measured with EXACTLY specs only when its measured size differs from
			// the slot, so layout always follows a matching measurement without an extra pass.
			if (view.getMeasuredWidth() != width || view.getMeasuredHeight() != height) {
				view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			}
			view.layout(left, top, right, bottom);
		} else {
			((Box) child).layoutChildren(changed, left, top, right, bottom);
		}
	}

	public static int widthOf(int packedSize) {
		return AppContext.unpackWidth(packedSize);
	}

	public static int heightOf(int packedSize) {
		return AppContext.unpackHeight(packedSize);
	}
}
