/*
 * A ViewGroup that hosts a tree of Boxes and turns their layout into real child views.
 * `setRootBox` only records the box; attaching is deferred to the first `onMeasure`. Attaching
 * makes this layout the owner of every nested box and adds each view that has no parent as a real
 * child. After that, `Box.add` and `Box.remove` call `attachBox` and `detachBox` directly.
 * Measuring passes the incoming specs to the root box and resolves this view's own size from them.
 * Layout passes the padded rectangle to the root box in this view's local coordinates.
 */
package com.dorrevex.android.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.android.AppContext;

import java.util.List;

/**
 * The root container for a group of Boxes.
 * On its first measure the Root adds all box contents to its children,
 * skipping views that already have a parent.
 */
public class RootLayout extends ViewGroup {
    public String tag;
    protected Box rootBox;
    /**
     * Stays false from `setRootBox` until the next measure, so the box is attached once and not on
     * every measure.
     */
    private boolean rootAttached;

    public RootLayout(Context context) {
        super(context);
    }

    public Box getRootBox() {
        return this.rootBox;
    }

    public void setRootBox(Box box) {
        // Removes the old box's views from this group before the new box replaces it.
        if (this.rootBox != null) {
            this.detachBox(this.rootBox);
        }
        this.rootBox = box;
        this.rootAttached = false;
    }

    /**
     * The owner is set before the views are added, so later additions to this box are forwarded
     * here; nested boxes are handled by recursion.
     */
    void attachBox(Box box) {
        box.setOwner(this);
        this.attachViews(box.children);
        this.attachViews(box.overlays);
    }

    private void attachViews(List list) {
        // Newly added views take on this layout's activated state.
        boolean activated = this.isActivated();
        for (Object object : list) {
            if (object instanceof View) {
                View view = (View) object;
                // A view that already has a parent is left where it is.
                if (view.getParent() == null) {
                    this.addView(view);
                    view.setActivated(activated);
                }
            } else {
                Box box = (Box) object;
                this.attachBox(box);
            }
        }
    }

    void detachBox(Box box) {
        this.detachViews(box.children);
        this.detachViews(box.overlays);
    }

    private void detachViews(List list) {
        for (Object object : list) {
            if (object instanceof View) {
                this.removeView((View) object);
            } else if (object instanceof Box) {
                this.detachBox((Box) object);
            }
        }
    }

    // #region override ViewGroup

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.log("(changed: ", changed, ", left: ", left, ", top: ", top, ", right: ", right, ", bottom: ", bottom,
                "), size: ", (right - left), " x ", (bottom - top));
        if (this.rootBox != null) {
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            // The bounds are local to this view, which is why right - left is used. A view
            // spanning 100 to 400 with padding 10 gives the box 10 to 290.
            this.rootBox.layoutChildren(changed, paddingLeft, paddingTop, right - left - paddingRight, bottom - top - paddingBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.log("(width_spec: ", MeasureSpec.toString(widthMeasureSpec), ", height_spec: ", MeasureSpec.toString(heightMeasureSpec), ")");
        int rootWidth = 0, rootHeight = 0;
        if (this.rootBox != null) {
            if (!this.rootAttached) {
                this.attachBox(this.rootBox);
                this.rootAttached = true;
            }
            // The root box gets the full incoming specs; padding is only added to its result
            // below.
            this.rootBox.measure(widthMeasureSpec, heightMeasureSpec);
            rootWidth = this.rootBox.measuredWidth;
            rootHeight = this.rootBox.measuredHeight;
        }
        int width, height;
        int paddingLeft = this.getPaddingLeft(), paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop(), paddingBottom = this.getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // EXACTLY takes the spec size whatever the content. AT_MOST caps content plus padding, so
        // content 200 plus padding 20 under AT_MOST 180 gives 180. UNSPECIFIED keeps the content
        // size.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = Math.max(rootWidth + paddingLeft + paddingRight, this.getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = Math.max(rootHeight + paddingTop + paddingBottom, this.getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        this.log("resolved size: ", width, " x ", height);
        this.setMeasuredDimension(width, height);
    }

    // #endregion

    // #region Logging

    public void log(Object... msg) {
        if (AppContext.debugMode && this.tag != null) {
            AppContext.logAt(1, this.tag, msg);
        }
    }

    // #endregion
}
