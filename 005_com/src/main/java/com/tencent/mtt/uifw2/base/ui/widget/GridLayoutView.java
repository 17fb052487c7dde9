/*
 * Places the visible children row by row, left to right, with columnCount children per row.
 * onMeasure and onLayout skip GONE children and walk the rows in the same order, and both get the
 * column width from cellWidth, so each child is laid out at the size it was just measured to. Once
 * rowCount rows are full, onMeasure stops measuring the remaining children and onLayout gives them
 * empty bounds at the origin.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a grid of columnCount columns and rowCount rows (0: as many as
 * needed). Cells are itemWidth x itemHeight when set (uniform layout), else the width is shared
 * equally and the height is the tallest child of the row. Gaps, top/bottom margins and side
 * padding are in pixels.
 */
public class GridLayoutView extends ViewGroup {
    private int columnCount = 1;
    private int rowCount = 0;
    private int itemWidth = -1, itemHeight = -1;
    private int gap = 0;
    private int topMargin = 0, bottomMargin = 0, sidePadding = 0;
    private boolean uniform = false;
    private boolean stretch = true;

    public GridLayoutView(Context context) {
        super(context);
    }

    public void setColumnCount(int count) {
        columnCount = Math.max(1, count);
        requestLayout();
    }

    public void setRowCount(int count) {
        rowCount = Math.max(0, count);
        requestLayout();
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        requestLayout();
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }

    /** Space between cells, both ways. */
    public void setGap(int gap) {
        this.gap = gap;
        requestLayout();
    }

    /** Space between columns. */
    public void setHorizontalMargin(int margin) {
        // setGap sets the one gap used both between columns and between rows.
        setGap(margin);
    }

    public void setTopMargin(int margin) {
        topMargin = margin;
        requestLayout();
    }

    public void setBottomMargin(int margin) {
        bottomMargin = margin;
        requestLayout();
    }

    public void setSidePadding(int padding) {
        sidePadding = padding;
        requestLayout();
    }

    /** Uniform: every cell has the item size (or the equal share of the width). */
    public void setUniformLayout(boolean uniform) {
        this.uniform = uniform;
        requestLayout();
    }

    /** Same as setUniformLayout. */
    public void setAutoLayout(boolean auto) {
        setUniformLayout(auto);
    }

    /** Whether the columns share the whole width (else they keep the item width). */
    public void setStretchColumns(boolean stretch) {
        this.stretch = stretch;
        requestLayout();
    }

    /**
     * Width of one column, from the view width less the side padding on both sides, the view's own
     * padding and the gaps. For example, width 1000, sidePadding 20, no padding, gap 10 and 4
     * columns give inner = 1000 - 40 - 30 = 930, so each column is 232. With uniform layout and
     * itemWidth 200 the column is min(200, 232) = 200. A set itemWidth with stretch off is
     * returned as is, even if the columns then overflow the width.
     */
    private int cellWidth(int width) {
        int inner = width - 2 * sidePadding - getPaddingLeft() - getPaddingRight() - gap * (columnCount - 1);
        if (itemWidth > 0 && !stretch) {
            return itemWidth;
        }
        return uniform && itemWidth > 0 ? Math.min(itemWidth, Math.max(0, inner / columnCount)) : Math.max(0, inner / columnCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellWidth(width);
        int height = topMargin + bottomMargin + getPaddingTop() + getPaddingBottom();
        int rowHeight = 0, column = 0, rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (rowCount > 0 && rows >= rowCount) {
                break;
            }
            // Each child gets exactly the column width. Its height is exactly itemHeight when that
            // is set; otherwise the child picks its own height, and the tallest child sets the row
            // height.
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    itemHeight > 0 ? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == columnCount) {
                // The gap goes before every row but the first. For example, rows 100 and 120 high
                // with gap 10 add 100 + (120 + 10) = 230.
                height += rowHeight + (rows > 0 ? gap : 0);
                rows++;
                rowHeight = 0;
                column = 0;
            }
        }
        // Adds a last row that has fewer than columnCount children.
        if (column > 0) {
            height += rowHeight + (rows > 0 ? gap : 0);
        }
        // The width is always the size from the spec, whatever its mode; only the height is
        // resolved against the spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellWidth(r - l);
        int top = getPaddingTop() + topMargin;
        int rowHeight = 0, column = 0, rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (rowCount > 0 && rows >= rowCount) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Children sit at the top of their row at their measured size, so a shorter child
            // leaves empty space below it.
            int left = getPaddingLeft() + sidePadding + column * (cell + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == columnCount) {
                top += rowHeight + gap;
                rows++;
                rowHeight = 0;
                column = 0;
            }
        }
    }
}
