/*
 * Full-size overlay that adds itself on top of a FrameLayout given through setParentLayout and
 * removes itself again. It checks the attached flag from its base class so that it is not added
 * twice or removed when absent. Its layout parameters come from applyDayMode at construction:
 * match parent with top-left gravity. Key events that nothing else handles are retried on its last
 * child.
 */
package com.tencent.mtt.browser.page;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameOverlayView
  extends AttachTrackingView
{
  private FrameLayout parentLayout;
  public FrameLayout.LayoutParams layoutParams;
  
  public FrameOverlayView(Context context)
  {
    super(context);
  }
  
  @Override
  public void attachToParent()
  {
    // Needs setParentLayout first; with no parent, or while already in a window, nothing happens.
    if ((this.parentLayout != null) && (!this.attached))
    {
      this.parentLayout.addView(this, this.layoutParams);
      // Moves the overlay to the end of the child list, so it draws over siblings added earlier.
      this.parentLayout.bringChildToFront(this);
    }
    else if (this.parentLayout == null) {}
  }
  
  @Override
  public void setParentLayout(FrameLayout parentLayout)
  {
    this.parentLayout = parentLayout;
  }
  
  @Override
  public void detachFromParent()
  {
    // attached tracks being in any window, not specifically in parentLayout.
    if ((this.parentLayout != null) && (this.attached))
    {
      this.parentLayout.removeView(this);
    }
    else if (this.parentLayout == null) {}
  }
  
  /**
   * Runs from the AttachTrackingView constructor. layoutParams has no initializer, so this value
   * survives; adding one would overwrite it.
   */
  @Override
  protected void applyDayMode()
  {
    this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
  }
  
  @Override
  public void updateLayout(ViewGroup.LayoutParams params)
  {
    if ((this.parentLayout != null) && (this.attached)) {
      this.parentLayout.updateViewLayout(this, params);
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean handled = super.dispatchKeyEvent(event);
    if (!handled)
    {
      // Only the last, topmost child gets the retry; an overlay with no children reports the key
      // as unhandled.
      int i = getChildCount() - 1;
      if (i >= 0) {
        handled = getChildAt(i).dispatchKeyEvent(event);
      } else {
        handled = false;
      }
    }
    return handled;
  }
}
