/*
 * Abstract frame layout whose subclasses add themselves to and remove themselves from a parent.
 * The window attach and detach callbacks keep the attached flag current so those methods can check
 * it.
 */
package com.tencent.mtt.browser.page;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

public abstract class AttachTrackingView
  extends ThemedFrameLayout
{
  protected boolean attached;
  
  public AttachTrackingView(Context context)
  {
    super(context);
    // Runs while the subclass is still being constructed, so an override sees its own fields at
    // their default values.
    applyDayMode();
  }
  
  public abstract void detachFromParent();
  
  protected abstract void applyDayMode();
  
  public abstract void attachToParent();
  
  public void setParentLayout(FrameLayout layout) {}
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.attached = true;
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    this.attached = false;
  }
  
  public abstract void updateLayout(ViewGroup.LayoutParams params);
}
