package com.dorrevex.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.RootLayout;
import com.dorrevex.android.view.ViewHolder;
import com.dorrevex.android.view.ViewStateListener;

import java.util.ArrayList;

/**
 * Set of pages, some of which may be displayed.
 */
public class PageStackView extends RootLayout
{
   /**
    * Built once at class load; every divider shares this one LayoutParams object.
    */
   private static final ViewGroup.LayoutParams DIVIDER_PARAMS = 
      ViewHelper.wrapParams(ViewGroup.LayoutParams.FILL_PARENT, AppContext.toPixels(6));

   public static View createDivider(final Context ctx)
   {
      View divider = new View(ctx);
      divider.setBackgroundDrawable(ViewHelper.theme.getBarBackground());
      divider.setLayoutParams(DIVIDER_PARAMS);
      return(divider);
   }

   /**
    * overlayVisible is true while a slide transition runs. forward records whether the last move
    * was a push or a pop.
    */
   private boolean overlayVisible, forward;
   protected ActionBarView actionBar;
   private BorderLayout slots;
   private View overlayView;
   private ViewStateListener navigationListener;

   /**
    * During a transition this is the page leaving: the page below on push, the removed page on
    * pop. finishTransition reads it.
    */
   private ViewHolder leavingPage;
   /**
    * Bottom page first; the last entry is the page on top.
    */
   private ArrayList pages;

   private TextView centerTitle, backButton;

   private TransitionListener transitionListener;
   
   public String logTag;   // not null = diagnostic mode

   public PageStackView(Context context)
   {
      super(context);
      transitionListener = new TransitionListener(this);
      pages = new ArrayList(8);

      actionBar = new ActionBarView(context);
      centerTitle = actionBar.createCenterTextView();

      BorderLayout box = new BorderLayout();
      
      box.addNorth(createDivider(context));

      overlayView = new View(context);
      box.addOverlay(overlayView);
      
      box.addSouth(actionBar);

      slots = new BorderLayout();

      box.addCenter(slots);

      rootBox = box;

      AppContext.log("isFocusable(): ", isFocusable());
      AppContext.log("isFocusableInTouchMode(): ", isFocusableInTouchMode());
      
      // Back navigation
      //
      setFocusable(true);
      setFocusableInTouchMode(true);
   }


   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event)
   {
      boolean handled;
      
      AppContext.log("event: ", event);

      // During a transition every key-up is consumed, so Back cannot start a second pop mid-slide.
      if(!overlayVisible)
      {
         // The bottom page is never popped; Back then falls through to super.
         if(keyCode == KeyEvent.KEYCODE_BACK && getPageCount() > 1)
         {
            pop();
            handled = true;
         }
         else
         {
            handled = super.onKeyUp(keyCode, event);
         }
      }
      else
      {
         handled = true;
      }

      return(handled);
   }
   
   @Override
   public void onVisibilityChanged(View view, int visibility)
   {
      if(visibility == View.VISIBLE)
      {
         // Takes focus again when shown so key events keep reaching onKeyUp.
         requestFocus();
      }
   }

   /**
    * Sets the listener told when pages are entered and exited.
    **/
   public void setNavigationListener(ViewStateListener listener)
   {
      navigationListener = listener;
   }

   private void showOverlay()
   {
      // The clickable overlay on top absorbs touches until hideOverlay.
      bringChildToFront(overlayView);
      overlayVisible = true;
      overlayView.setClickable(true);
   }

   private void hideOverlay()
   {
      overlayVisible = false;
      overlayView.setClickable(false);
   }

   //////////////////////////////////////////////////////////////////////

   public int getPageCount()
   {
      return(pages.size());
   }

   public void push(ViewHolder page)
   {
      push(page, true);
   }

   /**
    * Pushes a page onto the stack; if it is already there,
    * only the toolbar is refreshed.
    *
    * animate: true to animate the transition from the previous page.
    **/
   public void push(final ViewHolder page, boolean animate)
   {
      // A page already in the stack is not moved to the top; only the toolbar is rebuilt.
      if(pages.contains(page))
      {
         refresh();
      }
      else
      {
         forward = true;

         Drawable drawable = ViewHelper.theme.getPinstripeBackground();

         if(drawable != null)
         {
            page.view.setBackgroundDrawable(drawable);
         }

         attachPage(page);
         pages.add(page);

         final boolean anim;
         {
            int count = pages.size();
            // The first page never animates. leavingPage becomes the page just below the new top,
            // or null.
            anim = count >= 2;         
            leavingPage = anim ? (ViewHolder)pages.get(count - 2) : null;
         }

         // On the animated path the toolbar update, hiding and enter/exit callbacks wait for
         // finishTransition, started by the outgoing slide ending.
         if(anim && animate)
         {
            ViewHelper.hideKeyboard(this);
            showOverlay();
            ViewHelper.slideOutToLeft.setAnimationListener(transitionListener);
            leavingPage.view.startAnimation(ViewHelper.slideOutToLeft);
            page.view.startAnimation(ViewHelper.slideInFromRight);
            switchViews(leavingPage.secondaryView, page.secondaryView, true);
         }
         else
         {
            updateToolbar(page, leavingPage);
            switchViews(leavingPage != null ? leavingPage.secondaryView : null, 
               page.secondaryView, false);

            if(leavingPage != null)
            {
               hidePage(leavingPage);
            }

            if(leavingPage != null)
            {
               onPageExited(leavingPage, forward);
            }

            onPageEntered(page, forward);
         }
      }
   }


   private void attachPage(ViewHolder page)
   {
      final View view = page.view;
      {
         view.setVisibility(VISIBLE);

         // A page without a secondary view goes in the overlay slot. Otherwise it goes in the
         // center, and switchViews puts the secondary view south.
         if(page.secondaryView == null)
         {
            slots.addOverlay(view);
         }
         else
         {
            slots.addCenter(view);
         }

         if(view.getParent() == null)
         {
            addView(view);
         }
      }
   }

   /**
    * Reset the toolbar for the top page.
    **/
   public void refresh()
   {
      final ViewHolder page;
      // Needs at least one page; with an empty stack, get(-1) throws IndexOutOfBoundsException.
      int count = pages.size();
      {
         page = (ViewHolder)pages.get(count - 1);
      }
      final ViewHolder pageBelow = count >= 2 ? (ViewHolder)pages.get(count - 2) : null;
      updateToolbar(page, pageBelow);
   }

   private void updateToolbar(final ViewHolder page, final ViewHolder pageBelow)
   {
      if(page.centerView != null)
      {
         actionBar.setCenterView(page.centerView);
         if(page.centerView instanceof TextView)
         {
            ((TextView)page.centerView).setText(page.title);
         }
      }
      else
      {
         actionBar.setCenterView(centerTitle);
         centerTitle.setText(page.title);
      }

      if(pageBelow == null)
      {
         // On the bottom page the left slot shows page.leftView; null clears it.
         actionBar.setLeftView(page.leftView);
      }
      else if(pageBelow.backView == null)
      {
         // Created once and reused. It shows the previous page's back title, or its title when the
         // back title is null.
         if(backButton == null)
         {
            backButton = ViewHelper.createBarButton(getContext(), 3);
            backButton.setOnClickListener(transitionListener);
         }

         backButton.setText(pageBelow.backTitle == null ? pageBelow.title : pageBelow.backTitle);
         actionBar.setLeftView(backButton);
      }
      else
      {
         actionBar.setLeftView(pageBelow.backView);
      }

      // A null right or tool view clears that slot.
      actionBar.setRightView(page.rightView);
      actionBar.setToolView(page.toolView);
   }

   /**
    * The slide direction comes from the forward field, so set forward before calling.
    */
   private void switchViews(final View current, final View next, final boolean animate)
   {
      if(current != null)
      {
         if(animate)
         {
            current.startAnimation(forward ? ViewHelper.slideOutToLeft : ViewHelper.slideOutToRight);
         }
      }

      if(next != null)
      {
         next.setVisibility(VISIBLE);
         slots.addSouth(next);

         if(animate)
         {
            next.startAnimation(forward ? ViewHelper.slideInFromRight : ViewHelper.slideInFromLeft);
         }
      }
   }

   private void hidePage(final ViewHolder page)
   {      
      // A pushed-over page stays attached but GONE so a later pop can show it again. detachPage
      // removes popped pages.
      page.view.setVisibility(GONE);
      if(page.secondaryView != null)
      {
         page.secondaryView.setVisibility(GONE);
      }
   }

   private void detachPage(final ViewHolder page)
   {
      slots.remove(page.view);
      if(page.secondaryView != null)
      {
         slots.remove(page.secondaryView);
      }
   }

   protected void onPageEntered(ViewHolder page, boolean forward)
   {
      AppContext.log("forward: ", forward);
      if(navigationListener != null)
      {
         navigationListener.onPageEntered(page.view, forward);
      }
   }

   public void pop()
   {
      int count = pages.size();

      // With fewer than two pages, pop does nothing.
      if(count >= 2)
      {
         ViewHelper.hideKeyboard(this);
         showOverlay();
         ViewHelper.slideOutToRight.setAnimationListener(transitionListener);

         // The popped page stays in leavingPage until the slide ends; it is detached there.
         leavingPage = (ViewHolder)pages.remove(count - 1);
         forward = false;
         leavingPage.view.startAnimation(ViewHelper.slideOutToRight);

         final ViewHolder inViewHolder = (ViewHolder)pages.get(count - 2);
         final View inView = inViewHolder.view;
         inView.startAnimation(ViewHelper.slideInFromLeft);

         // The page below was hidden on push, so it is attached and made visible again.
         attachPage(inViewHolder);
         switchViews(leavingPage.secondaryView, inViewHolder.secondaryView, true);
      }
   }

   protected void onPageExited(ViewHolder page, boolean forward)
   {
      AppContext.log("forward: ", forward);
      if(navigationListener != null)
      {
         navigationListener.onPageExited(page.view, forward);
      }
   }

   /**
    * Completes a push or pop once the transition animation ends.
    **/
   void finishTransition()
   {
      int count = pages.size();

      final ViewHolder page;
      // pageBelow is the page under the new top, for the toolbar; leavingPage is the page leaving.
      final ViewHolder pageBelow;
      {
         page = (ViewHolder)pages.get(count - 1);
         pageBelow = count >= 2 ? (ViewHolder)pages.get(count - 2) : null;
      }

      updateToolbar(page, pageBelow);

      hideOverlay();

      if(forward)
      {
         hidePage(leavingPage);
      }
      else  // pop
      {
         detachPage(leavingPage);
      }

      onPageExited(leavingPage, forward);
      onPageEntered(page, forward);
   }

   void onBackClicked(final View view)
   {
      if(view == backButton)
      {
         pop();
      }
   }

   //// logging ////

   @Override
   public void log(Object...values)
   {
      // Logs only when debugMode is on and logTag is set.
      if(AppContext.debugMode && logTag != null)
      {
         AppContext.logAt(1, logTag, values);
      }
   }
}
