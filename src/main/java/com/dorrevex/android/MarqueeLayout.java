/*
 * Hosts one content view and, when that content is wider than the space inside the padding, slides
 * it left and back again so the hidden part comes into view. onMeasure measures the content with
 * no width limit to learn its natural width; onLayout gives the content that width and starts a
 * translate animation over the overflow, or clears the animation when everything fits. The content
 * must be set before the first measure, since both passes read it.
 */
package com.dorrevex.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.RootLayout;

public class MarqueeLayout extends ViewGroup
{
   //// logging ////
   public String logTag;    // defaults to null, or not null when debugging
   private String cachedText, simpleClassName;
 

   private View contentView;
   private Animation scrollAnimation;
   private LinearInterpolator interpolator;   

   /**
    * Passed to the animation's repeat count, where -1 repeats without end.
    */
   public int repeatCount = -1; // by default repeat forever
   public int pauseDuration = 3000, msPerPixel = 20, startDelay = 500;

   public MarqueeLayout(Context context)
   {
      super(context);
   }

   public void setContentView(View view)
   {
      contentView = view;
      addView(view);
   }

   public void setContentBox(Box box)
   {
      // Wraps the box in a RootLayout so it can be hosted as the content view.
      RootLayout layout = new RootLayout(getContext());
      layout.setRootBox(box);
      contentView = layout;
      addView(contentView);
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      log("(", changed, ", ", l, ", ", t, ", ", r, ", ", b, ")");

      int contentAvailX = getPaddingLeft();
      int contentAvailY = getPaddingTop();

      final int paddingRight = getPaddingRight();
      final int paddingBottom = getPaddingBottom();

      final int contentAvailW = r - l - contentAvailX - paddingRight;
      final int contentBottom = b - t - paddingBottom;

      int contentW = contentView.getMeasuredWidth();
      log("width = ", contentAvailW, ", content_width: ", contentW);

      // Overflowing content keeps its natural width and extends past the right padding for the
      // animation to reveal; content that fits fills the available width.
      int availEndX = Math.max(contentW, contentAvailW) + contentAvailX;

      contentView.layout(contentAvailX, contentAvailY, availEndX, contentBottom);

      if(contentW <= contentAvailW)
      {
         contentView.setAnimation(null);
      }
      else
      {
         // Example: 500 px of content in 300 px gives a 200 px cut-off, a move to -200 and, at 20
         // ms per pixel, a 4000 ms pass; REVERSE mode then slides it back.
         int width_cut_off = contentW - contentAvailW;
         log("width_cut_off = ", width_cut_off);

         // scroll horizontally by the hidden width
         scrollAnimation = new TranslateAnimation(0, -width_cut_off, 0, 0);

         scrollAnimation.setDuration(width_cut_off * msPerPixel);

         // Created once and reused by every later animation.
         if(interpolator == null)
         {
            interpolator = new LinearInterpolator();
         }
         
         scrollAnimation.setInterpolator(interpolator);
         scrollAnimation.setRepeatCount(repeatCount); // -1 for infinity
         scrollAnimation.setRepeatMode(Animation.REVERSE);
         
         log("interpolator = ", scrollAnimation.getInterpolator());

         contentView.startAnimation(scrollAnimation);
      }
   }

   @Override
   protected void onMeasure(int widthSpec, int heightSpec)
   {
      log("(", MeasureSpec.toString(widthSpec), ", ",
         MeasureSpec.toString(heightSpec), ")");

      final int verticalPadding =
         getPaddingTop() + getPaddingBottom();

      // UNSPECIFIED lets the content report its full width whatever the marquee's width, which
      // onLayout needs to find the overflow.
      final int child_width_spec = MeasureSpec.UNSPECIFIED;
      // Height follows the parent spec less the vertical padding, as for a FILL_PARENT child.
      final int child_height_spec = ViewGroup.getChildMeasureSpec(
         heightSpec, verticalPadding, LayoutParams.FILL_PARENT);

      contentView.measure(child_width_spec, child_height_spec);

      int sizeW, sizeH;
      final int widthMode, heightMode;

      widthMode = MeasureSpec.getMode(widthSpec);
      // Each axis takes an exact size as given, else content plus padding, at least the suggested
      // minimum and capped by an AT_MOST limit.
      if(widthMode == MeasureSpec.EXACTLY)
      {
         sizeW = MeasureSpec.getSize(widthSpec);
      }
      else
      {
         sizeW = Math.max(contentView.getMeasuredWidth() + 
            getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());

         if(widthMode == MeasureSpec.AT_MOST)
         {
            sizeW = Math.min(sizeW, MeasureSpec.getSize(widthSpec));
         }
      }

      heightMode = MeasureSpec.getMode(heightSpec);
      if(heightMode == MeasureSpec.EXACTLY)
      {
         sizeH = MeasureSpec.getSize(heightSpec);
      }
      else
      {
         sizeH = Math.max(contentView.getMeasuredHeight() +
            getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());

         if(heightMode == MeasureSpec.AT_MOST)
         {
            sizeH = Math.min(sizeH, MeasureSpec.getSize(heightSpec));
         }
      }

      log("resolved size: ", sizeW, " x ", sizeH);
      setMeasuredDimension(sizeW, sizeH);
   }


   //// logging ////

   public void log(Object... values)
   {
      // Logging stays off while logTag is null.
      if(logTag != null)
      {
         AppContext.logAt(1, logTag, values);
      }
   }


   @Override
   public String toString()
   {
      // Built once and cached, so a logTag set after the first call is not reflected.
      if(cachedText == null)
      {
         if(simpleClassName == null)
         {
            simpleClassName = getClass().getSimpleName();
         }

         StringBuilder buf = new StringBuilder();
         buf.append("<").append(simpleClassName).append(": ");

         buf.append(logTag == null ? Integer.toHexString(hashCode()) : logTag);

         buf.append(">");
         cachedText = buf.toString();
      }

      return(cachedText);
   }
}
