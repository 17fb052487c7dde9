/*
 * Recycler view for the rubbish list with swipe-delete and drag turned off, pinned header items,
 * dividers, and a weight of 1 so it fills the space left in its parent. While disabled it draws at
 * half alpha, consumes all touches and clicks, and turns off the recycler's own touch handling.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

public class RubbishListView
  extends EditableRecyclerView
{
  public RubbishListView(Context context)
  {
    super(context, true, false);
    setSwipeDeleteEnabled(false);
    setDragEnabled(false);
    setHasSuspentedItem(true);
    setItemDividerEnabled(true);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
  }
  
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    // Dim the list while it is disabled
    if (!isEnabled())
    {
      ViewAnimUtils.setAlpha(this, 0.5F);
      return;
    }
    ViewAnimUtils.setAlpha(this, 1.0F);
  }
  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Returning true intercepts every gesture, so child rows never receive touches while disabled.
    if (!isEnabled()) {
      return true;
    }
    return super.onInterceptTouchEvent(event);
  }
  
  public boolean performClick()
  {
    if (!isEnabled()) {
      // Reports the click as handled without running the click action.
      return true;
    }
    return super.performClick();
  }
  
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The recycler's touch switch is kept in step with the enabled flag, so scrolling stops along
    // with taps.
    setRecyclerViewTouchEnabled(enabled);
  }
}
