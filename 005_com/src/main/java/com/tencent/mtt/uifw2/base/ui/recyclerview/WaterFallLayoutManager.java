/*
 * Lays out recycler children in spanCount lanes, as columns when mOrientation is 1 and as rows
 * otherwise. Type 3 items are sized to one lane and placed in the lane that the
 * EditableRecyclerView reports as shortest. Type 2 items span the full cross axis below the lowest
 * lane child. The chosen lane lives in WaterFallLayoutState.laneIndex and is recomputed after
 * layout changes, inserts, item changes and each placed item. fill consumes space by how far the
 * lane offsets move, not by the item's own size.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.view.View;

import com.tencent.mtt.uifw2.base.resource.SkinRefreshable;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.LoadingFooterView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBWaterFallView;

public class WaterFallLayoutManager extends BaseLayoutManager {

    private static final String TAG = WaterFallLayoutManager.class.getSimpleName();

    /**
     * Number of lanes; fill divides the usable cross-axis size by it, so it must be positive
     * before any fill.
     */
    public int spanCount;

    protected WaterFallLayoutManager() {
        super(null, 0, false);
    }

    /**
     * Installs the waterfall subclass before the base call, so that every later cast of
     * mLayoutState to WaterFallLayoutState holds.
     */
    @Override
    protected void ensureLayoutState() {
        if (mLayoutState == null)
            mLayoutState = new WaterFallLayoutState();
        super.ensureLayoutState();
    }

    protected static class WaterFallLayoutState extends LayoutState {
        /**
         * Lane that the next type 3 item goes into; written only by updateLaneOffsets.
         */
        public int laneIndex = 0;
    }

    @Override
    protected void onLayoutChanged(int orientation, int changeMorethan, boolean reverseLayout, RecyclerView.State state) {
        // After the base class handles the change, the target lane is derived again from the
        // current position; the insert and change hooks below do the same.
        super.onLayoutChanged(orientation, changeMorethan, reverseLayout, state);

        updateLaneOffsets();
    }

    @Override
    protected void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);

        updateLaneOffsets();
    }

    @Override
    protected void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);

        updateLaneOffsets();
    }

    private void updateLaneOffsets() {

        // Reads the lane offsets for mLayoutState.mCurrentPosition, so it must run after the
        // position has been updated for the next item.
        int[] laneOffset = ((EditableRecyclerView) mRecyclerView).getLaneOffsets(mLayoutState.mCurrentPosition, false);

        ((WaterFallLayoutState) mLayoutState).laneIndex = ((EditableRecyclerView) mRecyclerView).getShortestLane(laneOffset);
    }

    @Override
    protected int fill(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state, boolean stopOnFocusable) {
        // Cross-axis size of one lane. For example, width 1000, padding 20 and 20, spanCount 3
        // gives 960 / 3 = 320, with the integer division dropping any remainder.
        int laneWidth;
        if (mOrientation == 1) {
            laneWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / spanCount;
        } else {
            laneWidth = (getHeight() - getPaddingTop() - getPaddingBottom()) / spanCount;
        }

        final int start = layoutState.mAvailable;
        // While scrolling, a negative mAvailable first shrinks the scrolling offset, and then
        // off-screen views are recycled before new ones are filled.
        if (layoutState.mScrollingOffset != Integer.MIN_VALUE) {
            if (layoutState.mAvailable < 0) {
                layoutState.mScrollingOffset += layoutState.mAvailable;
            }
            // handle re-glue
            recycleByLayoutState(recycler, layoutState);
        }
        int remainingSpace = layoutState.mAvailable + layoutState.mExtra;
        int itemScrollDelta;
        while (remainingSpace > 0) {
            if (layoutState.checkFillEnd(state) == 1) {
                return remainingSpace;
            }
            View view = nextView(recycler, layoutState, state);
            if (view == null) {
                break;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Resets the lane so that only type 3 items get a columnIndex of 0 or more; the
            // lane-child searches below match on that value.
            if (params instanceof QBWaterFallView.LayoutParams)
                ((QBWaterFallView.LayoutParams) params).columnIndex = -1;
            if (!params.isItemRemoved() && mLayoutState.mScrapList == null) {
                // The view is appended when the fill direction agrees with the reverse flag, that
                // is, forward and not reversed or backward and reversed; otherwise it is inserted
                // at index 0.
                if (mShouldReverseLayout == (layoutState.mLayoutDirection == -1)) {
                    addView(view);
                } else {
                    addView(view, 0);
                }
            }

            int itemType = ((EditableRecyclerView.ViewHolderWrapper) params.mViewHolder).mItemViewType;
            if (itemType == 3) {
                if (params instanceof QBWaterFallView.LayoutParams)
                    ((QBWaterFallView.LayoutParams) params).columnIndex = ((WaterFallLayoutState) mLayoutState).laneIndex;
                // The cross-axis size is fixed to the lane width minus margins before measuring.
                // For example, a lane of 320 with margins 8 and 8 gives 304.
                if (mOrientation == 1)
                    params.width = laneWidth - params.leftMargin - params.rightMargin;
                else
                    params.height = laneWidth - params.topMargin - params.bottomMargin;
            }

            if (itemType == 2 || itemType == 1) {
                if (view instanceof SkinRefreshable) {
                    ((SkinRefreshable) view).refreshSkin();
                }
            }

            // Measures after the size change above so that the decorated sizes read below reflect
            // the lane width.
            measureChildWithMargins(view, 0, 0);

            int childSize = mOrientationHelper.getDecoratedMeasurement(view);
            int left, top, right, bottom;
            if (mOrientation == 1) {
                // A type 2 item starts at the left padding; filling forward, it sits at the end of
                // the lowest lane child, or at mOffset if there is none, and filling backward it
                // sits just above mOffset.
                if (itemType == 2) {
                    left = getPaddingLeft();
                    right = left + mOrientationHelper.getDecoratedMeasurementInOther(view);
                    View bottomLaneChild = layoutState.mLayoutDirection == -1 ? null : findBottomLaneChild();
                    if (layoutState.mLayoutDirection == -1)
                        top = layoutState.mOffset - childSize;
                    else
                        top = bottomLaneChild != null ? mOrientationHelper.getDecoratedEnd(bottomLaneChild) : layoutState.mOffset;
                    bottom = top + childSize;
                } else if (layoutState.mLayoutDirection == -1) {
                    bottom = layoutState.mOffset;
                    top = layoutState.mOffset - childSize;
                    // Example: laneIndex 2, laneWidth 320 and left padding 20 give left = 660.
                    left = ((WaterFallLayoutState) mLayoutState).laneIndex * laneWidth + getPaddingLeft();
                    right = left + mOrientationHelper.getDecoratedMeasurementInOther(view);
                } else {
                    top = layoutState.mOffset;
                    bottom = layoutState.mOffset + childSize;
                    left = ((WaterFallLayoutState) mLayoutState).laneIndex * laneWidth + getPaddingLeft();
                    right = left + mOrientationHelper.getDecoratedMeasurementInOther(view);
                }
            } else {
                if (layoutState.mLayoutDirection == -1) {
                    right = layoutState.mOffset;
                    left = layoutState.mOffset - childSize;
                    // In horizontal mode, lanes count down from the top in both fill directions.
                    top = ((WaterFallLayoutState) mLayoutState).laneIndex * laneWidth + getPaddingTop();
                    bottom = top + mOrientationHelper.getDecoratedMeasurementInOther(view);
                } else {
                    left = layoutState.mOffset;
                    right = layoutState.mOffset + childSize;
                    top = ((WaterFallLayoutState) mLayoutState).laneIndex * laneWidth + getPaddingTop();
                    bottom = top + mOrientationHelper.getDecoratedMeasurementInOther(view);
                }
            }

            // We calculate everything with View's bounding box (which includes decor and margins)
            // To calculate correct layout position, we subtract margins.
            layoutDecorated(view, left + params.leftMargin, top + params.topMargin, right
                            - params.rightMargin, bottom - params.bottomMargin);

            // Consume the available space if the view is not removed
            if (!params.isItemRemoved()) {
                // For type 2 the offset jumps to the lowest lane end and then moves past the view.
                // For example, mOffset 500, a lane child ending at 800 and a view 100 tall give a
                // new mOffset of 900 and a delta of 400.
                if (itemType == 2) {
                    itemScrollDelta = layoutState.mOffset;
                    View bottomLaneChild = layoutState.mLayoutDirection == -1 ? null : findBottomLaneChild();
                    if (bottomLaneChild != null)
                        layoutState.mOffset = mOrientationHelper.getDecoratedEnd(bottomLaneChild);
                    if (layoutState.mLayoutDirection == -1)
                        layoutState.mOffset -= mOrientationHelper.getDecoratedMeasurement(view);
                    else
                        layoutState.mOffset += mOrientationHelper.getDecoratedMeasurement(view);
                    itemScrollDelta = layoutState.mOffset - itemScrollDelta;
                } else if (layoutState.mLayoutDirection == -1) {
                    // top reach
                    int[] maxStart = ((EditableRecyclerView) mRecyclerView).getNextLaneOffsets(layoutState.mCurrentPosition - layoutState.mItemDirection);
                    int[] maxEnd = ((EditableRecyclerView) mRecyclerView).getLaneOffsets(layoutState.mCurrentPosition - layoutState.mItemDirection, false);
                    itemScrollDelta = findMaxValue(maxStart);
                    itemScrollDelta = findMaxValue(maxEnd) - itemScrollDelta;
                    layoutState.mOffset = mOrientationHelper.getDecoratedStart(getStartChild());
                } else {
                    // bottom reach
                    int[] maxStart = ((EditableRecyclerView) mRecyclerView).getLaneOffsets(layoutState.mCurrentPosition - layoutState.mItemDirection, false);
                    int[] maxEnd = ((EditableRecyclerView) mRecyclerView).getNextLaneOffsets(layoutState.mCurrentPosition - layoutState.mItemDirection);
                    itemScrollDelta = findMinValue(maxStart);
                    itemScrollDelta = findMinValue(maxEnd) - itemScrollDelta;
                    layoutState.mOffset += itemScrollDelta;
                }
                // Picks the lane for the next item from the now-advanced current position.
                updateLaneOffsets();
                // The magnitude is used so that fills in both directions reduce the space still to
                // be filled.
                layoutState.mAvailable -= Math.abs(itemScrollDelta);
                remainingSpace -= Math.abs(itemScrollDelta);
                if (layoutState.mScrollingOffset != Integer.MIN_VALUE) {
                    layoutState.mScrollingOffset += Math.abs(itemScrollDelta);
                    if (layoutState.mAvailable < 0) {
                        layoutState.mScrollingOffset += layoutState.mAvailable;
                    }
                    recycleByLayoutState(recycler, layoutState);
                }
            }

            // Stops after a focusable view when asked to, or once the scroll target's view has
            // been laid out.
            if (stopOnFocusable && view.isFocusable()) {
                break;
            } else if (state != null && state.getTargetScrollPosition() == getPosition(view)) {
                break;
            }
        }
        return start - layoutState.mAvailable;
    }

    /**
     * Start and end children swap with the reverse flag: findTopLaneChild covers one end and
     * findAnchorChild the other.
     */
    @Override
    public View getStartChild() {
        return mShouldReverseLayout ? findTopLaneChild() : findAnchorChild();
    }

    @Override
    public View getEndChild() {
        return mShouldReverseLayout ? findAnchorChild() : findTopLaneChild();
    }

    /**
     * Records the last child seen for each lane, skipping the final child. In a forward fill the
     * view just appended is that final child, so it is not compared with itself. It then returns
     * the recorded child with the greatest bottom among the lanes before the first lane that has
     * no child, or null if lane 0 has none.
     */
    private View findBottomLaneChild() {
        // The cast below requires every scanned child to carry QBWaterFallView.LayoutParams;
        // columnIndex -1 matches no lane.
        final View[] views = new View[spanCount];
        View view;

        for (int i = 0; i < getChildCount() - 1; i ++) {
            view = getChildAt(i);

            QBWaterFallView.LayoutParams params = (QBWaterFallView.LayoutParams) view.getLayoutParams();
            for (int j = 0; j < spanCount; j ++) {
                if (params.columnIndex == j) {
                    views[j] = view;
                    break;
                }
            }
        }

        int     minIndex = 0;

        for (int i = 0; i < spanCount; i ++) {
            if (views[i] == null) break;
            if (views[minIndex] == null) break;
            if (views[minIndex].getBottom() < views[i].getBottom()) {
                minIndex = i;
            }
        }

        return views[minIndex];
    }

    /**
     * Returns a trailing LoadingFooterView at once. Otherwise it takes the last child per lane and
     * returns the one with the smallest bottom, or null as soon as a lane without a child is
     * reached.
     */
    private View findTopLaneChild() {
        final View[] views = new View[spanCount];
        View view;

        if (getChildAt(getChildCount() - 1) instanceof LoadingFooterView)
            return getChildAt(getChildCount() - 1);

        for (int i = 0; i < getChildCount(); i ++) {
            view = getChildAt(i);

            QBWaterFallView.LayoutParams params = (QBWaterFallView.LayoutParams) view.getLayoutParams();
            for (int j = 0; j < spanCount; j ++) {
                if (params.columnIndex == j) {
                    views[j] = view;
                    break;
                }
            }
        }

        // Example: lane bottoms 400, 350 and 500 give lane 1; if lane 1 had no child, the result
        // would be null.
        int     minIndex = 0;

        for (int i = 0; i < spanCount; i ++) {
            if (views[i] == null) {
                minIndex = i;
                break;
            }
            if (views[minIndex].getBottom() > views[i].getBottom()) {
                minIndex = i;
            }
        }

        return views[minIndex];
    }

    /**
     * Finds the shortest lane for the position one item direction past the reference child and
     * returns the first child placed in that lane. If none matches, it returns the last child
     * scanned, or null when there are no children.
     */
    private View findAnchorChild() {
        View view = null;
        int refChild = getPosition(getReferenceChild());

        int refPostion = refChild + mLayoutState.mItemDirection;
        int[] laneOffset = ((EditableRecyclerView) mRecyclerView).getLaneOffsets(refPostion, false);
        int laneIndex = ((EditableRecyclerView) mRecyclerView).getShortestLane(laneOffset);

        for (int i = 0; i < getChildCount(); i ++) {
            view = getChildAt(i);
            if (view.getLayoutParams() instanceof QBWaterFallView.LayoutParams
                    && ((QBWaterFallView.LayoutParams) view.getLayoutParams()).columnIndex == laneIndex)
                break;
        }

        return view;
    }

    /**
     * Returns the smallest element, for example 300 for [300, 450, 500]. An empty array makes
     * data[min] throw.
     */
    public static int findMinValue(final int[] data) {
        int min = 0;

        for (int i = 0; i < data.length; i ++) {
            if (data[min] > data[i]) {
                min = i;
            }
        }

        return data[min];
    }

    /**
     * Returns the largest element, for example 500 for [300, 450, 500]. It also needs a non-empty
     * array.
     */
    public static int findMaxValue(final int[] data) {
        int min = 0;

        for (int i = 0; i < data.length; i ++) {
            if (data[min] < data[i]) {
                min = i;
            }
        }

        return data[min];
    }
}
