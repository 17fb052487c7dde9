/*
 * Measures each non-GONE child at the full content width and stacks the children top to bottom.
 * The vertical margins are counted in the measured height and in the layout offsets, and both
 * passes skip the same children, so they agree.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.view.View;

/** Places the items one below the other, each as wide as the list. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    @Override
    public int measureItems(RecyclerView rv, int contentWidth) {
        int height = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureItem(rv, child, contentWidth);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // An item measured at 40 with margins 4 and 6 adds 50.
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        return height;
    }

    @Override
    public void layoutItems(RecyclerView rv, int contentWidth) {
        int top = rv.getPaddingTop();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            top += lp.topMargin;
            // measureItem already narrowed the width by both horizontal margins, so shifting by
            // the left margin keeps the item inside the content.
            int left = rv.getPaddingLeft() + lp.leftMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // The next item starts below this item's bottom margin, plus its own top margin.
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }
}
