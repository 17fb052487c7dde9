package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A vertically scrolling list of item views made by an {@link Adapter}. Every item gets its own
 * view (there is no view recycling, which suits the short lists of this browser); the
 * {@link LayoutManager} measures and places them, one per row (LinearLayoutManager) or in columns
 * (GridLayoutManager).
 */
public class RecyclerView extends ViewGroup {
    /** Layout parameters of an item view; they carry the item's holder. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public ViewHolder mViewHolder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** True when the item's position is no longer in the adapter. */
        public boolean isItemRemoved() {
            return mViewHolder == null || mViewHolder.position < 0;
        }
    }

    /** Holds the view of one item and the item's position and view type. */
    public static class ViewHolder {
        public View contentView;
        public int position = -1;
        public int mItemViewType = 0;
        /** The view placed in the list: a wrapper around contentView, or contentView itself. */
        public View rowView;

        public View getRowView() {
            return rowView != null ? rowView : contentView;
        }
    }

    /** Makes and fills the item views. */
    public abstract static class Adapter {
        protected RecyclerView attachedView;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Grid columns the item takes. */
        public int getItemSpan(int position) {
            return 1;
        }

        /** Height of the item in pixels, or a negative value to measure its view. */
        public int getItemHeight(int position) {
            return -1;
        }

        protected abstract ViewHolder createHolder(ViewGroup parent, int viewType);

        protected abstract void bindHolder(ViewHolder holder, int position);

        public void notifyDataSetChanged() {
            if (attachedView != null) {
                attachedView.rebuildItems();
            }
        }

        public void notifyItemChanged(int position) {
            if (attachedView != null) {
                attachedView.rebindItem(position);
            }
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }
    }

    /** Measures and places the item views inside the list. */
    public abstract static class LayoutManager {
        protected RecyclerView mRecyclerView;
        private int itemHeight = -1;
        private int minItemHeight = 0;

        /** Every item this high in pixels; a negative value measures the items. */
        public void setItemHeight(int height) {
            itemHeight = height;
        }

        /** Items are at least this high, in pixels. */
        public void setMinItemHeight(int height) {
            minItemHeight = height;
        }

        /** False keeps the list from scrolling (it shows all its items at full height). */
        public boolean canScroll() {
            return true;
        }

        /** Measures the items for the given content width; returns the content height. */
        public abstract int measureItems(RecyclerView rv, int contentWidth);

        /** Places the measured items inside the content width. */
        public abstract void layoutItems(RecyclerView rv, int contentWidth);

        /** Measures one item view to the given width and the adapter's height for it. */
        protected void measureItem(RecyclerView rv, View child, int width) {
            int h = -1;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (rv.adapter != null && lp.mViewHolder != null && lp.mViewHolder.position >= 0) {
                h = rv.adapter.getItemHeight(lp.mViewHolder.position);
            }
            if (h < 0) {
                h = itemHeight;
            }
            if (h < 0 && lp.height >= 0) {
                h = lp.height;
            }
            int w = Math.max(0, width - lp.leftMargin - lp.rightMargin);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    h >= 0 ? MeasureSpec.makeMeasureSpec(Math.max(h, minItemHeight), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (h < 0 && child.getMeasuredHeight() < minItemHeight) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minItemHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    protected Adapter adapter;
    protected LayoutManager layoutManager;
    protected final ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
    private int contentHeight;
    private boolean adapterChanged;

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling, maxFling;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        setLayoutManager(new LinearLayoutManager(context));
        setVerticalScrollBarEnabled(true);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.attachedView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attachedView = this;
        }
        // The items are read at the next layout, as the platform list reads them.
        removeAllViews();
        holders.clear();
        adapterChanged = true;
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager manager) {
        this.layoutManager = manager;
        manager.mRecyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** The holder of the item at position, or null when there is none. */
    public ViewHolder findViewHolderForPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Makes the item views again from the adapter. */
    protected void rebuildItems() {
        adapterChanged = false;
        removeAllViews();
        holders.clear();
        if (adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                ViewHolder h = adapter.createHolder(this, adapter.getItemViewType(i));
                h.position = i;
                h.mItemViewType = adapter.getItemViewType(i);
                adapter.bindHolder(h, i);
                holders.add(h);
                View row = h.getRowView();
                if (row != null) {
                    LayoutParams lp = row.getLayoutParams() == null
                            ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                            : row.getLayoutParams() instanceof LayoutParams ? (LayoutParams) row.getLayoutParams()
                            : new LayoutParams(row.getLayoutParams());
                    lp.mViewHolder = h;
                    if (row.getParent() instanceof ViewGroup) {
                        ((ViewGroup) row.getParent()).removeView(row);
                    }
                    addView(row, lp);
                }
            }
        }
        onItemsChanged();
        requestLayout();
        invalidate();
    }

    /** Binds the item at position again. */
    protected void rebindItem(int position) {
        ViewHolder h = findViewHolderForPosition(position);
        if (h != null && adapter != null) {
            adapter.bindHolder(h, position);
            requestLayout();
        }
    }

    /** Called after the item views were made again. */
    protected void onItemsChanged() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapterChanged) {
            rebuildItems();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        contentHeight = layoutManager.measureItems(this, contentWidth);
        int wanted = contentHeight + getPaddingTop() + getPaddingBottom();
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY || (mode == MeasureSpec.AT_MOST && layoutManager.canScroll())) {
            height = mode == MeasureSpec.AT_MOST ? Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec)) : MeasureSpec.getSize(heightMeasureSpec);
        } else if (mode == MeasureSpec.AT_MOST) {
            height = wanted; // a list that cannot scroll shows all its items; its parent scrolls
        } else {
            height = wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutManager.layoutItems(this, r - l - getPaddingLeft() - getPaddingRight());
        scrollTo(0, clampScroll(getScrollY()));
    }

    /** The height of all items together. */
    public int getContentHeight() {
        return contentHeight;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(maxScroll(), y));
    }

    /** Scrolls so that the item at position is at the top (as far as the content allows). */
    public void scrollToPosition(int position) {
        ViewHolder h = findViewHolderForPosition(position);
        if (h != null && h.getRowView() != null) {
            scrollTo(0, clampScroll(h.getRowView().getTop() - getPaddingTop()));
        }
    }

    private boolean scrollable() {
        return layoutManager.canScroll() && maxScroll() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable()) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollTo(0, clampScroll(getScrollY() + (int) dy));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int vy = (int) velocityTracker.getYVelocity();
                if (dragging && Math.abs(vy) > minFling) {
                    scroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, maxScroll());
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, clampScroll(scroller.getCurrY()));
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrollable() && (direction < 0 ? getScrollY() > 0 : getScrollY() < maxScroll());
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
