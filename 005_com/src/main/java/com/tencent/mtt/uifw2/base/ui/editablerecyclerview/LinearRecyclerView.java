/*
 * Editable recycler view using a linear layout manager, with header and footer both disabled at
 * construction.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;

public class LinearRecyclerView extends EditableRecyclerView {
  
  public LinearRecyclerView(Context context) {
    this(context, false, false);
  }
  
  public LinearRecyclerView(Context context, boolean enabled, boolean multiSelectable) {
    super(context, enabled, multiSelectable);
    setLayoutManager(new LinearLayoutManager(context));
    setFooterEnabled(false);
    setHeaderEnabled(false);
  }
}
