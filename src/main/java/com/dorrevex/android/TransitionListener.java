package com.dorrevex.android;

import android.view.View;
import android.view.animation.Animation;

/**
 * Finishes page transitions when their animation ends
 * and handles clicks on the back button.
 */
class TransitionListener
extends AnimationAdapter
implements View.OnClickListener
{
   final PageStackView pageStack;

   TransitionListener(final PageStackView pageStack)
   {
      super();
      this.pageStack = pageStack;
   }

   @Override
   public void onAnimationEnd(Animation animation)
   {
      // Runs at the end of whichever animation it was set on; PageStackView sets it on the
      // outgoing slide.
      pageStack.finishTransition();
   }

   @Override
   public void onClick(View view)
   {
      // Only clicks on the back button cause a pop; onBackClicked ignores other views.
      pageStack.onBackClicked(view);
   }
}
