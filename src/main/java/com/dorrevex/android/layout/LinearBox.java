/*
 * Stacks children along one axis, horizontal by default or vertical when `vertical` is set.
 * `resetSize` measures every child, adds up their lengths along the stack with spacing between
 * them, and takes the largest size across the stack. When `shareSize` is set, every item uses the
 * longest length. `onLayout` reads the measured size and `sharedSize` left by the last measure, so
 * it depends on a measure pass first. It shifts the whole stack by `alignment`, then places
 * children one after another and fits each across the stack according to `gravity`.
 */
package com.dorrevex.android.layout;

import com.dorrevex.android.AppContext;

public class LinearBox extends Box {
	public boolean vertical;
	/**
	 * flatten all items in the stack to the same size(width/height)
	 */
	public boolean shareSize;
	/**
	 * Position of the whole stack along its own axis: 0 start, 1 center, any other value end.
	 */
	public int alignment;
	/**
	 * placement of children across the stack: 0 start, 1 center, 3 fill, any other value end
	 */
	public int gravity = 3;
	/**
	 * Written by `resetSize` and read by `onLayout`, where it replaces each item's length along
	 * the stack.
	 */
	private int sharedSize;

	public static LinearBox create() {
		return new LinearBox();
	}

	public static LinearBox createVertical() {
		return new LinearBox(true);
	}

	public LinearBox() {
	}

	public LinearBox(boolean vertical) {
		this.vertical = vertical;
	}

	public LinearBox(boolean vertical, int alignment, int gravity) {
		this.vertical = vertical;
		this.alignment = alignment;
		this.gravity = gravity;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top, width = right - left;
		// alignment of the whole stack along its own axis
		if (this.alignment != 0) {
			if (!this.vertical) {
				// This is the free space along the axis. With a box 300 wide and content 200 wide,
				// center alignment moves the stack 50 to the right.
				int offset = (right - left) - (this.measuredWidth - this.marginLeft - this.marginRight);
				if (this.alignment == 1) {
					left += offset / 2;
				} else {
					left += offset;
				}
			}
			if (this.vertical) {
				int offset = (bottom - top) - (this.measuredHeight - this.marginTop - this.marginBottom);
				if (this.alignment == 1) {
					top += offset / 2;
				} else {
					top += offset;
				}
			}
		}
		// Horizontal stacks use `spacing` and vertical stacks use `crossSpacing`.
		int spacing = AppContext.toPixels(this.vertical ? this.crossSpacing : this.spacing);
		for (Object child : children) {
			if (isGone(child)) {
				continue;
			}
			int childWidth = measuredWidthOf(child);
			int childHeight = measuredHeightOf(child);
			// As in measuring, a child with no length along the stack takes no slot and no spacing.
			if (this.vertical ? childHeight == 0 : childWidth == 0) {
				continue;
			}
			int layoutWidth = childWidth, layoutHeight = childHeight, alignStartX = 0, alignStartY = 0;
			// Across the stack, a child fills the box; along the stack it keeps its own length
			// unless `shareSize` is set.
			if (this.vertical) {
				layoutWidth = width;
			} else if (this.shareSize) {
				layoutWidth = this.sharedSize;
			}
			if (this.vertical) {
				if (this.shareSize) {
					layoutHeight = this.sharedSize;
				}
			} else {
				layoutHeight = height;
			}
			// Any gravity other than fill keeps the child at its measured size across the stack.
			// With a width of 100, a child 40 wide and gravity 1, the child starts at 30.
			if (gravity != 3) {
				if (this.vertical) {
					alignStartX = width - childWidth;
					if (gravity == 0) {
						alignStartX = 0;
					} else if (gravity == 1) {
						alignStartX = alignStartX / 2;
					}
					layoutWidth = childWidth;
				} else {
					if (!this.vertical) {
						alignStartY = height - childHeight;
						if (gravity == 0) {
							alignStartY = 0;
						} else if (gravity == 1) {
							alignStartY = alignStartY / 2;
						}
						layoutHeight = childHeight;
					}
				}
			}
			layoutChild(child, changed, left + alignStartX, top + alignStartY, left + alignStartX + layoutWidth, top + alignStartY + layoutHeight);
			if (!this.vertical) {
				// Moves the cursor along the stack past this slot and its spacing.
				left += layoutWidth + spacing;
			} else {
				top += layoutHeight + spacing;
			}
		}
	}

	@Override
	protected void resetSize(int measureWidthSpec, int measureHeightSpec) {
		// Cleared on every measure, so a size from an earlier pass does not carry over.
		sharedSize = 0;
		int count = children.size();
		int[] widthArray = new int[count];
		int[] heightArray = new int[count];
		int maxWidth = 0, maxHeight = 0;
		for (int i = 0; i < count; i++) {
			Object child = children.get(i);
			// Gone children are measured here too; `measureChild` returns its default 0 for them.
			int size = measureChild(child, measureWidthSpec, measureHeightSpec);
			widthArray[i] = widthOf(size);
			heightArray[i] = heightOf(size);
			log("(", widthArray[i], " x ", heightArray[i], ")\t", child);
			if (!this.vertical) {
				maxHeight = Math.max(maxHeight, heightArray[i]);
			} else {
				maxWidth = Math.max(maxWidth, widthArray[i]);
			}
			if (shareSize) {
				if (!this.vertical) {
					sharedSize = Math.max(sharedSize, widthArray[i]);
				} else {
					sharedSize = Math.max(sharedSize, heightArray[i]);
				}
			}
		}
		if (shareSize) {
			log("sharedSize = ", sharedSize);
		}
		int sum = 0;
		int spacing = AppContext.toPixels(this.vertical ? this.crossSpacing : this.spacing);
		for (int i = 0; i < count; i++) {
			// Items with zero size in both directions add neither length nor spacing.
			if (widthArray[i] == 0 && heightArray[i] == 0) {
				continue;
			}
			int width = widthArray[i], height = heightArray[i];
			/*
			 * along the stack, a shared size replaces the item's own size;
			 * across the stack, every item takes the largest size
			 */
			if (shareSize) {
				if (!this.vertical && width != sharedSize) {
					width = sharedSize;
				} else if (this.vertical && height != sharedSize) {
					height = sharedSize;
				}
			}
			if (!this.vertical && height != maxHeight) {
				height = maxHeight;
			} else if (this.vertical && width != maxWidth) {
				width = maxWidth;
			}
			// width now holds the length along the stack
			if (this.vertical) {
				// For a vertical stack, `height` is the length along the stack, so it is copied
				// into `width`, which is summed below.
				width = height;
			}
			// With horizontal widths of 30 and 50 and a spacing of 4, the sum is 30 + 4 + 50 = 84.
			sum += (sum > 0 && width > 0) ? spacing : 0;
			sum += width;
		}
		if (!this.vertical) {
			measuredWidth = sum;
			measuredHeight = maxHeight;
		} else {
			measuredWidth = maxWidth;
			measuredHeight = sum;
		}
	}
}
