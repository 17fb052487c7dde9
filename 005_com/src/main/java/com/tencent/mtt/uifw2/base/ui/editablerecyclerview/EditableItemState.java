/*
 * Holds the per-item flags and left/top/right offsets that the editable list reads for one item
 * view. Most fields are public and mutable. checkable, slidable, selectable and enabledFlag go
 * through accessors. The hook methods at the end have empty bodies here and do nothing unless a
 * subclass overrides them.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;

public class EditableItemState {
  public View itemView;
  private boolean checkable;
  /**
   * Defaults to true, unlike checkable, slidable and selectable, which start false.
   */
  private boolean enabledFlag = true;
  private boolean slidable;
  private boolean selectable;
  public boolean interceptable = true;

  public int offsetLeft = 0;
  public int offsetTop = 0;
  public int offsetRight = 0;

  public boolean animated = true;
  public boolean pressed = false;
  public boolean visible = true;
  public boolean dirty = false;

  public EditableItemState() {}

  public boolean isSlidable() {
    return slidable;
  }

  public boolean isCheckable() {
    return checkable;
  }

  public boolean isEnabledFlag() {
    return enabledFlag;
  }

  public boolean isSelectable() {
    return selectable;
  }
  
  public void setSlidable(boolean slidable) {
    this.slidable = slidable;
  }

  public void setCheckable(boolean checkable) {
    this.checkable = checkable;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }
  
  public void setParentEnabled(boolean enabled) {
    // Does nothing when there is no item view or it has no parent yet. Otherwise it enables or
    // disables the parent, not the item view itself.
    if(itemView != null && itemView.getParent() != null)
      ((View)itemView.getParent()).setEnabled(enabled);
  }
  
  public void onSwipeStateChanged(boolean swiped) {
    
  }

  public void reset() {

  }
  
  public void onSizeChanged(int w, int h) {
    
  }

  public void onChanged() {

  }

  public void applyDayMode() {

  }
}
