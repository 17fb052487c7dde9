/*
 * Lays adapter pages out in a horizontal strip, each page at its position times the stride (view
 * width plus page margin), and moves between them by scrolling the whole group. The touch methods
 * turn horizontal drags into scrollTo calls and, on release, pick a target page. setCurrentItem
 * reaches that page either at once or through the Scroller, which computeScroll advances frame by
 * frame. populate keeps the items array in step with the adapter, inside startUpdate/finishUpdate.
 * Every scroll change reaches the page listeners from onScrollChanged, and adapter data changes
 * arrive through the DataSetObserver.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Shows the pages of a {@link PagerAdapter} side by side and lets the user swipe between them;
 * a released swipe snaps to the nearest page (or the next one after a fling). The current page
 * and its neighbours are kept instantiated, other pages are destroyed.
 */
public class QBViewPager extends ViewGroup {
    /**
     * Reported to the ScrollStateListener; setScrollState only reports real transitions.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Told about page scrolling and the selected page. */
    public interface PageChangeListener {
        /**
         * position is the leftmost visible page, and positionOffset is the fraction of a stride
         * scrolled past it (positionOffsetPixels in pixels); see onScrollChanged.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * Sent by setCurrentItem only when the clamped target differs from the previous current
         * page.
         */
        void onPageSelected(int position);

        /** The adapter's data changed while position was current. */
        default void onPageChanged(int position) {
        }
    }

    /** Told when the scroll state (idle, dragging, settling) changes. */
    public interface ScrollStateListener {
        void onScrollStateChanged(int oldState, int newState);
    }

    /** Asked to redraw when the pages change. */
    public interface RedrawCallback {
        void redraw();

        /**
         * Called from the pager's redraw after a new adapter or a data change.
         */
        void postRedraw();
    }

    /** Told when the pager gets another adapter. */
    public interface OnAdapterChangeListener {
        void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    /** Page content that holds pages of its own. */
    public interface PagerProvider {
    }

    private PagerAdapter adapter;
    private int currentItem = 0;
    private int pageMargin = 0;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Adapter objects keyed by page position; after populate only positions currentItem-1 to
     * currentItem+1 that lie within 0..count-1 remain.
     */
    private final SparseArray<Object> items = new SparseArray<Object>();
    private final ArrayList<PageChangeListener> pageListeners = new ArrayList<PageChangeListener>();
    private ScrollStateListener scrollStateListener;
    private final ArrayList<RedrawCallback> redrawCallbacks = new ArrayList<RedrawCallback>();
    private final ArrayList<OnAdapterChangeListener> adapterListeners = new ArrayList<OnAdapterChangeListener>();
    /**
     * Registered only on the current adapter, so dataSetChanged can rely on adapter being
     * non-null.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final Scroller scroller;
    private final int touchSlop, minFling, maxFling;
    private VelocityTracker velocityTracker;
    /**
     * downX/downY mark where the gesture started; lastX is the previous drag x, so each move
     * scrolls by the finger's delta.
     */
    private float downX, lastX, downY;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so a drag detected while intercepting
     * continues in onTouchEvent.
     */
    private boolean dragging;

    public QBViewPager(Context context) {
        super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        PagerAdapter old = adapter;
        if (old != null) {
            old.unregisterDataSetObserver(observer);
            // Old objects are destroyed in one update batch before items is cleared, so the old
            // adapter gets back every object it created.
            old.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                old.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            old.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        adapter = newAdapter;
        // A new adapter always starts at page 0 without an onPageSelected call.
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
        // Listeners run after populate, so the new pages already exist.
        for (OnAdapterChangeListener l : adapterListeners) {
            l.onAdapterChanged(old, newAdapter);
        }
        redraw();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** The adapter's object for the current page, or null. */
    public Object getCurrentItemObject() {
        return items.get(currentItem);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smooth) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Clamped into range: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(count - 1, item));
        boolean changed = item != currentItem;
        currentItem = item;
        // Instantiates the target page and its neighbours before scrolling toward them.
        populate();
        // E.g. width 1080, margin 20, item 2 gives 2200.
        int target = item * pageStride();
        // With zero width (before layout) the pager jumps; onLayout later realigns to currentItem
        // times the stride.
        if (smooth && getWidth() > 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
            postInvalidateOnAnimation();
        } else {
            scroller.forceFinished(true);
            scrollTo(target, 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed) {
            // A copy, so a listener may add listeners during the callback.
            for (PageChangeListener l : new ArrayList<PageChangeListener>(pageListeners)) {
                l.onPageSelected(item);
            }
        }
    }

    /** Gap between pages in pixels. */
    public void setPageMargin(int margin) {
        pageMargin = margin;
        requestLayout();
    }

    /** Sets the alpha (0..255) of all pages. */
    public void applyAlpha(int alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            // E.g. 128 gives about 0.502; values outside 0..255 are clamped first.
            getChildAt(i).setAlpha(Math.max(0, Math.min(255, alpha)) / 255f);
        }
    }

    public void setPageChangeListener(PageChangeListener listener) {
        // Replaces every listener, including those from addPageChangeListener.
        pageListeners.clear();
        if (listener != null) {
            pageListeners.add(listener);
        }
    }

    public void addPageChangeListener(PageChangeListener listener) {
        pageListeners.add(listener);
    }

    public void setScrollStateListener(ScrollStateListener listener) {
        scrollStateListener = listener;
    }

    public void addRedrawCallback(RedrawCallback callback) {
        redrawCallbacks.add(callback);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterListeners.add(listener);
    }

    private int pageStride() {
        return getWidth() + pageMargin;
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            int old = scrollState;
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(old, state);
            }
        }
    }

    private void redraw() {
        for (RedrawCallback c : redrawCallbacks) {
            c.postRedraw();
        }
    }

    /** Keeps the current page and its neighbours instantiated and destroys the others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        // Walks backwards because removeAt shifts the later entries.
        for (int i = items.size() - 1; i >= 0; i--) {
            int pos = items.keyAt(i);
            // E.g. with currentItem 4 it keeps 3, 4 and 5 and destroys 2 and 6, plus any position
            // past the new count.
            if (pos < currentItem - 1 || pos > currentItem + 1 || pos >= count) {
                adapter.destroyItem(this, pos, items.valueAt(i));
                items.removeAt(i);
            }
        }
        // The range shrinks at the edges: currentItem 0 covers 0..1, and with count 0 the loop
        // does not run.
        for (int pos = Math.max(0, currentItem - 1); pos <= Math.min(count - 1, currentItem + 1); pos++) {
            if (items.get(pos) == null) {
                items.put(pos, adapter.instantiateItem(this, pos));
            }
        }
        if (items.get(currentItem) != null) {
            adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        }
        adapter.finishUpdate(this);
        // New children need measuring and placing by onLayout.
        requestLayout();
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        for (int i = items.size() - 1; i >= 0; i--) {
            int pos = items.keyAt(i);
            // Drops objects for which getItemPosition returns -2 or whose position is past the new
            // count; populate then instantiates replacements.
            if (adapter.getItemPosition(items.valueAt(i)) == -2 || pos >= count) {
                adapter.destroyItem(this, pos, items.valueAt(i));
                items.removeAt(i);
            }
        }
        // E.g. count 3 with currentItem 5 jumps to page 2; with count 0 setCurrentItem returns at
        // once and the next line sets 0.
        if (currentItem >= count) {
            setCurrentItem(count - 1, false);
            currentItem = Math.max(0, count - 1);
        }
        populate();
        for (PageChangeListener l : new ArrayList<PageChangeListener>(pageListeners)) {
            l.onPageChanged(currentItem);
        }
        redraw();
    }

    /** The page position a child belongs to, or -1. */
    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            // Matches the child to its adapter object; a linear search over the few live items.
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes as its own size whatever their mode, and each child exactly fills
        // the padded area.
        setMeasuredDimension(w, h);
        int cw = MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(h - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cw, ch);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // E.g. pos 2, stride 1100 and no padding place the child at left 2200.
        int stride = (r - l) + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = adapter == null ? -1 : positionOf(child);
            if (pos < 0) {
                continue;
            }
            int left = pos * stride + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // Realigns only on a size change with no animation running, so a resize keeps the current
        // page in view.
        if (changed && scroller.isFinished()) {
            scrollTo(currentItem * stride, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int stride = pageStride();
        // Skipped before layout, when the stride would make the division below invalid.
        if (stride <= 0) {
            return;
        }
        // E.g. l 2750 with stride 1100 gives position 2, offset 550 pixels, fraction 0.5.
        int position = l / stride;
        int offsetPixels = l - position * stride;
        for (PageChangeListener listener : new ArrayList<PageChangeListener>(pageListeners)) {
            listener.onPageScrolled(position, offsetPixels / (float) stride, offsetPixels);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls to the Scroller's position and schedules the next frame; the state
        // turns idle once the animation ends.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                setScrollState(SCROLL_STATE_IDLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than two pages there is nothing to swipe, so children keep all touches.
        if (getPageCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch during a settling animation takes over the gesture at once.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag needs more than the slop and more horizontal than vertical travel: dx 30,
                // dy 10, slop 16 starts one.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Keeps ancestors, such as vertical scrollers, from taking the rest of the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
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
        if (getPageCount() == 0) {
            return false;
        }
        // Obtained lazily and recycled at every up or cancel below.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any animation so the page stays under the finger.
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    // Scrolls by the finger delta, clamped to 0..last page: scrollX 1000, lastX
                    // 500, x 450 gives 1050.
                    int max = (getPageCount() - 1) * pageStride();
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(max, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    float vx = velocityTracker.getXVelocity();
                    int stride = pageStride();
                    // Nearest page by rounding: scrollX 1650, stride 1100 gives 1.5, rounded to 2.
                    int target = Math.round(getScrollX() / (float) stride);
                    if (Math.abs(vx) > minFling && Math.abs(ev.getX() - downX) > touchSlop) {
                        // A fast enough fling picks a neighbour instead: leftward (negative vx)
                        // goes to the page after the one at the left edge, rightward to that page;
                        // scrollX 1200 gives 2 or 1.
                        target = vx < 0 ? getScrollX() / stride + 1 : getScrollX() / stride;
                    }
                    dragging = false;
                    setCurrentItem(target, true);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return false;
    }
}
