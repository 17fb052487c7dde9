/*
 * Editable recycler view laid out as a grid with a fixed column count. Overscroll effects and item
 * dividers are turned off.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.recyclerview.GridLayoutManager;

public class GridRecyclerView extends EditableRecyclerView {
  
  public GridRecyclerView(Context context, int columnCount) {
    this(context, false, false, columnCount);
  }
  
  public GridRecyclerView(Context context, boolean enabled, boolean multiSelectable, int columnCount) {
    super(context, enabled, multiSelectable);    
    setLayoutManager(new GridLayoutManager(context, columnCount));
    setOverScrollMode(View.OVER_SCROLL_NEVER);
    setItemDividerEnabled(false);
  }
  
  /**
   * Casts the current layout manager, so this throws a ClassCastException if a non-grid layout
   * manager has been set since construction.
   */
  public void setColumnCount(int columnCount) {
    ((GridLayoutManager)getLayoutManager()).setColumnCount(columnCount);
  }
}
