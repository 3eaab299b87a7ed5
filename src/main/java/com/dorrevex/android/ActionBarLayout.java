/*
 * Places a toolbar's left, center, right and tool views with equal margins on both sides, each as
 * wide as the wider edge, so the center stays centered. resetSize measures the present children
 * and sizes the bar; onLayout places them from those measurements, so a measure pass must come
 * first. A wide screen puts the tool view in the row just left of the right view; otherwise it
 * gets its own row on top.
 */
package com.dorrevex.android;

import android.view.View;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;

/**
 * Box with same-width wells on each side, 
 * the middle portion centered between them.
 */
class ActionBarLayout extends Box
{
   final ActionBarView toolbar;

   /**
    * Create a layout for the given toolbar
    **/
   public ActionBarLayout(ActionBarView toolbar)
   {
      super();
      this.toolbar = toolbar;

      spacing = ViewHelper.theme.getSpacing();
      crossSpacing = ViewHelper.theme.getCrossSpacing();
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      int gap = AppContext.toPixels(spacing);
      int crossGap = AppContext.toPixels(crossSpacing);

      // On a wide screen the tool view sits in the row, otherwise above it
      //
      final boolean wide = ViewHelper.isWideScreen(r - l, b - t);

      // Narrow case: the tool view spans the full width at the top, and t moves below it plus the
      // cross gap so the row starts underneath.
      if(!wide)
      {
         if(toolbar.toolView != null && isPresent(toolbar.toolView))
         {
            int h = measuredHeightOf(toolbar.toolView);
            layoutChild(toolbar.toolView, changed, l, t, r, t + h);
            t += h + crossGap;
         }
      }

      // H is the row height; each row child is centered in it, e.g. H = 48 and h = 32 give y = t +
      // 8.
      final int H = b - t;
      int w_left = 0, w_right = 0;

      final Object leftView = toolbar.leftView;
      final Object centerView = toolbar.centerView;
      final Object rightView = toolbar.rightView;

      if(leftView != null && isPresent(leftView))
      {
         w_left = measuredWidthOf(leftView);
         int h = measuredHeightOf(leftView);

         int y = t + (H - h) / 2;
         layoutChild(leftView, changed, l, y, l + w_left, y + h);
      }

      if(rightView != null && isPresent(rightView))
      {
         w_right = measuredWidthOf(rightView);
         int h = measuredHeightOf(rightView);

         int y = t + (H - h) / 2;
         layoutChild(rightView, changed, r - w_right, y, r, y + h);
      }

      // The gap appears only when a right view took width; w_right then grows by the tool width so
      // the center reserves room for both.
      if(wide && toolbar.toolView != null && isPresent(toolbar.toolView))
      {
         // Tool view goes left of the right view
         //
         w_right += (w_right > 0 ? gap : 0);
         int w_mid = measuredWidthOf(toolbar.toolView);
         int h = measuredHeightOf(toolbar.toolView);

         int middle_r = r - w_right;
         int y = t + (H - h) / 2;
         layoutChild(toolbar.toolView, changed, middle_r - w_mid, y, middle_r, y + h);
         w_right += w_mid;
      }

      if(centerView != null && isPresent(centerView))
      {
         // Both sides reserve the wider edge plus one gap. Example: l = 0, r = 400, w_left = 60,
         // w_right = 100, gap = 8 give w_inc = 108 and W = 184, so a 120-wide center view lands at
         // l = 108 + 32 = 140.
         int w_inc = Math.max(w_left, w_right);
         w_inc += (w_inc > 0 ? gap : 0);
         int W = r - l - w_inc * 2;

         int w = measuredWidthOf(centerView);
         // A center view wider than the space between the margins is clipped to W.
         w = (w > W) ? W : w;
         l += w_inc;
         l += (W - w) / 2;

         int h = measuredHeightOf(centerView);

         int y = t + (H - h) / 2;
         layoutChild(centerView, changed, l, y, l + w, y + h);
      }
   }

   @Override
   protected void resetSize(int widthSpec, int heightSpec)
   {
      int gap = AppContext.toPixels(spacing);
      int crossGap = AppContext.toPixels(crossSpacing);

      final Object leftView = toolbar.leftView;
      final Object centerView = toolbar.centerView;
      final Object rightView = toolbar.rightView;
      
      int w_west, westW, westH, eastW, eastH, midW, midH;

      westW = 0;
      westH = 0;
      if(leftView != null && isPresent(leftView))
      {
         int m = measureChild(leftView, widthSpec, heightSpec);
         westW = widthOf(m);
         westH = heightOf(m);
         log("> > >  west view size: ", westW, " x ", westH);
      }

      eastW = 0;
      eastH = 0;
      if(rightView != null && isPresent(rightView))
      {
         int m = measureChild(rightView, widthSpec, heightSpec);
         eastW = widthOf(m);
         eastH = heightOf(m);
         log("> > >  east view size: ", eastW, " x ", eastH);
      }

      midW = 0;
      midH = 0;
      if(centerView != null && isPresent(centerView))
      {
         int m = measureChild(centerView, widthSpec, heightSpec);
         midW = widthOf(m);
         midH = heightOf(m);
         log("> > > center view size: ", midW, " x ", midH);
      }

      // The wider edge plus a gap is counted on both sides, e.g. edges 60 and 100, gap 8 and
      // center 120 give 108 + 108 + 120 = 336.
      w_west = Math.max(westW, eastW);
      w_west = w_west > 0 ? gap + w_west : 0;

      this.measuredWidth = w_west + (w_west + midW);
      this.measuredHeight = Math.max(midH, Math.max(westH, eastH));

      if(toolbar.toolView != null && isPresent(toolbar.toolView))
      {
         final int widthMode = View.MeasureSpec.getMode(widthSpec);
         final int heightMode = View.MeasureSpec.getMode(heightSpec);
         
         boolean wide;
         // Wideness is judged only when both specs carry a size; an UNSPECIFIED mode on either
         // axis counts as narrow.
         if((widthMode == View.MeasureSpec.AT_MOST || widthMode == View.MeasureSpec.EXACTLY) &&
            (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.EXACTLY))
         {
            int width = View.MeasureSpec.getSize(widthSpec);
            int height = View.MeasureSpec.getSize(heightSpec);
            wide = ViewHelper.isWideScreen(width, height);
         }
         else
         {
            wide = false;
         }
         
         // Set before measuring so the tool view's measured size reflects whether its center fills
         // its own row.
         if(toolbar.toolView instanceof BorderLayout)
         {
            ((BorderLayout)toolbar.toolView).centerFill = !wide;
         }
         
         int m = measureChild(toolbar.toolView, widthSpec, heightSpec);
         final int toolW = widthOf(m);
         final int toolH = heightOf(m);
         
         // Narrow: the tool row stacks on top, adding its height and the cross gap, and the bar is
         // at least as wide as the tool view.
         if(!wide)
         {
            measuredWidth = Math.max(toolW, measuredWidth);
            measuredHeight += crossGap + toolH;
         }
         else
         {
            // Wide: the tool view shares the right column with the right view, so each side column
            // is the wider of the left view and tool plus gap plus right.
            final int colW = Math.max(westW, toolW + gap + eastW);
            
            measuredWidth = colW + midW + colW;
            measuredHeight = Math.max(midH, Math.max(westH, Math.max(toolH, eastH)));
         }
      }
   }
}
