/*
 * Both passes walk the non-GONE children in order with the same row-breaking rule, so placement
 * matches measurement. An item takes span × cell pixels of width. A row ends when its columns are
 * full, or before an item that does not fit in the columns left. measureItems adds up row heights,
 * and layoutItems places each item at its column's offset.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.view.View;

/** Places the items in rows of columnCount equal cells; a row is as high as its tallest item. */
public class GridLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Always at least 1, which keeps the cell-width division from dividing by zero.
     */
    private int columnCount;

    public GridLayoutManager(Context context, int columnCount) {
        this.columnCount = Math.max(1, columnCount);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        if (mRecyclerView != null) {
            mRecyclerView.requestLayout();
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** Columns taken by the item: the adapter's span, between 1 and the column count. */
    private int span(RecyclerView rv, View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        // With no adapter or holder, or a removed position, the item fills a whole row.
        if (rv.getAdapter() == null || lp.mViewHolder == null || lp.mViewHolder.position < 0) {
            return columnCount;
        }
        // With 3 columns, a span of 5 becomes 3 and a span of 0 becomes 1.
        return Math.max(1, Math.min(columnCount, rv.getAdapter().getItemSpan(lp.mViewHolder.position)));
    }

    @Override
    public int measureItems(RecyclerView rv, int contentWidth) {
        // Integer division leaves the remainder unused at the right: width 100 with 3 columns
        // gives cells of 33 and 1 spare pixel.
        int cell = contentWidth / columnCount;
        int height = 0, rowHeight = 0, column = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int span = span(rv, child);
            // With 3 columns and spans 2 then 2, the second item starts a new row; an item at
            // column 0 never wraps.
            if (column + span > columnCount && column > 0) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
            measureItem(rv, child, cell * span);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
            if (column >= columnCount) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        // Adds the height of a last row that is only partly filled.
        return height + rowHeight;
    }

    @Override
    public void layoutItems(RecyclerView rv, int contentWidth) {
        int cell = contentWidth / columnCount;
        int top = rv.getPaddingTop(), rowHeight = 0, column = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int span = span(rv, child);
            if (column + span > columnCount && column > 0) {
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
            // Placed by column offset only; the width comes from measureItem, which already took
            // the margins off span × cell.
            int left = rv.getPaddingLeft() + column * cell;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
            if (column >= columnCount) {
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }
}
