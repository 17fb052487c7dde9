/*
 * Grid view that keeps its items in its own ordered list and turns them into child views only when
 * relayout runs. It uses three columns on pads and four on phones, each with two rows (6 / 3 and 8
 * / 4), with the uniform item size and gap given to the constructor.
 */
package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.GridItemView;
import com.tencent.mtt.uifw2.base.ui.widget.GridLayoutView;

import java.util.ArrayList;

public class MenuItemView extends GridLayoutView {
   private ArrayList<GridItemView> items;

   public MenuItemView(Context context, int itemWidth, int itemHeight, int gap) {
      super(context);
      this.setUniformLayout(true);
      boolean isPad = DeviceUtils.isPad();
      int column = isPad?3:4;
      this.setColumnCount(column);
      this.setRowCount((isPad?6:8) / column);
      this.setItemWidth(itemWidth);
      this.setItemHeight(itemHeight);
      this.setGap(gap);
      this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

   }

   /**
    * Only records the item; it is not shown until relayout. Add each item once, because relayout
    * attaches every recorded item as a child and a view can have only one parent.
    */
   public void addItem(GridItemView i) {
      if(this.items == null) {
         this.items = new ArrayList<>();
      }

      this.items.add(i);
   }

   public int getItemCount() {
      return this.items != null?this.items.size():0;
   }

   /**
    * Removes every child, then re-adds the recorded items in insertion order; with no items the
    * grid is left empty.
    */
   public void relayout() {
      this.removeAllViews();
      if(this.items != null) {
         int size = this.items.size();

         for(int i = 0; i < size; ++i) {
            GridItemView item = this.items.get(i);
            this.addView(item);
         }
      }

   }
}
