/*
 * Toolbar with four optional slots, tool, left, center and right, which ActionBarLayout measures
 * and places. Each setter first removes the slot's current view from the root box and then adds
 * the new one, so replacing a view never leaves the old child behind; null leaves the slot empty.
 */
package com.dorrevex.android;

import android.content.Context;
import android.widget.TextView;

import com.dorrevex.android.layout.RootLayout;

/**
 * Spreads toolbar content across the 
 * width of the screen.
 */
public class ActionBarView extends RootLayout
{
   /**
    * Read directly by ActionBarLayout; change them only through the setters so the root box stays
    * in step.
    */
   Object toolView, leftView, centerView, rightView;

   public ActionBarView(Context context)
   {
      super(context);

      setBackgroundDrawable(ViewHelper.theme.getBarBackground());

      log("padding: ", ViewHelper.paddingToString(this));

      // The layout keeps a reference back to this view to read its slots.
      setRootBox(new ActionBarLayout(this));
   }

   public void setToolView(Object  value)
   {
      if(toolView != null)
      {  
         clearToolView();
      }

      toolView = value;
      if(value != null)
      {
         rootBox.add(value);
      }
   }

   public void clearToolView()
   {
      rootBox.remove(toolView);
      toolView = null;
   }

   public void setLeftView(Object value)
   {
      if(leftView != null)
      {
         clearLeftView();
      }

      leftView = value;
      if(value != null)
      {
         rootBox.add(value);
      }
   }

   public void clearLeftView()
   {
      rootBox.remove(leftView);
      leftView = null;
   }

   public void setRightView(Object value)
   {
      if(rightView != null)
      {
         clearRightView();
      }

      rightView = value;
      if(value != null)
      {
         rootBox.add(value);
      }
   }

   public void clearRightView()
   {
      rootBox.remove(rightView);
      rightView = null;
   }

   /**
    * Installs a themed label as the center view, replacing any earlier one, and returns it for the
    * caller to set its text.
    */
   public TextView createCenterTextView()
   {
      TextView text = ViewHelper.createLabel(getContext());
      setCenterView(text);
      return(text);
   }

   public void setCenterView(Object value)
   {
      if(centerView != null)
      {
         clearCenterView();
      }

      centerView = value;

      if(value != null)
      {
         rootBox.add(value);
      }
   }

   public void clearCenterView()
   {
      rootBox.remove(centerView);
      centerView = null;
   }
}
